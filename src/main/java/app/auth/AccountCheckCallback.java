package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;

public final class AccountCheckCallback implements a5.d<v6.t_2> {
    public final LoginActivity activity;

    public AccountCheckCallback(LoginActivity login) {
        activity = login;
    }

    @Override
    public final void a(a5.i_2<v6.t_2> task) {
        if (task.q()) {
            v6.t_2 result = task.m();
            if (result.isEmpty()) {
                activity.enableInputs();
                activity.showMessage("You are not a registered user. Click 'Create account' to register.");
            } else {
                activity.sendOtp();
            }
        } else {
            activity.showMessage("An error occured. Please try again.");
            activity.enableInputs();
        }
    }
}
