package app.group.callback;

import android.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.widget.Toast;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import util.AppUtils;

/**
 * Completion callback for the read & write code batch.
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
            // Copied only when task.isSuccessful() is true, so a failed write leaves groupCodeRw, its
            // label and appState unchanged.
            group.groupCodeRw = group.newGroupCodeRw;
            group.groupCodeRwText.setText(AppUtils.newBuilder("Read & write (").append(group.groupCodeRw).append(")").toString());
            group.appState.groupCodeRw = group.groupCodeRw;
            Toast.makeText(group, "Done", Toast.LENGTH_LONG).show();
        } else {
            group.progressDialog.dismiss();
            AppUtils.showAlert(new AlertDialog.Builder(group), "Please try again.", true, "Ok", null);
        }
    }
}
