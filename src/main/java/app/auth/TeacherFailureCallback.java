/*
 * Handles a failed task in teacher login by alerting the user to retry and re-enabling the login
 * form.
 */
package app.auth;

import com.renlatia.fgsonlinec.TeacherLogin2;

public final class TeacherFailureCallback implements com.google.android.gms.tasks.OnFailureListener {
    public final TeacherLogin2 login;

    public TeacherFailureCallback(TeacherLogin2 login) {
        this.login = login;
    }

    @Override
    public final void onFailure(Exception e) {
        login.showAlert("An error occured. Please try again.");
        login.enableForm();
    }
}
