package app.groups;

import com.renlatia.fgsonlinec.teacher.GroupsCreated;

import util.AppUtils;

public final class DisplayNameLoadListener implements a5.f_2
{
    public final GroupsCreated activity;
    
    
    public DisplayNameLoadListener(GroupsCreated activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void c(Object result)
    {
        v6.h snapshot = (v6.h) result;
        
        // When snapshot.a() is false, nothing changes: the stored name and the title keep their
        // earlier values.
        if (snapshot.a())
        {
            GroupsCreated activity = this.activity;
            String displayName = snapshot.e("displayName");
            // The name is stored before it is shown, so later screens can read it from
            // preferences.
            AppUtils.putString(activity.preferences, "displayName", displayName);
            activity.titleText.setText(displayName);
        }
    }
}
