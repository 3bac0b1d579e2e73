package app.auth;

import android.view.View;

import com.renlatia.fgsonlinec.AddSchool;

public final class OtpResendCallback implements a1.p_2.b_2 {
    public final AddSchool school;
    public final a1.o_2 progressDialog;

    public OtpResendCallback(AddSchool school, a1.o_2 progressDialog) {
        this.school = school;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void a(Object result) {
        String response = (String) result;
        progressDialog.b();
        if (response.toString().contains("Success")) {
            school.enableInputs();
            school.showAlert("OTP has been resent to the entered mobile number.");
            school.resendOtpView.setVisibility(View.GONE);
        } else {
            school.enableInputs();
            school.showAlert("Please try again.");
        }
    }
}
