package app.group.callback;

import android.app.AlertDialog;
import android.widget.Toast;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import util.AppUtils;

/**
 * Completion handler for the read-only code batch. On success, newGroupCode becomes groupCode, the
 * row label is updated and appState is updated.
 */
public final class ReadOnlyCodeSavedListener implements OnCompleteListener<Void> {
    public final TeacherSingleGroup group;

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            this.group.progressDialog.dismiss();
            // groupCode changes only here. A failed write keeps the old code on screen and in
            // appState.
            this.group.groupCode = this.group.newGroupCode;
            StringBuilder readOnlyLabel = AppUtils.newBuilder("Read only access (");
            readOnlyLabel.append(this.group.groupCode);
            readOnlyLabel.append(")");
            this.group.groupCodeText.setText(readOnlyLabel.toString());
            this.group.appState.groupCode = this.group.groupCode;
            Toast.makeText(this.group, "Done", Toast.LENGTH_LONG).show();
            return;
        }
        // progressDialog is dismissed on both branches.
        this.group.progressDialog.dismiss();
        AppUtils.showAlert(new AlertDialog.Builder(this.group), "Please try again.", true, "Ok", null);
    }

    public ReadOnlyCodeSavedListener(TeacherSingleGroup teacherSingleGroup) {
        this.group = teacherSingleGroup;
    }
}
