package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;

/**
 * Failure path: the inputs come back before the message, whatever the exception.
 */
public final class LoginFailureListener implements a5.e_2 {

    public final LoginActivity activity;

    public LoginFailureListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void d(Exception e) {
        activity.enableInputs();
        activity.showMessage("Please try again.");
    }
}
