package app.auth;

import com.renlatia.fgsonlinec.TeacherLogin2;

import java.security.SecureRandom;

public final class OtpRequestCallback implements a5.d<v6.t_2> {
    public final TeacherLogin2 login;

    public OtpRequestCallback(TeacherLogin2 login1) {
        login = login1;
    }

    @Override
    public final void a(a5.i_2<v6.t_2> task) {
        if (task.q()) {
            v6.t_2 result = task.m();
            if (result.isEmpty()) {
                TeacherLogin2 login1 = login;
                login1.disableForm();
                login1.expectedOtp = String.format("%06d", new SecureRandom().nextInt(999999));
                String baseUrl = login1.prefs.getString("smsUrl", "");
                String pass = login1.prefs.getString("password", "");
                String mobileNo = login1.mobile;
                String url = baseUrl + pass + "&MobileNo=" + mobileNo + "&OTP=" + login1.expectedOtp;
                a1.o_2 progress = b1.k_2.a(login1);
                a1.p_2.b_2 successListener = new OtpSendSuccessCallback(login1, progress);
                a1.p_2.a_2 errorListener = new OtpSendErrorCallback(login1, progress);
                a1.m request = new b1.j_2(url, successListener, errorListener);
                request.n = new a1.d(20000);
                progress.a(request);
            } else {
                login.showAlert("The entered mobile number is already registered.");
                login.enableForm();
            }
        } else {
            login.showAlert("An error occured. Please try again.");
            login.enableForm();
        }
    }
}
