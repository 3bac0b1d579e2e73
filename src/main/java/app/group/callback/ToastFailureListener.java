/*
 * Failure callback for a group-screen task: shows a long "Try again" toast and closes the progress
 * dialog; the exception is not inspected.
 */
package app.group.callback;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

public final class ToastFailureListener implements OnFailureListener {
    public final TeacherSingleGroup group;

    public ToastFailureListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void onFailure(Exception e) {
        Toast.makeText(group,
                "Try again",
                Toast.LENGTH_LONG).show();
        group.progressDialog.dismiss();
    }
}
