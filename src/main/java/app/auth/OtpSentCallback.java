package app.auth;

import android.view.View;

import com.renlatia.fgsonlinec.AddSchool;

public final class OtpSentCallback implements a1.p_2.b_2 {
    public final AddSchool school;
    public final a1.o_2 progressDialog;

    public OtpSentCallback(AddSchool school, a1.o_2 progressDialog) {
        this.school = school;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void a(Object result) {
        String response = (String) result;
        progressDialog.b();
        if (response.toString().contains("Success")) {
            school.enableInputs();
            school.showAlert("An OTP has been sent to the entered mobile number.");
            school.otpSent = true;
            school.otpField.setVisibility(View.VISIBLE);
            school.resendOtpView.setVisibility(View.VISIBLE);
            school.submitButton.setText("Verify OTP");

            school.sentOtp = school.expectedOtp;
        } else {
            school.enableInputs();
            school.showAlert("Please try again.");
        }
    }
}
