/*
 * Success callback for a student's text message, holding the typed text to reuse as the
 * notification preview.
 */
package app.group.listeners;

import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.student.StudentGroupMessages;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;

/**
 * Once the text message is written: clears reply state, then sends the text as the notification,
 * without the "(File) " prefix and with no file transfer.
 */
public final class MessageSentListener implements OnSuccessListener<DocumentReference> {
    public final StudentGroupMessages messages;
    public final String text;

    public MessageSentListener(StudentGroupMessages messages, String text) {
        this.messages = messages;
        this.text = text;
    }

    @Override
    public final void onSuccess(DocumentReference messageRef) {
        // Leaving reply mode empties the quoted text, restores the input's typing background and
        // hides the reply menu, so replyMode is false for the next message.
        if (messages.replyMode) {
            messages.replyText.setText("");
            messages.messageInput.setBackgroundResource(R.drawable.et_bg_typing);
            messages.replyMenu.setVisibility(View.GONE);
            messages.replyMode = false;
        }
        // Same cut as FileMessageNameListener: over 32 characters keeps the first 30.
        if (text.length() > 32) {
            // A 40-character text sends its first 30 characters, while texts of 31 or 32 are sent
            // whole.
            messages.sendGroupNotification(text.substring(0, 30));
        } else {
            messages.sendGroupNotification(text);
        }
    }
}
