package app.auth;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

public final class PasswordRecoveryCallback implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.SignInMethodQueryResult> {
    public final LoginActivity activity;
    public final String email;
    public final Dialog dialog;
    public final TextView statusView;
    public final Button submitButton;
    public final Button cancelButton;
    public final EditText emailInput;
    public final ProgressBar progressBar;

    public PasswordRecoveryCallback(LoginActivity activity, String email, Dialog dialog, TextView statusView, Button submitButton, Button cancelButton, EditText emailInput, ProgressBar progressBar) {
        this.activity = activity;
        this.email = email;
        this.dialog = dialog;
        this.statusView = statusView;
        this.submitButton = submitButton;
        this.cancelButton = cancelButton;
        this.emailInput = emailInput;
        this.progressBar = progressBar;
    }

    @Override
    public final void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.SignInMethodQueryResult> task) {
        // A failed lookup becomes null, so the code below can tell a lookup error apart from an
        // address with no sign-in methods.
        com.google.firebase.auth.SignInMethodQueryResult r = task.isSuccessful() ? task.getResult() : null;
        // An empty method list means no account uses this email, so no reset is attempted.
        if (r != null && !r.getSignInMethods().isEmpty()) {
            // The reset request uses the trimmed email, while the confirmation message quotes the
            // value as entered.
            FirebaseAuth.getInstance().sendPasswordResetEmail(email.trim()).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public final void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                    if (task.isSuccessful()) {
                        dialog.dismiss();
                        activity.showMessage("Password recovery instructions has been sent to '" + email + "'.");
                    } else {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText("Please try again.");
                        submitButton.setClickable(true);
                        submitButton.setEnabled(true);
                        cancelButton.setClickable(true);
                        cancelButton.setEnabled(true);
                        emailInput.setClickable(true);
                        emailInput.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            // Returning here keeps the block below from re-enabling the form while the reset
            // request is still pending.
            return;
        }

        statusView.setVisibility(View.VISIBLE);
        // r is non-null here only when the lookup succeeded but found no methods, which gives
        // "Email not registered"; a failed lookup gives the generic retry text.
        statusView.setText(r != null ? "Email not registered" : "Please try again.");
        submitButton.setClickable(true);
        submitButton.setEnabled(true);
        cancelButton.setClickable(true);
        cancelButton.setEnabled(true);
        emailInput.setClickable(true);
        emailInput.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }
}
