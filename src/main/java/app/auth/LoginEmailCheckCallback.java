package app.auth;

import android.app.AlertDialog;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

public final class LoginEmailCheckCallback implements a5.f_2 {
    public final LoginActivity activity;
    public final String email;

    public LoginEmailCheckCallback(LoginActivity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public final void c(Object result) {
        v6.h documentSnapshot = (v6.h) result;
        if (documentSnapshot.a())
            if (documentSnapshot.e("status").equals("active")) {
                activity.disableInputs();
                FirebaseAuth.getInstance().d(email).c(new EmailRegisterCallback(activity));
            } else {
                activity.enableInputs();
                activity.showMessage("Email is invalid.");
            }
        else {
            activity.enableInputs();
            new AlertDialog.Builder(activity)
                    .setTitle("Unregistered")
                    .setMessage("Your school domain is not registered for this app.")
                    .setCancelable(false)
                    .setPositiveButton("Do later", null)
                    .setNegativeButton("Register now", new OpenSchoolListener(this)).show();
        }
    }
}
