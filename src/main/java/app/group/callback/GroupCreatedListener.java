/*
 * Completion callback for a write started from the single-group screen. On success it closes the
 * progress dialog and replaces the whole task with the created-groups list. On failure it closes
 * the dialog and shows a retry alert, and the group screen stays open.
 */
package app.group.callback;

import android.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.content.Intent;

import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

public final class GroupCreatedListener implements OnCompleteListener<Void> {
    public final TeacherSingleGroup group;

    public GroupCreatedListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            group.progressDialog.dismiss();
            Intent intent = new Intent(group, GroupsCreated.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back from the
            // list cannot return to the group screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            group.startActivity(intent);
            group.finish();
        } else {
            group.progressDialog.dismiss();
            AlertDialog dialog = new AlertDialog.Builder(group)
                    .setMessage("Please try again.")
                    .setPositiveButton("Ok", null)
                    .create();
            dialog.show();
        }
    }
}
