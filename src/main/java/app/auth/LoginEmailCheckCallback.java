/*
 * Handles a Firestore document lookup. A document whose status is "active" disables the inputs and
 * checks the email's sign-in methods through EmailRegisterCallback. Any other status shows an
 * invalid-email message. A missing document shows a dialog whose "Register now" button opens
 * AddSchool through OpenSchoolListener.
 */
package app.auth;

import android.app.AlertDialog;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

public final class LoginEmailCheckCallback implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.firestore.DocumentSnapshot> {
    public final LoginActivity activity;
    public final String email;

    public LoginEmailCheckCallback(LoginActivity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public final void onSuccess(com.google.firebase.firestore.DocumentSnapshot documentSnapshot) {
        // The outer if has no braces, so the inner if/else belongs to the exists() branch and the
        // final else handles a missing document.
        if (documentSnapshot.exists())
            if (documentSnapshot.getString("status").equals("active")) {
                activity.disableInputs();
                FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email).addOnCompleteListener(new EmailRegisterCallback(activity));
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
