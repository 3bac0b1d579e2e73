/*
 * Shows upload progress as a whole-number percentage on the owner's loading text.
 */
package app.quiz.ui;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

public final class UploadProgressListener implements OnProgressListener<UploadTask.TaskSnapshot> {
    private final TeacherQuizGroup owner;

    public UploadProgressListener(TeacherQuizGroup owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
        // Bytes sent over total bytes, truncated by the cast: 512 of 2048 gives 25.0, shown as
        // "25% uploaded", and 99.9 shows as 99.
        double prog = (100.0* taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
        owner.loadingText.setText((int)prog+"% uploaded");
    }
}
