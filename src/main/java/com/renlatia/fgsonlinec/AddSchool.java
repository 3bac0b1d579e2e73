package com.renlatia.fgsonlinec;

import a1.m;
import a1.n_2;
import a1.o_2;
import a1.p_2;
import a1.r_2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.auth.OtpRequestErrorCallback;
import app.auth.OtpResendCallback;
import app.auth.OtpResendErrorCallback;
import app.auth.OtpSentCallback;
import app.auth.SchoolSaveCallback;

import b1.j_2;
import b1.k_2;

import com.renlatia.fgsonlinec.model.School;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;

import e.g_2;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import v6.a0_2;

public class AddSchool extends g_2 {
    public SharedPreferences preferences;
    public EditText  nameField, addressField, cityField, stateField, countryField, mobileField, emailField, personField, otpField;
    public Button submitButton;
    public ProgressBar progressBar;
    public String sentOtp, address = "", email, mobile, contactName, schoolName, city, state, enteredOtp, expectedOtp;
    public boolean otpSent = false;
    public TextView resendOtpView;

    public static void showSnackbar(AddSchool addSchool, String message) {
        LayoutInflater li = LayoutInflater.from(addSchool);
        Snackbar snackbar = Snackbar.j(addSchool.findViewById(android.R.id.content), message);

        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.c;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 15, 0, 0);
        snackbarView.setLayoutParams(layoutParams);
        snackbarView.setPadding(0, 0, 0, 0);

        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snackView = li.inflate(R.layout.snackbar_layout, null);
        TextView tv = snackView.findViewById(R.id.text);
        tv.setText(message);

        snackbarView.addView(snackView);

