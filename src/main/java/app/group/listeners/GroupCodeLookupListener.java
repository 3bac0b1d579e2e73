/*
 * Handles the first group-code search, which JoinGroupClickListener runs against the groupCodeRw
 * field of AllGroups. How many documents come back decides the path. With none, the same code is
 * searched again in the groupCode field, and GroupCodeResultListener and
 * GroupLookupFailureListener take over. With exactly one, the match is copied into the activity
 * and fetchGroup loads the group. With more than one, the code is ambiguous and an error is shown.
 */
package app.group.listeners;

import android.view.View;

import com.renlatia.fgsonlinec.student.HomeStudent;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public final class GroupCodeLookupListener implements OnSuccessListener<QuerySnapshot> {
    public final HomeStudent activity;
    public final String groupCode;

    @Override
    public final void onSuccess(QuerySnapshot snapshot) {
        // No match in groupCodeRw, so try groupCode with the same trimmed text. The success
        // callback runs on the main thread because it touches views.
        if (snapshot.getDocuments().size() == 0) {
            CollectionReference groups = FirebaseFirestore.getInstance().collection("AllGroups");
            Task<QuerySnapshot> task = groups.whereEqualTo("groupCode", groupCode).get();
            GroupCodeResultListener resultListener = new GroupCodeResultListener(activity);
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, resultListener);
            task.addOnFailureListener(new GroupLookupFailureListener(activity));
            return;
        }
        // teacherId, groupId and extra1 are stored on the activity before fetchGroup.
        // GroupJoinCheckListener later reads groupId, teacherId and extra1 from these fields.
        if (snapshot.getDocuments().size() == 1) {
            activity.teacherId = snapshot.getDocuments().get(0).getString("teacherId");
            activity.groupId = snapshot.getDocuments().get(0).getString("groupId");
            activity.extra1 = snapshot.getDocuments().get(0).getString("extra1");
            activity.fetchGroup(activity.teacherId, activity.groupId);
            return;
        }
        // Reached only when two or more groups share this code, so none can be picked.
        activity.hideLoading();
        activity.errorText.setVisibility(View.VISIBLE);
        activity.errorText.setText("Please ask group admin to change the group code");
    }

    public GroupCodeLookupListener(HomeStudent activity, String groupCode) {
        this.activity = activity;
        this.groupCode = groupCode;
    }
}
