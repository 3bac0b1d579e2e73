/*
 * Volley success handler that stops the queue and re-enables the AddSchool inputs. If the response
 * text contains "Success", it confirms the resend and hides the resend view; otherwise it asks for
 * a retry.
 */
package app.auth;

import android.view.View;

import com.renlatia.fgsonlinec.AddSchool;

public final class OtpResendCallback implements com.android.volley.Response.Listener<String> {
    public final AddSchool school;
    public final com.android.volley.RequestQueue requestQueue;

    public OtpResendCallback(AddSchool school, com.android.volley.RequestQueue requestQueue) {
        this.school = school;
        this.requestQueue = requestQueue;
    }

    @Override
    public final void onResponse(String response) {
        requestQueue.stop();
        // This is a case-sensitive substring check, so a body like {"status":"Success"} passes
        // while "success" does not.
        if (response.contains("Success")) {
            school.enableInputs();
            school.showAlert("OTP has been resent to the entered mobile number.");
            // Hiding the resend view stops it from being tapped again until something makes it
            // visible.
            school.resendOtpView.setVisibility(View.GONE);
        } else {
            school.enableInputs();
            school.showAlert("Please try again.");
        }
    }
}
