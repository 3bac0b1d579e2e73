/*
 * Handles the second group-code search, against the groupCode field, started by
 * GroupCodeLookupListener after groupCodeRw found nothing. It matches that class except for the
 * empty case: zero documents here means neither field holds the code, so "Invalid group code" is
 * shown.
 */
package app.group.listeners;

import android.view.View;

import com.renlatia.fgsonlinec.student.HomeStudent;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public final class GroupCodeResultListener implements OnSuccessListener<QuerySnapshot> {
    public final HomeStudent activity;

    @Override
    public final void onSuccess(QuerySnapshot snapshot) {
        // Both searches came back empty, so the loading view is hidden and the user is told the
        // code is invalid.
        if (snapshot.getDocuments().size() == 0) {
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Invalid group code");
            return;
        }
        // With a single match, the activity fields are filled the same way as on the first search,
        // and fetchGroup continues the flow.
        if (snapshot.getDocuments().size() == 1) {
            activity.teacherId = snapshot.getDocuments().get(0).getString("teacherId");
            activity.groupId = snapshot.getDocuments().get(0).getString("groupId");
            activity.extra1 = snapshot.getDocuments().get(0).getString("extra1");
            activity.fetchGroup(activity.teacherId, activity.groupId);
            return;
        }
        activity.hideLoading();
        activity.errorText.setVisibility(View.VISIBLE);
        activity.errorText.setText("Please ask group admin to change the group code");
    }
    public GroupCodeResultListener(HomeStudent activity) {
        this.activity = activity;
    }
}
