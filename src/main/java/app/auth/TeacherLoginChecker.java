/*
 * Runs after the password sign-in. On success it checks the signed-in user's email verification
 * and, if verified, queries Teachers by the entered email and passes the result to
 * LoggedInCodeChecker. Every other outcome shows a message and re-enables the inputs.
 */
package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

public final class TeacherLoginChecker implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult> {

    public final LoginActivity activity;

    public TeacherLoginChecker(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task) {
        if (task.isSuccessful()) {
            com.google.firebase.auth.FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            String alertMessage;

            if (currentUser != null) {
                // email verified
                if (currentUser.isEmailVerified()) {
                    FirebaseFirestore
                            .getInstance()
                            .collection("Teachers")
                            .whereEqualTo("email", activity.email)
                            .get().addOnCompleteListener(new LoggedInCodeChecker(activity));

                    // Returning here skips the shared message-and-enable step below, which only
                    // the unverified-email and null-user cases reach.
                    return;
                }

                else {
                    alertMessage = "Email verification is pending. Check your email for details.";
                }
            }

            else {
                alertMessage = "Please try again.";
            }

            activity.showMessage(alertMessage);
            activity.enableInputs();
        }

        else {
            // Any sign-in failure is reported as a wrong password, whatever the actual cause.
            activity.showMessage("The entered password is incorrect.");
            activity.enableInputs();
        }
    }
}
