package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

/**
 * First login step. An empty list of sign-in methods is treated as an unregistered email; otherwise the
 * password sign-in starts.
 */
public final class PasswordLoginListener implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.SignInMethodQueryResult> {

    public final LoginActivity activity;

    public PasswordLoginListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.SignInMethodQueryResult> task) {
        if (task.isSuccessful()) {
            if (!task.getResult().getSignInMethods().isEmpty()) {
                // sign in with the entered email and password
                // Email and password are read from the activity when this callback runs, not when
                // the listener was created.
                FirebaseAuth.getInstance().signInWithEmailAndPassword(activity.email, activity.password).addOnCompleteListener(activity, new TeacherLoginChecker(activity));
            }

            else {
                activity.showMessage("The entered email is not registered.");
                activity.enableInputs();
            }
        }

        else {
            activity.showMessage("Please try again.");
            activity.enableInputs();
        }
    }
}
