/*
 * Finishes the leave flow of StudentGroupInfo once the request completes, closing the loading
 * dialog on both outcomes.
 */
package app.group.listeners;

import android.app.AlertDialog;
import android.content.Intent;

import com.renlatia.fgsonlinec.student.HomeStudent;
import com.renlatia.fgsonlinec.student.StudentGroupInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import util.AppUtils;

/**
 * Completion of leaving a group on StudentGroupInfo. Success returns to a fresh home, dropping the
 * group's screens; failure shows a retry message and turns the switch back off.
 */
public final class LeaveGroupListener implements OnCompleteListener<Void> {
    public final StudentGroupInfo activity;

    public LeaveGroupListener(StudentGroupInfo activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        activity.loadingDialog.dismiss();
        if (task.isSuccessful()) {
            Intent intent = new Intent(activity, HomeStudent.class);
            // Clearing the task removes every earlier screen, so pressing back from the new home
            // cannot reach the group just left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        } else {
            AppUtils.showAlert(new AlertDialog.Builder(activity), "Please try again.", true, "Ok", null);
            // Unchecking the switch shows that the user is still in the group after the failed
            // attempt.
            activity.leaveSwitch.setChecked(false);
        }
    }
}
