/*
 * Completes a write made from the TeacherSingleGroupSingleMember screen. That screen must already
 * have shown its loadingDialog, because both outcomes dismiss it.
 */
package app.group.callback;

import android.app.AlertDialog;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupSingleMember;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion handler for a single-member update. Success goes back; failure unchecks removeSwitch
 * and asks the user to retry.
 */
public final class SingleMemberUpdateListener implements OnCompleteListener<Void> {
    public final TeacherSingleGroupSingleMember activity;

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            this.activity.loadingDialog.dismiss();
            // onBackPressed leaves the screen as the back key would, once the write has been
            // saved.
            this.activity.onBackPressed();
            return;
        }
        this.activity.loadingDialog.dismiss();
        this.activity.removeSwitch.setChecked(false);
        // The retry alert is built directly here, not through AppUtils.showAlert as in the other
        // listeners.
        new AlertDialog.Builder(this.activity).setMessage("Please try again.").setPositiveButton("Ok", null).create().show();
    }

    public SingleMemberUpdateListener(TeacherSingleGroupSingleMember teacherSingleGroupSingleMember) {
        this.activity = teacherSingleGroupSingleMember;
    }
}
