/*
 * Progress listener for the file upload started by GroupMessageUploadSuccessListener. It shows the
 * percent sent in the loading dialog's text.
 */
package app.group.listeners;

import com.renlatia.fgsonlinec.student.StudentGroupMessages;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

public final class UploadProgressListener implements OnProgressListener<UploadTask.TaskSnapshot> {
    public final StudentGroupMessages messages;

    @Override
    public final void onProgress(UploadTask.TaskSnapshot downloadResult) {
        // Transferred/total bytes as a percent, cut to an int for display. For example, 512 of 2048
        // shows "25% uploaded".
        double percent = (100.0 * (double) downloadResult.getBytesTransferred()) /
                (double) downloadResult.getTotalByteCount();
        // Each call replaces the whole text, so only the latest percent is shown.
        messages.loadingText.setText(((int) percent) + "% uploaded");
    }

    public UploadProgressListener(StudentGroupMessages messages) {
        this.messages = messages;
    }
}
