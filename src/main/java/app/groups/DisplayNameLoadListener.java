package app.groups;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

import util.AppUtils;

public final class DisplayNameLoadListener implements OnSuccessListener<DocumentSnapshot>
{
    public final GroupsCreated activity;
    
    
    public DisplayNameLoadListener(GroupsCreated activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void onSuccess(DocumentSnapshot snapshot)
    {
        // When the school document is missing, nothing changes: the stored name and the title keep their
        // earlier values.
        if (snapshot.exists())
        {
            String displayName = snapshot.getString("displayName");
            // The name is stored before it is shown, so later screens can read it from
            // preferences.
            AppUtils.putString(activity.prefs, "displayName", displayName);
            activity.title.setText(displayName);
        }
    }
}
