/*
 * Handles a failed login step by re-enabling the form and showing a retry message; the exception's
 * details are not used.
 */
package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;

public final class LoginFailureListener implements com.google.android.gms.tasks.OnFailureListener {

    public final LoginActivity activity;

    public LoginFailureListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        activity.enableInputs();
        activity.showMessage("Please try again.");
    }
}
