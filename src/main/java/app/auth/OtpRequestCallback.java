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
                TeacherLogin2 login1 = login;
                login1.disableForm();
                login1.expectedOtp = String.format("%06d", new SecureRandom().nextInt(999999));
                String baseUrl = login1.prefs.getString("smsUrl", "");
                String pass = login1.prefs.getString("password", "");
                String mobileNo = login1.mobile;
                String url = baseUrl + pass + "&MobileNo=" + mobileNo + "&OTP=" + login1.expectedOtp;
                com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(login1);
                com.android.volley.Response.Listener<String> successListener = new OtpSendSuccessCallback(login1, requestQueue);
                com.android.volley.Response.ErrorListener errorListener = new OtpSendErrorCallback(login1, requestQueue);
                com.android.volley.Request<String> request = new com.android.volley.toolbox.StringRequest(url, successListener, errorListener);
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
