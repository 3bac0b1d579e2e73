package app.groups;

import android.view.View;

import com.renlatia.fgsonlinec.teacher.GroupsCreated;

/**
 * Handles the fallback group-code query. Here, zero matches means the code is invalid.
 */
public final class GroupCodeResultListener implements a5.f_2
{
    public final GroupsCreated activity;
    
    
    public GroupCodeResultListener(GroupsCreated activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void c(Object result)
    {
        v6.t_2 snapshots = (v6.t_2) result;
        
        if (snapshots.p().size() == 0)
        {
            GroupsCreated activity = this.activity;
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Invalid group code");
        }
        else if (snapshots.p().size() == 1)
        {
            // A single match supplies the owner id, group id and owner flag before fetching.
            activity.groupKey = snapshots.p().get(0).e("teacherId");
            activity.groupTitle = snapshots.p().get(0).e("groupId");
            activity.groupOwner = snapshots.p().get(0).e("extra1");
            activity.fetchGroup(activity.groupKey, activity.groupTitle);
        }
        else
        {
            // Multiple matches are treated as an ambiguous code.
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Please ask group admin to change the group code");
        }
    }
}
