/*
 * Runs when a file upload succeeds and sends a group notification that names the file with a
 * "(File) " prefix. GroupMessageUploadSuccessListener passes fileName in when it starts the
 * upload.
 */
package app.group.listeners;

import com.renlatia.fgsonlinec.student.StudentGroupMessages;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

public final class FileMessageNameListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    public final StudentGroupMessages messages;
    public final String fileName;

    @Override
    public final void onSuccess(UploadTask.TaskSnapshot snapshot) {
        // Names longer than 32 characters are cut to their first 30. A 40-character name sends
        // "(File) " plus 30 characters. Names of 31 or 32 characters are sent whole.
        if (fileName.length() > 32) {
            messages.sendGroupNotification("(File) " + fileName.substring(0, 30));
        } else {
            messages.sendGroupNotification("(File) " + fileName);
        }
    }
    public FileMessageNameListener(StudentGroupMessages messages, String fileName) {
        this.messages = messages;
        this.fileName = fileName;
    }
}
