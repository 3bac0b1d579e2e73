/*
 * Completion callback for a group status write. On success it closes the progress dialog, opens
 * the created-groups list and finishes the group screen. On failure it puts the active switch and
 * activeSwitchState back according to status, then shows a retry alert.
 */
package app.group.callback;

import android.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.content.Intent;

import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

public final class SwitchStatusListener implements OnCompleteListener<Void> {
    public final TeacherSingleGroup group;
    public final String status;

    public SwitchStatusListener(TeacherSingleGroup group, String status) {
        this.group = group;
        this.status = status;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            group.progressDialog.dismiss();
            Intent intent = new Intent(group, GroupsCreated.class);
            group.startActivity(intent);
            group.finish();
        } else {
            group.progressDialog.dismiss();
            // status picks the restored state: "active" checks the switch and sets
            // activeSwitchState to "on", and any other value unchecks it and sets "off".
            if (status.equals("active")) {
                group.activeSwitchState = "on";
                group.activeSwitch.setChecked(true);
            } else {
                group.activeSwitchState = "off";
                group.activeSwitch.setChecked(false);
            }
            AlertDialog dialog = new AlertDialog.Builder(group)
                    .setMessage("Please try again.")
                    .setPositiveButton("Ok", null)
                    .create();
            dialog.show();
        }
    }
}