        snackbar.k();
    }


    public final void disableInputs() {
        nameField.setEnabled(false);
        nameField.setClickable(false);
        addressField.setEnabled(false);
        addressField.setClickable(false);
        cityField.setEnabled(false);
        cityField.setClickable(false);
        stateField.setEnabled(false);
        stateField.setClickable(false);
        countryField.setEnabled(false);
        countryField.setClickable(false);
        mobileField.setEnabled(false);
        mobileField.setClickable(false);
        otpField.setEnabled(false);
        otpField.setClickable(false);
        submitButton.setEnabled(false);
        submitButton.setClickable(false);

        progressBar.setVisibility(View.VISIBLE);
    }


    public final void enableInputs() {
        nameField.setEnabled(true);
        nameField.setClickable(true);
        addressField.setEnabled(true);
        addressField.setClickable(true);
        cityField.setEnabled(true);
        cityField.setClickable(true);
        stateField.setEnabled(true);
        stateField.setClickable(true);
        countryField.setEnabled(true);
        countryField.setClickable(true);
        mobileField.setEnabled(true);
        mobileField.setClickable(true);
        otpField.setEnabled(true);
        otpField.setClickable(true);
        submitButton.setEnabled(true);
        submitButton.setClickable(true);

        progressBar.setVisibility(View.GONE);
    }


    public final void watchForChange(EditText view) {

        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                otpField.setVisibility(View.GONE);
                resendOtpView.setVisibility(View.GONE);
                otpSent = false;
                submitButton.setText("Submit");
                sentOtp = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    public final void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DismissClickListener())
                .show();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_school);

        y().n(true);
        y().o(true);
        y().r("Add school");

        nameField = (EditText) findViewById(R.id.name);
        addressField = (EditText) findViewById(R.id.address);
        cityField = (EditText) findViewById(R.id.city);
        stateField = (EditText) findViewById(R.id.state);
        countryField = (EditText) findViewById(R.id.country);
        mobileField = (EditText) findViewById(R.id.mobile);
        otpField = (EditText) findViewById(R.id.otp);
        emailField = (EditText) findViewById(R.id.email);
        personField = (EditText) findViewById(R.id.person);
        progressBar = (ProgressBar) findViewById(R.id.loader);

        watchForChange(nameField);
        watchForChange(addressField);
        watchForChange(cityField);
        watchForChange(stateField);
        watchForChange(emailField);
        watchForChange(personField);
        watchForChange(mobileField);


        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().toLowerCase().contains("@gmail.com") || s.toString().toLowerCase().contains("@yahoo.com") || s.toString().toLowerCase().contains("@hotmail.com") || s.toString().toLowerCase().contains("@outlook.com")) {
                    String message = n_2.o("You would need a school domain email such as 'yourname@xyzschool.com' to use 'Hello Teacher' app.")
                            .append(System.getProperty("line.separator"))
                            .append(System.getProperty("line.separator"))
                            .append("Are you an admin of your school and ready to provide such emails to all your teachers?")
                            .toString();

                    new AlertDialog.Builder(AddSchool.this)
                            .setTitle("Alert")
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("Yes", null)
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    emailField.setText("");
                                    showAlert("Sorry, please contact your school admin.");
                                }
                            }).show();
                }
            }
        });


        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        resendOtpView = (TextView) findViewById(R.id.resend_otp);
        resendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableInputs();

                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(preferences.getString("smsUrl", ""));
                urlBuilder.append(preferences.getString("password", ""));
                urlBuilder.append("&MobileNo=" + Uri.encode(mobile));
                urlBuilder.append("&OTP=" + sentOtp);

                o_2 requestQueue = k_2.a(AddSchool.this);
                m stringRequest = new j_2(urlBuilder.toString(), new OtpResendCallback(AddSchool.this, requestQueue), new OtpResendErrorCallback(AddSchool.this, requestQueue));

                stringRequest.n = new a1.d(20000);

                requestQueue.a(stringRequest);
            }
        });


        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = n_2.j(emailField);
                mobile = n_2.j(mobileField);
                contactName = n_2.j(personField);
                schoolName = n_2.j(nameField);
                address = n_2.j(addressField);
                city = n_2.j(cityField);
                state = n_2.j(stateField);
                enteredOtp = n_2.j(otpField);

                if (otpSent) {
                    if (enteredOtp.equals(expectedOtp)) {
                        disableInputs();

                        StringBuilder urlBuilder = new StringBuilder();
                        urlBuilder.append(preferences.getString("uploadUrl", ""));

                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("SchoolName", schoolName);
                            jsonObject.put("Address", address + ", " + city + ", " + state);
                            jsonObject.put("officerName", contactName);
                            jsonObject.put("Department", "");
                            jsonObject.put("Mesage", "");
                            jsonObject.put("MobileNo", mobile);
                            jsonObject.put("OfficeNo", "");
                            jsonObject.put("ExtraField", email);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);

                        urlBuilder.append(Uri.encode(jsonArray.toString()));
                        urlBuilder.append("&Passcode=" + preferences.getString("password2", ""));
                        String url = urlBuilder.toString();

                        final o_2 requestQueue = k_2.a(AddSchool.this);
                        m stringRequest = new j_2(url, new p_2.b_2() {
                            @Override
                            public void a(Object response) {
                                if (response.toString().toLowerCase().contains("successfully")) {
                                    FirebaseFirestore firestore = FirebaseFirestore.d();
                                    a0_2 batch = firestore.a();
                                    School school = new School(schoolName, city, state, "India", "", mobile, "",
                                            "", "", "", "inactive", "", "", "", email, "", "");
                                    batch.h(firestore.b("Schools").o(), school);
                                    batch.c().c(new SchoolSaveCallback(AddSchool.this));
                                } else {
                                    enableInputs();
                                    showAlert("Please try again.");
                                }
                            }
                        }, new p_2.a_2() {
                            @Override
                            public void a(r_2 error) {
                                error.printStackTrace();
                                requestQueue.b();

                                enableInputs();
                                showAlert("Please try again.");
                            }
                        });

                        stringRequest.n = new a1.d(30000);

                        requestQueue.a(stringRequest);
                    } else {
                        showAlert("OTP is not valid.");
                    }
                } else {
                    String message;
                    AddSchool addSchool;

                    if (schoolName.equals("")) {
                        addSchool = AddSchool.this;
                        message = "Enter school name";
                    } else if (city.equals("")) {
                        addSchool = AddSchool.this;
                        message = "Enter city";
                    } else if (state.equals("")) {
                        addSchool = AddSchool.this;
                        message = "Enter state";
                    } else if (email.equals("")) {
                        addSchool = AddSchool.this;
                        message = "Enter email ID";
                    } else if (!(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
                        addSchool = AddSchool.this;
                        message = "Invalid email ID";
                    } else if (contactName.equals("")) {
                        addSchool = AddSchool.this;
                        message = "Enter contact person's name";
                    } else if (mobile.equals("")) {
                        addSchool = AddSchool.this;
                        message = "Enter mobile number";
                    } else if (mobile.length() < 10) {
                        addSchool = AddSchool.this;
                        message = "Invalid mobile number";
                    } else {
                        disableInputs();

                        Random rnd = new SecureRandom();
                        int number = rnd.nextInt(9999);
                        expectedOtp = String.format("%04d", number);

                        StringBuilder urlBuilder = new StringBuilder();
                        urlBuilder.append(preferences.getString("smsUrl", ""));
                        urlBuilder.append(preferences.getString("password", ""));
                        urlBuilder.append("&MobileNo=" + Uri.encode(mobile));
                        urlBuilder.append("&OTP=" + expectedOtp);

                        o_2 requestQueue = k_2.a(AddSchool.this);
                        m stringRequest = new j_2(urlBuilder.toString(), new OtpSentCallback(AddSchool.this, requestQueue), new OtpRequestErrorCallback(AddSchool.this, requestQueue));

                        stringRequest.n = new a1.d(20000);

                        requestQueue.a(stringRequest);
                        return;
                    }

                    showSnackbar(addSchool, message);
                }
            }
        });
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }


    @Override
    public final void onStart() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }
}
