package app.group.callback;

import android.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.widget.Toast;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import util.AppUtils;

/**
 * Completion callback for a permission edit.
 */
public final class GroupEditListener implements OnCompleteListener<Void> {
    public final TeacherSingleGroup group;

    public GroupEditListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            group.progressDialog.dismiss();
            // Copied only when task.q() is true, so a failed edit leaves permission, its label and
            // the member record unchanged.
            group.groupCodeRw = group.newGroupCodeRw;
            group.groupCodeRwText.setText(AppUtils.newBuilder("Read & write (").append(group.groupCodeRw).append(")").toString());
            group.appState.schoolCountry = group.groupCodeRw;
            Toast.makeText(group, "Done", Toast.LENGTH_LONG).show();
        } else {
            group.progressDialog.dismiss();
            AppUtils.showAlert(new AlertDialog.Builder(group), "Please try again.", true, "Ok", null);
        }
    }
}
