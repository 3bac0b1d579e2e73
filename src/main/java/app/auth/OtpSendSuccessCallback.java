package app.auth;

import android.view.View;

import com.renlatia.fgsonlinec.TeacherLogin2;

public final class OtpSendSuccessCallback implements a1.p_2.b_2 {
    public final TeacherLogin2 login;
    public final a1.o_2 progress;

    public OtpSendSuccessCallback(TeacherLogin2 login1, a1.o_2 progress1) {
        login = login1;
        progress = progress1;
    }

    @Override
    public final void a(Object obj) {
        String response = (String) obj;
        progress.b();
        if (response.toString().contains("Success")) {
            login.enableForm();
            login.showAlert("An OTP has been sent to the entered mobile number.");
            login.otpSent = true;
            login.otpField.setVisibility(View.VISIBLE);
            login.otpField.setText("");
            login.enteredOtp = "";
            login.submitButton.setText("Done");
        } else {
            login.enableForm();
            login.showAlert("Please try again.");
        }
    }
}
