/*
 * On a failed upload, closes the owner's sending dialog, then shows a cancelable alert saying the
 * files were not uploaded, with an Ok button that only closes it.
 */
package app.quiz.ui;

import android.app.AlertDialog;

import androidx.annotation.NonNull;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;
import com.google.android.gms.tasks.OnFailureListener;

public final class UploadFailureListener implements OnFailureListener {
    private final TeacherQuizGroup owner;

    public UploadFailureListener(TeacherQuizGroup owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        owner.sendingDialog.dismiss();
        new AlertDialog.Builder(owner)
                .setMessage("Files was not uploaded.")
                .setCancelable(true)
                .setPositiveButton("Ok", new UploadFailureDismissListener())
                .show();
    }
}
