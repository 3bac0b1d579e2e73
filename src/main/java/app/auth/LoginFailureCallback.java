/*
 * Handles a failed login task by showing a retry message on the login activity and re-enabling its
 * inputs so they can resubmit.
 */
package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;

public final class LoginFailureCallback implements com.google.android.gms.tasks.OnFailureListener {
    public final LoginActivity activity;

    public LoginFailureCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        activity.showMessage("An error occured. Please try again.");
        activity.enableInputs();
    }
}
