package app.group.callback;

import android.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import util.AppUtils;

/**
 * Failure handler for loading the group codes. Both code rows drop their spinner and action view
 * and show a refresh icon.
 */
public final class GroupCodeLoadFailureListener implements OnFailureListener {
    public final TeacherSingleGroup group;

    @Override
    public final void onFailure(Exception exc) {
        // 8 is View.GONE and 0 is View.VISIBLE.
        this.group.readOnlyProgress.setVisibility(8);
        this.group.readOnlyIcon.setVisibility(0);
        this.group.readOnlyIcon.setImageResource(R.drawable.refresh_icon_blue);
        this.group.editCodeButton.setVisibility(8);
        this.group.readWriteProgress.setVisibility(8);
        this.group.readWriteIcon.setVisibility(0);
        this.group.readWriteIcon.setImageResource(R.drawable.refresh_icon_blue);
        this.group.editCodeRwButton.setVisibility(8);
        AppUtils.showAlert(new AlertDialog.Builder(this.group), "Unable to load group codes. Please try again.", false, "Ok", null);
    }

    public GroupCodeLoadFailureListener(TeacherSingleGroup teacherSingleGroup) {
        this.group = teacherSingleGroup;
    }
}
