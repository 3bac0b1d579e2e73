/*
 * After the message document is written, ends any reply and starts the file upload. Uploading
 * needs fileType and a non-empty selectedUris from StudentGroupMessages. Three listeners are
 * attached to the Storage task: FileMessageNameListener notifies the group on success,
 * UploadFailureListener shows an alert on failure, and UploadProgressListener shows the percent.
 */
package app.group.listeners;

import android.net.Uri;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.student.StudentGroupMessages;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

/**
 * Runs once the message document is written, then starts sending the first selected file. The
 * stored name comes from messageRef.getId() plus the file type.
 */
public final class GroupMessageUploadSuccessListener implements OnSuccessListener<DocumentReference> {
    public final StudentGroupMessages messages;
    public final String fileName;

    @Override
    public final void onSuccess(DocumentReference messageRef) {
        // The upload dialog is closed first, since the message document now exists.
        messages.uploadDialog.dismiss();
        // When a reply was being written, the reply text, the reply menu and the input background
        // are reset, and replyMode is turned off. The next message then starts fresh.
        if (messages.replyMode) {
            messages.replyText.setText("");
        messages.messageInput.setBackgroundResource(R.drawable.et_bg_typing);
        messages.replyMenu.setVisibility(View.GONE);
        messages.replyMode = false;
        }

        // The remote name is messageRef.getId(), a dot, then fileType. For example "abc" and "png" give
        // "abc.png".
        String remoteName = messageRef.getId()
                + "." + messages.fileType;
        // Only the first selected file is sent, so selectedUris must hold at least one entry.
        Uri uri = messages.selectedUris.get(0);
        // Path is Groups/<groupId intent extra>/<remoteName>, so each group's files sit under its
        // own folder, named after the message document.
        UploadTask downloadTask = FirebaseStorage.getInstance().getReference()
                .child("Groups").child(messages.getIntent().getStringExtra("groupId"))
                .child(remoteName).putFile(uri);
        // fileName is the name shown in the group notification, not the stored name.
        FileMessageNameListener nameListener = new FileMessageNameListener(messages, fileName);
        downloadTask.addOnSuccessListener(nameListener);
        UploadFailureListener failureListener = new UploadFailureListener(messages);
        downloadTask.addOnFailureListener(
                failureListener);
        UploadProgressListener progressListener = new UploadProgressListener(messages);
        downloadTask.addOnProgressListener(
                progressListener);
    }

    public GroupMessageUploadSuccessListener(StudentGroupMessages messages, String fileName) {
        this.messages = messages;
        this.fileName = fileName;
    }
}
