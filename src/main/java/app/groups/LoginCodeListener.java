/*
 * Decides from a fetched account document whether the session stays. It returns quietly only when
 * the document exists, its status is "active" and its loggedInCode equals the one saved in the
 * messages screen's preferences. A missing document, another status or a different code calls
 * logout.
 */
package app.groups;

import com.google.android.gms.tasks.OnSuccessListener;
import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;
import com.google.firebase.firestore.DocumentSnapshot;

public final class LoginCodeListener implements OnSuccessListener<DocumentSnapshot> {
    public final TeacherGroupMessages messages;

    public LoginCodeListener(TeacherGroupMessages teacherGroupMessages) {
        this.messages = teacherGroupMessages;
    }

    @Override
    public final void onSuccess(DocumentSnapshot documentSnapshot) {
        if (documentSnapshot.exists()) {
            String loggedInCode = documentSnapshot.getString("loggedInCode");
            if (documentSnapshot.getString("status").equals("active") && loggedInCode.equals(this.messages.preferences.getString("loggedInCode", ""))) {
                return;
            }
        }
        this.messages.logout();
    }
}
