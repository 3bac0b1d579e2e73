package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;

public final class UserTypeCheckCallback implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.QuerySnapshot> {
    public final LoginActivity activity;
    public final String userType;

    public UserTypeCheckCallback(LoginActivity activity, String userType) {
        this.activity = activity;
        this.userType = userType;
    }

    @Override
    public final void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot> task) {
        if (task.isSuccessful()) {
            com.google.firebase.firestore.QuerySnapshot result = task.getResult();
            if (result.isEmpty()) {
                // Swaps the type: "Staff" becomes "Students", and any other value, "Students"
                // included, becomes "Staff". So with userType "Staff", an empty result calls
                // checkAccountExists("Students").
                activity.checkAccountExists(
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
            // A failed query shows a generic error and re-enables the inputs, without checking the
            // other type.
            activity.showMessage("An error occured. Please try again.");
            activity.enableInputs();
        }
    }
}
