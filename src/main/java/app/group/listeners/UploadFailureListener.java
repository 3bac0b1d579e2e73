/*
 * Handles a failed file upload started by GroupMessageUploadSuccessListener. It closes the loading
 * dialog and shows a cancelable alert saying the files were not uploaded.
 */
package app.group.listeners;

import android.app.AlertDialog;

import com.renlatia.fgsonlinec.student.StudentGroupMessages;
import com.google.android.gms.tasks.OnFailureListener;

public final class UploadFailureListener implements OnFailureListener {
    public final StudentGroupMessages messages;

    @Override
    public final void onFailure(Exception exception) {
        messages.loadingDialog.dismiss();
        AlertDialog.Builder failureDialog = new AlertDialog.Builder(messages).setMessage(
                "Files was not uploaded.")
                .setCancelable(true).setPositiveButton("Ok",
                        new UploadFailureOkClickListener());
        // The Ok button uses UploadFailureOkClickListener, which does nothing, so pressing it just
        // closes the alert.
        failureDialog.show();
    }
    public UploadFailureListener(StudentGroupMessages messages) {
        this.messages = messages;
    }
}
