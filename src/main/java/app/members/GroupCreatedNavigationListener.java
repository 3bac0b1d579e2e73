/*
 * Finishes an operation started from TeacherSingleGroupSubAdmin by dismissing its loading dialog
 * on both outcomes. On success the app goes to GroupsCreated; on failure it shows a "Please try
 * again." message.
 */
package app.members;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class GroupCreatedNavigationListener implements OnCompleteListener<Void> {

    public final TeacherSingleGroupSubAdmin activity;

    public GroupCreatedNavigationListener(TeacherSingleGroupSubAdmin activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            activity.loadingDialog.dismiss();
            Intent intent = new Intent(activity, GroupsCreated.class);
            // These flags start GroupsCreated in a new task and clear the existing one, so Back
            // cannot return to this group page; finish() also closes the current activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        } else {
            // On failure the user stays on the same page, and only a plain OK alert is shown.
            activity.loadingDialog.dismiss();
            new AlertDialog.Builder(activity).setMessage("Please try again.").
                    setPositiveButton("Ok", null).create().show();
        }
    }
}
