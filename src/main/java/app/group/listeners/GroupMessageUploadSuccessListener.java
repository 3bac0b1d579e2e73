package app.group.listeners;

import android.net.Uri;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.student.StudentGroupMessages;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;

/**
 * Runs once the message document is written, then starts sending the first selected file. The
 * stored name comes from writer.d() plus the file type.
 */
public final class GroupMessageUploadSuccessListener implements OnSuccessListener {
    public final StudentGroupMessages messages;
    public final String fileName;

    @Override
    public final void c(Object result) {
        DocumentReference writer = (DocumentReference) result;
        messages.uploadDialog.dismiss();
        // Reply state is cleared only in reply mode, so an ordinary send leaves the input as it
        // is.
        if (messages.replyMode) {
            messages.replyText.setText("");
        messages.messageInput.setBackgroundResource(R.drawable.et_bg_typing);
        messages.replyMenu.setVisibility(View.GONE);
        messages.replyMode = false;
        }

        StudentGroupMessages screen = messages;
        // The remote name is writer.d(), a dot, then fileType. For example "abc" and "png" give
        // "abc.png".
        String remoteName = writer.d()
                + "." + messages.fileType;
        String fileName = this.fileName;
        // Only the first entry of selectedUris is sent. Any later entries are ignored here.
        Uri uri = screen.selectedUris.get(0);
        q7.q_2 downloadTask = q7.c_2.b().d()
                .e("Groups").e(screen.getIntent().getStringExtra("groupId"))
                .e(remoteName).k(uri);
        FileMessageNameListener nameListener = new FileMessageNameListener(screen, fileName);
        downloadTask.b.a(null, nameListener);
        UploadFailureListener failureListener = new UploadFailureListener(screen);
        downloadTask.c.a(null,
                failureListener);
        UploadProgressListener progressListener = new UploadProgressListener(screen);
        downloadTask.f.a(null,
                progressListener);
    }

    public GroupMessageUploadSuccessListener(StudentGroupMessages messages, String fileName) {
        this.messages = messages;
        this.fileName = fileName;
    }
}
