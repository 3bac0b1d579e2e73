/*
 * Validates the email typed into a dialog and, if it passes, starts a FirebaseAuth sign-in-method
 * lookup whose result goes to PasswordRecoveryCallback. Empty and invalid input each put their own
 * message in errorView and leave the dialog usable. Valid input is normalized and the keyboard is
 * hidden. Then both buttons and the field are locked and the progress bar is shown, and all of
 * those widgets, with the dialog, are handed to the callback.
 */
package app.auth;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

public final class EmailCheckClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final EditText emailField;
    public final TextView errorView;
    public final Button submitButton;
    public final Button cancelButton;
    public final ProgressBar progressBar;
    public final Dialog dialog;

    public EmailCheckClickListener(LoginActivity activity, EditText emailField, TextView errorView,
                            Button submitButton, Button cancelButton, ProgressBar progressBar,
                            Dialog dialog) {
        this.activity = activity;
        this.emailField = emailField;
        this.errorView = errorView;
        this.submitButton = submitButton;
        this.cancelButton = cancelButton;
        this.progressBar = progressBar;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String email = util.AppUtils.textOf(emailField);
        // The empty check comes first so blank input gets its own message instead of the
        // invalid-email one.
        if (email.equals("")) {
            errorView.setText("Enter your email ID");
            errorView.setVisibility(View.VISIBLE);
        } else if (LoginActivity.isValidEmail(email)) {
            String trimmedEmail = emailField.getText().toString().trim().toLowerCase();
            emailField.setText(trimmedEmail);
            activity.hideKeyboard();
            // Disabling both buttons and the field stops a second lookup from starting while the
            // first is pending.
            submitButton.setClickable(false);
            submitButton.setEnabled(false);
            cancelButton.setClickable(false);
            cancelButton.setEnabled(false);
            emailField.setClickable(false);
            emailField.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            FirebaseAuth.getInstance().fetchSignInMethodsForEmail(trimmedEmail).addOnCompleteListener(new PasswordRecoveryCallback(activity, trimmedEmail,
                    dialog, errorView, submitButton, cancelButton, emailField, progressBar));
        } else {
            errorView.setText("Email ID is not valid");
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
