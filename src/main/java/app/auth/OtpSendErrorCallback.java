/*
 * Handles an error from a Volley request during teacher login by logging it, stopping the request
 * queue, alerting and re-enabling the form.
 */
package app.auth;

import com.renlatia.fgsonlinec.TeacherLogin2;

public final class OtpSendErrorCallback implements com.android.volley.Response.ErrorListener {
    public final TeacherLogin2 login;
    public final com.android.volley.RequestQueue requestQueue;

    public OtpSendErrorCallback(TeacherLogin2 login, com.android.volley.RequestQueue requestQueue) {
        this.login = login;
        this.requestQueue = requestQueue;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError e) {
        e.printStackTrace();
        // Stopping the queue halts its dispatchers, so any requests still waiting on it are not
        // sent.
        requestQueue.stop();
        login.showAlert("Please try again.");
        login.enableForm();
    }
}
