package app.auth;

import android.view.View;

import com.renlatia.fgsonlinec.TeacherLogin2;

public final class OtpSendSuccessCallback implements com.android.volley.Response.Listener<String> {
    public final TeacherLogin2 login;
    public final com.android.volley.RequestQueue progress;

    public OtpSendSuccessCallback(TeacherLogin2 login1, com.android.volley.RequestQueue progress1) {
        login = login1;
        progress = progress1;
    }

    @Override
    public final void onResponse(String obj) {
        String response = (String) obj;
        progress.stop();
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
