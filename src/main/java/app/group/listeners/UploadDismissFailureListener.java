/*
 * Closes the loading dialog when a task fails, with no message, so the screen is not left waiting.
 */
package app.group.listeners;

import com.renlatia.fgsonlinec.student.StudentGroupMessages;
import com.google.android.gms.tasks.OnFailureListener;

public final class UploadDismissFailureListener implements OnFailureListener {
    public final StudentGroupMessages messages;

    @Override
    public final void onFailure(Exception exception) {
        messages.loadingDialog.dismiss();
    }
    public UploadDismissFailureListener(StudentGroupMessages messages) {
        this.messages = messages;
    }
}
