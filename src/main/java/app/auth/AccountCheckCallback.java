/*
 * Handles the result of a Firestore query run during login. An empty result re-enables the form
 * with a hint to register, any match goes on to send the one-time code, and a failed query shows a
 * generic error.
 */
package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;

public final class AccountCheckCallback implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.QuerySnapshot> {
    public final LoginActivity activity;

    public AccountCheckCallback(LoginActivity login) {
        activity = login;
    }

    @Override
    public final void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot> task) {
        if (task.isSuccessful()) {
            com.google.firebase.firestore.QuerySnapshot result = task.getResult();
            if (result.isEmpty()) {
                activity.enableInputs();
                activity.showMessage("You are not a registered user. Click 'Create account' to register.");
            } else {
                // Inputs are not re-enabled on this path; the code-sending flow takes over from
                // here.
                activity.sendOtp();
            }
        } else {
            activity.showMessage("An error occured. Please try again.");
            activity.enableInputs();
        }
    }
}
