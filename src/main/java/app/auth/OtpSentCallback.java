/*
 * Volley success handler that stops the queue and re-enables the AddSchool inputs. On a response
 * containing "Success" it sets otpSent and shows the OTP field and resend view. It also relabels
 * the submit button "Verify OTP" and records the sent OTP. Any other response shows a retry alert.
 */
package app.auth;

import android.view.View;

import com.renlatia.fgsonlinec.AddSchool;

public final class OtpSentCallback implements com.android.volley.Response.Listener<String> {
    public final AddSchool school;
    public final com.android.volley.RequestQueue requestQueue;

    public OtpSentCallback(AddSchool school, com.android.volley.RequestQueue requestQueue) {
        this.school = school;
        this.requestQueue = requestQueue;
    }

    @Override
    public final void onResponse(String response) {
        requestQueue.stop();
        if (response.contains("Success")) {
            school.enableInputs();
            school.showAlert("An OTP has been sent to the entered mobile number.");
            school.otpSent = true;
            school.otpField.setVisibility(View.VISIBLE);
            school.resendOtpView.setVisibility(View.VISIBLE);
            school.submitButton.setText("Verify OTP");

            // sentOtp takes whatever value expectedOtp holds at the moment the success response
            // arrives.
            school.sentOtp = school.expectedOtp;
        } else {
            school.enableInputs();
            school.showAlert("Please try again.");
        }
    }
}
