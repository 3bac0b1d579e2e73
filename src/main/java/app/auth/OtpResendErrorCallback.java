package app.auth;

import com.renlatia.fgsonlinec.AddSchool;

public final class OtpResendErrorCallback implements com.android.volley.Response.ErrorListener {
    public final AddSchool school;
    public final com.android.volley.RequestQueue progressDialog;

    public OtpResendErrorCallback(AddSchool school, com.android.volley.RequestQueue progressDialog) {
        this.school = school;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {
        error.printStackTrace();
        progressDialog.stop();
        school.showAlert("Please try again.");
        school.enableInputs();
    }
}
