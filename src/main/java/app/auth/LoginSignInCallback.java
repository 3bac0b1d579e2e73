/*
 * Handles the result of creating an account. On success it sends a verification email to the
 * signed-in user and passes that task to AccountCreatedCallback; otherwise it shows a retry
 * message and re-enables the inputs.
 */
package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

public final class LoginSignInCallback implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult> {
    public final LoginActivity activity;

    public LoginSignInCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task) {
        if (task.isSuccessful()) {
            // Send the verification mail to the newly created user.
            com.google.firebase.auth.FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Inputs are not re-enabled here; AccountCreatedCallback does that once the mail task
            // finishes.
            user.sendEmailVerification().addOnCompleteListener(new AccountCreatedCallback(activity));
        } else {
            activity.showMessage("Please try again.");
            activity.enableInputs();
        }
    }
}
