package app.group.listeners;

import android.view.View;

import com.renlatia.fgsonlinec.student.HomeStudent;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

/**
 * Handles the fallback groupCode query. Here no match means the code is invalid, since groupCodeRw
 * already failed.
 */
public final class GroupCodeResultListener implements OnSuccessListener {
    public final HomeStudent activity;

    @Override
    public final void c(Object result) {
        QuerySnapshot snapshot = (QuerySnapshot) result;
        if (((ArrayList) snapshot.p()).size() == 0) {
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Invalid group code");
            return;
        }
        // Exactly one match stores teacherId, groupId and extra1, then loads that group.
        if (((ArrayList) snapshot.p()).size() == 1) {
            activity.teacherId = ((DocumentSnapshot) ((ArrayList) snapshot.p()).get(0)).e("teacherId");
            activity.groupId = ((DocumentSnapshot) ((ArrayList) snapshot.p()).get(0)).e("groupId");
            activity.extra1 = ((DocumentSnapshot) ((ArrayList) snapshot.p()).get(0)).e("extra1");
            HomeStudent home = activity;
            home.fetchGroup(home.teacherId, home.groupId);
            return;
        }
        // More than one match is ambiguous, so the user is sent to the group admin.
        activity.hideLoading();
        activity.errorText.setVisibility(View.VISIBLE);
        activity.errorText.setText("Please ask group admin to change the group code");
    }
    public GroupCodeResultListener(HomeStudent activity) {
        this.activity = activity;
    }
}
