package app.group.listeners;

import com.renlatia.fgsonlinec.student.StudentGroupMessages;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Keeps the session only when snapshot.exists() holds, status is "active", and loggedInCode matches the
 * stored one. Every other case clears app data.
 */
public final class LoginCodeCheckListener implements OnSuccessListener<DocumentSnapshot> {
    public final StudentGroupMessages messages;

    @Override
    public final void onSuccess(DocumentSnapshot snapshot) {
        if (snapshot.exists()) {
            String remoteCode = snapshot.getString("loggedInCode");
            String status = snapshot.getString("status");
            if (status.equals("active") &&
                    remoteCode.equals(messages.preferences.getString("loggedInCode", ""))) {
                return;
            }
        }
        messages.clearAppData();
    }
    public LoginCodeCheckListener(StudentGroupMessages messages) {
        this.messages = messages;
    }
}
