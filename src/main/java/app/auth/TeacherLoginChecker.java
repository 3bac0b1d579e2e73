package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Handles the sign-in result, and any failed task is reported as an incorrect password.
 */
public final class TeacherLoginChecker implements a5.d<Object> {

    public final LoginActivity activity;

    public TeacherLoginChecker(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(a5.i_2<Object> task) {
        if (task.q()) {
            k6.i_2 currentUser = FirebaseAuth.getInstance().f;
            String alertMessage;

            if (currentUser != null) {
                // email verified
                if (((m6.h0_2) currentUser)
                        .e
                        .j) {
                    FirebaseFirestore
                            .d()
                            .b("Teachers")
                            .l("email", activity.email)
                            .d().c(new LoggedInCodeChecker(activity));

                    // Returning skips the shared message and enableInputs below, leaving
                    // LoggedInCodeChecker to decide what happens next.
                    return;
                }

                else {
                    alertMessage = "Email verification is pending. Check your email for details.";
                }
            }

            else {
                alertMessage = "Please try again.";
            }

            // Reached for a null user or an unverified email; both end with the inputs usable
            // again.
            activity.showMessage(alertMessage);
            activity.enableInputs();
        }

        else {
            activity.showMessage("The entered password is incorrect.");
            activity.enableInputs();
        }
    }
}
