/*
 * Handles the AllGroups query by group code, the fallback that GroupCodeQueryListener starts. No
 * match shows "Invalid group code". One match copies teacherId, groupId and extra1, the
 * auto-accept flag, onto the activity and calls fetchGroup. More than one match asks the user to
 * get the code changed.
 */
package app.groups;

import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QuerySnapshot;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

public final class GroupCodeResultListener implements OnSuccessListener<QuerySnapshot>
{
    public final GroupsCreated activity;
    
    
    public GroupCodeResultListener(GroupsCreated activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void onSuccess(QuerySnapshot snapshots)
    {
        if (snapshots.getDocuments().size() == 0)
        {
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Invalid group code");
        }
        else if (snapshots.getDocuments().size() == 1)
        {
            activity.groupTeacherId = snapshots.getDocuments().get(0).getString("teacherId");
            activity.groupId = snapshots.getDocuments().get(0).getString("groupId");
            activity.autoAccept = snapshots.getDocuments().get(0).getString("extra1");
            activity.fetchGroup(activity.groupTeacherId, activity.groupId);
        }
        else
        {
            // Duplicate codes make the match ambiguous, so nothing is fetched.
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Please ask group admin to change the group code");
        }
    }
}
