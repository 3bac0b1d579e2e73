package app.auth;

import com.renlatia.fgsonlinec.TeacherLogin2;

public final class OtpSendErrorCallback implements com.android.volley.Response.ErrorListener {
    public final TeacherLogin2 login;
    public final com.android.volley.RequestQueue progress;

    public OtpSendErrorCallback(TeacherLogin2 login1, com.android.volley.RequestQueue progress1) {
        login = login1;
        progress = progress1;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError e) {
        e.printStackTrace();
        progress.stop();
        login.showAlert("Please try again.");
        login.enableForm();
    }
}
