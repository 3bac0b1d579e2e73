/*
 * Completion callback for the batch commit built in MembersLoadedListener, which deletes the
 * group's entries. Success closes the progress dialog, opens the created-groups list and finishes
 * the group screen; failure closes the dialog and shows a retry alert.
 */
package app.group.callback;

import android.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.content.Intent;

import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

public final class GroupSavedListener implements OnCompleteListener<Void> {
    public final TeacherSingleGroup group;

    public GroupSavedListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {

            //Dismiss progress
            group.progressDialog.dismiss();

            // Unlike GroupCreatedListener, no flags are set here, so earlier activities stay in
            // the back stack.
            Intent intent = new Intent(group, GroupsCreated.class);
            group.startActivity(intent);
            group.finish();
        } else {
            // Group deletion failed
            group.progressDialog.dismiss();
            AlertDialog dialog = new AlertDialog.Builder(group)
                    .setMessage("Please try again.")
                    .setPositiveButton("Ok", null)
                    .create();
            dialog.show();
        }
    }
}
