/*
 * Handles a failed load of the group's codes on the TeacherSingleGroup screen: both code rows drop
 * their progress spinner for a blue refresh icon, both edit buttons are hidden, and an alert asks
 * the user to try again.
 */
package app.group.callback;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import util.AppUtils;

public final class GroupCodeLoadFailureListener implements OnFailureListener {
    public final TeacherSingleGroup group;

    @Override
    public final void onFailure(Exception exc) {
        this.group.readOnlyProgress.setVisibility(View.GONE);
        this.group.readOnlyIcon.setVisibility(View.VISIBLE);
        this.group.readOnlyIcon.setImageResource(R.drawable.refresh_icon_blue);
        this.group.editCodeButton.setVisibility(View.GONE);
        this.group.readWriteProgress.setVisibility(View.GONE);
        this.group.readWriteIcon.setVisibility(View.VISIBLE);
        this.group.readWriteIcon.setImageResource(R.drawable.refresh_icon_blue);
        this.group.editCodeRwButton.setVisibility(View.GONE);
        // The icon mode fields keep their previous values; only the drawables change here.
        AppUtils.showAlert(new AlertDialog.Builder(this.group), "Unable to load group codes. Please try again.", false, "Ok", null);
    }

    public GroupCodeLoadFailureListener(TeacherSingleGroup teacherSingleGroup) {
        this.group = teacherSingleGroup;
    }
}
