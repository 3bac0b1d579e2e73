package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;

public final class LoginMobileCheckCallback implements a5.d<v6.t_2> {
    public final LoginActivity activity;

    public LoginMobileCheckCallback(LoginActivity act) {
        activity = act;
    }

    @Override
    public final void a(a5.i_2<v6.t_2> task) {
        if (task.q()) {
            v6.t_2 result = task.m();
            if (result.isEmpty()) {
                activity.sendOtp();
            } else {
                activity.showMessage(
                        "The entered mobile number is already registered."
                );
                activity.enableInputs();
            }
        } else {
            activity.showMessage("An error occured. Please try again.");
            activity.enableInputs();
        }
    }
}
