package app.auth;

import com.renlatia.fgsonlinec.AddSchool;

public final class OtpRequestErrorCallback implements a1.p_2.a_2 {
    public final AddSchool school;
    public final a1.o_2 progressDialog;

    public OtpRequestErrorCallback(AddSchool school, a1.o_2 progressDialog) {
        this.school = school;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void a(a1.r_2 error) {
        error.printStackTrace();
        progressDialog.b();
        school.showAlert("Please try again.");
        school.enableInputs();
    }
}
