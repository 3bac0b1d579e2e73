/*
 * When the upload succeeds, sends a notification that names the quiz's date and time.
 */
package app.quiz.ui;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

public final class UploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    private final TeacherQuizGroup owner;

    public UploadSuccessListener(TeacherQuizGroup owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
    {
        // The text is built from the owner's quizDate and quizTime, so a time of 3:00 PM makes it
        // end with "at 3:00 PM.".
        owner.sendNotification("Quiz on "+owner.quizDate+" at "+owner.quizTime+".");
    }
}
