package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;

public final class LoginMobileCheckCallback implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.QuerySnapshot> {
    public final LoginActivity activity;

    public LoginMobileCheckCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot> task) {
        if (task.isSuccessful()) {
            com.google.firebase.firestore.QuerySnapshot result = task.getResult();
            // No matching document means the number is free, so the one-time code is sent and the
            // inputs are not re-enabled here.
            if (result.isEmpty()) {
                activity.sendOtp();
            } else {
                activity.showMessage(
                        "The entered mobile number is already registered."
                );
                activity.enableInputs();
            }
        } else {
            // A failed query counts as unknown rather than free, so registration does not go
            // ahead.
            activity.showMessage("An error occured. Please try again.");
            activity.enableInputs();
        }
    }
}
