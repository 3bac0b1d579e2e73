package app.group.callback;

import android.app.AlertDialog;
import android.widget.Toast;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import util.AppUtils;

/**
 * Completion callback for a permission edit.
 */
public final class GroupEditListener implements a5.d<Void> {
    public final TeacherSingleGroup group;

    public GroupEditListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void a(a5.i_2<Void> task) {
        if (task.q()) {
            group.progressDialog.dismiss();
            // Copied only when task.q() is true, so a failed edit leaves permission, its label and
            // the member record unchanged.
            group.permission = group.newPermission;
            group.permissionView.setText(AppUtils.startText("Read & write (").append(group.permission).append(")").toString());
            group.memberRecord.permission = group.permission;
            Toast.makeText(group, "Done", Toast.LENGTH_LONG).show();
        } else {
            group.progressDialog.dismiss();
            AppUtils.showDialog(new AlertDialog.Builder(group), "Please try again.", true, "Ok", null);
        }
    }
}
