/*
 * Volley error handler that logs the failure and stops the request queue it was given. It then
 * shows a retry alert on the AddSchool screen and re-enables that screen's inputs.
 */
package app.auth;

import com.renlatia.fgsonlinec.AddSchool;

public final class OtpResendErrorCallback implements com.android.volley.Response.ErrorListener {
    public final AddSchool school;
    public final com.android.volley.RequestQueue requestQueue;

    public OtpResendErrorCallback(AddSchool school, com.android.volley.RequestQueue requestQueue) {
        this.school = school;
        this.requestQueue = requestQueue;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {
        error.printStackTrace();
        // stop() halts the queue's dispatchers, so the queue handles no further requests until it
        // is started again.
        requestQueue.stop();
        school.showAlert("Please try again.");
        school.enableInputs();
    }
}
