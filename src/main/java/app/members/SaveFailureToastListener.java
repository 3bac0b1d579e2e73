/*
 * When a save fails, shows a long "Try again" toast and dismisses the activity's loading dialog,
 * leaving the user on the same page to retry.
 */
package app.members;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;

import com.google.android.gms.tasks.OnFailureListener;

public final class SaveFailureToastListener implements OnFailureListener {

    public final TeacherSingleGroupSubAdmin activity;

    public SaveFailureToastListener(TeacherSingleGroupSubAdmin activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        Toast.makeText(activity, "Try again", Toast.LENGTH_LONG).show();
        activity.loadingDialog.dismiss();
    }
}
