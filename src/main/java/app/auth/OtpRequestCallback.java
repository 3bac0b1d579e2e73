package app.auth;

import com.renlatia.fgsonlinec.TeacherLogin2;

import java.security.SecureRandom;

public final class OtpRequestCallback implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.QuerySnapshot> {
    public final TeacherLogin2 login;

    public OtpRequestCallback(TeacherLogin2 login) {
        this.login = login;
    }

    @Override
    public final void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot> task) {
        if (task.isSuccessful()) {
            com.google.firebase.firestore.QuerySnapshot result = task.getResult();
            if (result.isEmpty()) {
                login.disableForm();
                // %06d pads with leading zeros, so 4271 becomes "004271"; the code is kept on
                // login as expectedOtp.
                login.expectedOtp = String.format("%06d", new SecureRandom().nextInt(999999));
                String baseUrl = login.prefs.getString("smsUrl", "");
                String pass = login.prefs.getString("password", "");
                String mobileNo = login.mobile;
                // The URL joins, in this order, the stored base URL, the stored password, the
                // mobile number and the code; missing preferences become empty strings.
                String url = baseUrl + pass + "&MobileNo=" + mobileNo + "&OTP=" + login.expectedOtp;
                // A new queue is made for each send, and both reply callbacks stop it once a
                // response or an error arrives.
                com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(login);
                com.android.volley.Response.Listener<String> successListener = new OtpSendSuccessCallback(login, requestQueue);
                com.android.volley.Response.ErrorListener errorListener = new OtpSendErrorCallback(login, requestQueue);
                com.android.volley.Request<String> request = new com.android.volley.toolbox.StringRequest(url, successListener, errorListener);
                // Allows 20 seconds per attempt, with Volley's default retry count and backoff
                // multiplier.
                request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
            } else {
                login.showAlert("The entered mobile number is already registered.");
                login.enableForm();
            }
        } else {
            login.showAlert("An error occured. Please try again.");
            login.enableForm();
        }
    }
}
