package app.auth;

import com.renlatia.fgsonlinec.TeacherLogin2;

public final class OtpSendErrorCallback implements a1.p_2.a_2 {
    public final TeacherLogin2 login;
    public final a1.o_2 progress;

    public OtpSendErrorCallback(TeacherLogin2 login1, a1.o_2 progress1) {
        login = login1;
        progress = progress1;
    }

    @Override
    public final void a(a1.r_2 e) {
        e.printStackTrace();
        progress.b();
        login.showAlert("Please try again.");
        login.enableForm();
    }
}
