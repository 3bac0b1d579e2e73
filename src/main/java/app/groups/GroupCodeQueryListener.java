/*
 * Handles the first lookup of a group code that the user typed, within the GroupsCreated join
 * flow. With no match it falls back to a query on the AllGroups collection by groupCode, handled
 * by GroupCodeResultListener on the main thread, with GroupsCreatedErrorListener for failure.
 * Exactly one match copies the teacher id, group id and auto-accept flag onto the activity and
 * fetches the group. Two or more matches show an error asking for a new code.
 */
package app.groups;

import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

public final class GroupCodeQueryListener implements OnSuccessListener<QuerySnapshot>
{
    public final GroupsCreated activity;
    public final String groupCode;
    
    
    public GroupCodeQueryListener(GroupsCreated activity, String code)
    {
        this.activity = activity;
        this.groupCode = code;
    }
    
    
    @Override
    public final void onSuccess(QuerySnapshot snapshots)
    {
        if (snapshots.getDocuments().size() == 0)
        {
            CollectionReference groupReference = FirebaseFirestore.getInstance().collection("AllGroups");
            
            Task<QuerySnapshot> query = groupReference.whereEqualTo("groupCode", groupCode).get();
            // The result listener updates views such as the error text, so it is run on the main
            // thread.
            query.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new GroupCodeResultListener(activity));
            
            query.addOnFailureListener(new GroupsCreatedErrorListener(activity));
        }
        else if (snapshots.getDocuments().size() == 1)
        {
            activity.groupTeacherId = snapshots.getDocuments().get(0).getString("teacherId");
            activity.groupId = snapshots.getDocuments().get(0).getString("groupId");
            // "extra1" becomes autoAccept, which GroupJoinListener compares with "yes".
            activity.autoAccept = snapshots.getDocuments().get(0).getString("extra1");
            activity.fetchGroup(activity.groupTeacherId, activity.groupId);
        }
        else
        {
            // Two or more groups share this code, so the code cannot pick one group and nothing is
            // fetched.
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Please ask group admin to change the group code");
        }
    }
}
