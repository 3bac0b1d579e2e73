/*
 * Checks the current user's login record once it is fetched and logs the owner out unless that
 * record still matches this device's session.
 */
package app.quiz.ui;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class LoginStatusListener implements OnSuccessListener<DocumentSnapshot> {
    private final TeacherQuizGroup owner;

    public LoginStatusListener(TeacherQuizGroup owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(DocumentSnapshot documentSnapshot) {
        String currentUserLoggedInCode;
        if (documentSnapshot.exists())
        {
            String loggedInCode = documentSnapshot.getString("loggedInCode");
            String status = documentSnapshot.getString("status");
            currentUserLoggedInCode = owner.preferences.getString("loggedInCode","");
            // A null remote code never equals the local string, and status is compared from the
            // constant side, so a null status simply fails the check and leads to logout.
            if ("active".equals(status) && currentUserLoggedInCode.equals(loggedInCode))
                return;
        }
        owner.logout();
    }
}
