package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;

public final class UserTypeCheckCallback implements a5.d<v6.t_2> {
    public final LoginActivity activity;
    public final String userType;

    public UserTypeCheckCallback(LoginActivity act, String userType) {
        activity = act;
        this.userType = userType;
    }

    @Override
    public final void a(a5.i_2<v6.t_2> task) {
        if (task.q()) {
            v6.t_2 result = task.m();
            if (result.isEmpty()) {
                activity.registerUser(
                        userType.equals("Staff")
                                ? "Students"
                                : "Staff"
                );
            } else {
                activity.showMessage(
                        "Account already exists for this mobile number. Use it to login."
                );
                activity.enableInputs();
            }
        } else {
            activity.showMessage("An error occured. Please try again.");
            activity.enableInputs();
        }
    }
}
