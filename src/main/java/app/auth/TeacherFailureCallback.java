package app.auth;

import com.renlatia.fgsonlinec.TeacherLogin2;

public final class TeacherFailureCallback implements a5.e_2 {
    public final TeacherLogin2 login;

    public TeacherFailureCallback(TeacherLogin2 login1) {
        this.login = login1;
    }

    @Override
    public final void d(Exception e) {
        login.showAlert("An error occured. Please try again.");
        login.enableForm();
    }
}
