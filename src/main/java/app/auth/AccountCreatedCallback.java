/*
 * Handles the end of the verification-mail send that LoginSignInCallback starts. On success it
 * re-enables the login form, clears both password fields and shows a dialog that cannot be
 * cancelled; its Ok button dismisses the dialog and clicks the teacher tab. On failure it shows a
 * retry message and re-enables the inputs.
 */
package app.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renlatia.fgsonlinec.LoginActivity;

public final class AccountCreatedCallback implements com.google.android.gms.tasks.OnCompleteListener<Void> {
    public final LoginActivity activity;

    public AccountCreatedCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(com.google.android.gms.tasks.Task<Void> task) {
        if (task.isSuccessful()) {
            activity.enableInputs();
            // Only the two password fields are cleared, so the rest of the form keeps what the
            // user typed.
            activity.passwordInput.setText("");
            activity.confirmPasswordInput.setText("");
            new AlertDialog.Builder(activity)
                    .setTitle("Account created")
                    .setMessage("Check your email to complete registration.")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // A programmatic performClick runs whatever click listener the
                            // activity has attached to the tab, just as a real tap would.
                            activity.teacherTab.performClick();
                        }
                    }).show();
        } else {
            activity.showMessage("Please try again.");
            activity.enableInputs();
        }
    }
}
