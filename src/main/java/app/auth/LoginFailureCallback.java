package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;

public final class LoginFailureCallback implements a5.e_2 {
    public final LoginActivity activity;

    public LoginFailureCallback(LoginActivity act) {
        activity = act;
    }

    @Override
    public final void d(Exception e) {
        activity.showMessage("An error occured. Please try again.");
        activity.enableInputs();
    }
}
