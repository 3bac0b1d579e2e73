/*
 * Handles a failed file-message write in the student's message screen; it changes only fields and
 * views of that screen.
 */
package listeners;

import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.student.StudentGroupMessages;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * When the file message cannot be written, leaves reply mode so the next message is not sent as
 * a reply, then closes both the upload and the sending dialog.
 */
public final class FileMessageFailureListener implements OnFailureListener {
    public final StudentGroupMessages messages;

    @Override
    public final void onFailure(Exception exception) {
        // Reply state is reset only when it is on: the reply text is cleared, the input background
        // reset, the reply bar hidden and the flag turned off.
        if (messages.replyMode) {
            messages.replyText.setText("");
            messages.messageInput.setBackgroundResource(R.drawable.et_bg_typing);
            messages.replyMenu.setVisibility(View.GONE);
            messages.replyMode = false;
        }
        // Both dialogs close on every failure, whether reply mode was on or not.
        messages.uploadDialog.dismiss();
        messages.loadingDialog.dismiss();
    }

    public FileMessageFailureListener(StudentGroupMessages messages) {
        this.messages = messages;
    }
}
