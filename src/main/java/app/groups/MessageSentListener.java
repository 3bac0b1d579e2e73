/*
 * Success callback for a teacher's text message, holding the typed text so the notification can
 * preview it after the reply state is reset.
 */
package app.groups;

import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;

/**
 * Success callback: leaves reply mode if it is on, then sends a group notification built from the
 * typed text.
 */
public final class MessageSentListener implements OnSuccessListener<DocumentReference> {
    public final TeacherGroupMessages messages;
    public final String text;

    @Override
    public final void onSuccess(DocumentReference ignoredReference) {
        String notificationText;
        // Reply mode is cleared before notifying: the quoted text is emptied, the typing
        // background restored and the reply layout hidden, so replyMode is false for the next
        // message.
        if (this.messages.replyMode) {
            this.messages.replyText.setText("");
            this.messages.messageInput.setBackgroundResource(R.drawable.et_bg_typing);
            this.messages.replyLayout.setVisibility(View.GONE);
            this.messages.replyMode = false;
        }
        // Text over 32 characters is cut to its first 30, so a 40-character message sends 30;
        // texts of 31 or 32 are sent whole.
        if (this.text.length() > 32) {
            notificationText = this.text.substring(0, 30);
            this.messages.sendGroupNotification(notificationText);
            return;
        }
        notificationText = this.text;
        this.messages.sendGroupNotification(notificationText);
    }

    public MessageSentListener(TeacherGroupMessages messages, String text) {
        this.messages = messages;
        this.text = text;
    }
}
