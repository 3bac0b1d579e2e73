/*
 * Closes the join dialog held by HomeStudent when the view is clicked. The view argument is
 * ignored, and joinDialog must already be set.
 */
package app.group.listeners;

import android.view.View;

import com.renlatia.fgsonlinec.student.HomeStudent;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final HomeStudent activity;

    public DismissDialogClickListener(HomeStudent activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.joinDialog.dismiss();
    }
}
