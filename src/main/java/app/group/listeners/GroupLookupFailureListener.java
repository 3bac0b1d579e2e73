/*
 * Handles a failed groupCode search started by GroupCodeLookupListener. It hides the loading view
 * and shows "Please try again" so the user can retry.
 */
package app.group.listeners;

import android.view.View;

import com.renlatia.fgsonlinec.student.HomeStudent;
import com.google.android.gms.tasks.OnFailureListener;

public final class GroupLookupFailureListener implements OnFailureListener {
    public final HomeStudent activity;

    @Override
    public final void onFailure(Exception exception) {
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Please try again");
    }

    public GroupLookupFailureListener(HomeStudent activity) {
        this.activity = activity;
    }
}
