/*
 * Handles a failed groupCodeRw search started by JoinGroupClickListener. It hides the loading view
 * and shows "Please try again" so the user can click again.
 */
package app.group.listeners;

import android.view.View;

import com.renlatia.fgsonlinec.student.HomeStudent;
import com.google.android.gms.tasks.OnFailureListener;

public final class GroupCodeSearchFailureListener implements OnFailureListener {
    public final HomeStudent activity;

    @Override
    public final void onFailure(Exception exception) {
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Please try again");
        }

    public GroupCodeSearchFailureListener(HomeStudent activity) {
        this.activity = activity;
    }
}
