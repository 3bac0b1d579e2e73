/*
 * Receives the sign-in methods registered for the activity's email. An empty list means no account
 * exists, so account creation starts and LoginSignInCallback carries the flow on. A non-empty list
 * or a failed lookup shows a message and re-enables the inputs.
 */
package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

public final class EmailRegisterCallback implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.SignInMethodQueryResult> {
    public final LoginActivity activity;

    public EmailRegisterCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.SignInMethodQueryResult> task) {
        if (task.isSuccessful()) {
            if (task.getResult().getSignInMethods().isEmpty()) {
                // No account exists for this email yet: create one with the entered email and password.
                FirebaseAuth.getInstance().createUserWithEmailAndPassword(activity.email, activity.password).addOnCompleteListener(activity, new LoginSignInCallback(activity));
                // Returning early keeps the inputs disabled while the account is being created;
                // both other branches fall through to re-enable them.
                return;
            } else {
                activity.showMessage("The entered email is already registered. You can login with " +
                        "this email.");
            }
        } else {
            activity.showMessage("Please try again.");
        }
        activity.enableInputs();
    }
}
