package app.group.callback;

import android.app.AlertDialog;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupSingleMember;

import a5.d;
import a5.i_2;

/**
 * Completion handler for a single-member update. Success goes back; failure unchecks statusSwitch
 * and asks the user to retry.
 */
public final class SingleMemberUpdateListener implements d<Void> {
    public final TeacherSingleGroupSingleMember activity;

    @Override
    public final void a(i_2<Void> task) {
        if (task.q()) {
            this.activity.loadingDialog.dismiss();
            this.activity.onBackPressed();
            return;
        }
        this.activity.loadingDialog.dismiss();
        // The switch is reset only on failure, so it never shows a status that was not saved.
        this.activity.statusSwitch.setChecked(false);
        new AlertDialog.Builder(this.activity).setMessage("Please try again.").setPositiveButton("Ok", null).create().show();
    }

    public SingleMemberUpdateListener(TeacherSingleGroupSingleMember teacherSingleGroupSingleMember) {
        this.activity = teacherSingleGroupSingleMember;
    }
}
