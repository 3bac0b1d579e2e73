package app.auth;

import android.view.View;

import com.renlatia.fgsonlinec.TeacherLogin2;

public final class OtpSendSuccessCallback implements com.android.volley.Response.Listener<String> {
    public final TeacherLogin2 login;
    public final com.android.volley.RequestQueue requestQueue;

    public OtpSendSuccessCallback(TeacherLogin2 login, com.android.volley.RequestQueue requestQueue) {
        this.login = login;
        this.requestQueue = requestQueue;
    }

    @Override
    public final void onResponse(String response) {
        requestQueue.stop();
        // Any body containing "Success" counts as sent. The form then switches to code entry:
        // otpField is emptied and shown, enteredOtp is cleared, otpSent is set and the submit
        // button is relabelled "Done".
        if (response.contains("Success")) {
            login.enableForm();
            login.showAlert("An OTP has been sent to the entered mobile number.");
            login.otpSent = true;
            login.otpField.setVisibility(View.VISIBLE);
            login.otpField.setText("");
            login.enteredOtp = "";
            login.submitButton.setText("Done");
        } else {
            // Any other body leaves otpSent unchanged and only asks for a retry.
            login.enableForm();
            login.showAlert("Please try again.");
        }
    }
}
