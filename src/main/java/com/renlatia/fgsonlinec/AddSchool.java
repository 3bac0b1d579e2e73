/*
 * Registers a new school in two rounds on one submit button. The first press checks the form,
 * makes a four-digit code and asks an SMS endpoint to text it to the given mobile number. The
 * second press compares the typed code with expectedOtp and, on a match, sends the school as a
 * JSON array inside a URL to an upload endpoint. Only a reply containing "successfully" leads to a
 * School document in Firestore's "Schools" collection. The otpSent flag picks the round, and
 * disableInputs and enableInputs bracket each network call.
 */
package com.renlatia.fgsonlinec;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.AppUtils;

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

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.renlatia.fgsonlinec.model.School;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.firestore.WriteBatch;

public class AddSchool extends AppCompatActivity {
    public SharedPreferences preferences;
    public EditText  nameField, addressField, cityField, stateField, countryField, mobileField, emailField, personField, otpField;
    public Button submitButton;
    public ProgressBar progressBar;
    /**
     * The form values are copied from the fields on every submit press. expectedOtp holds the code
     * made in the first round and is what the typed code is checked against. sentOtp is the code
     * the resend link puts in its URL, and the field watchers reset it to an empty string.
     */
    public String sentOtp, address = "", email, mobile, contactName, schoolName, city, state, enteredOtp, expectedOtp;
    /**
     * Chooses between the validate-and-send round and the verify-and-upload round of the submit
     * button. The shown code only ever clears it, in the field watchers.
     */
    public boolean otpSent = false;
    public TextView resendOtpView;

    /**
     * Takes the activity as a parameter, so it needs no instance of its own and any holder of an
     * AddSchool can call it. The standard Snackbar text is hidden and the message is shown through
     * the inflated snackbar_layout view instead.
     */
    public static void showSnackbar(AddSchool addSchool, String message) {
        LayoutInflater li = LayoutInflater.from(addSchool);
        Snackbar snackbar = Snackbar.make(addSchool.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);

        // The cast assumes the Material Snackbar view is a SnackbarLayout. It is then used as the
        // container for the custom view.
        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();

        // A 15-pixel top margin and no padding let the custom view fill the bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 15, 0, 0);
        snackbarView.setLayoutParams(layoutParams);
        snackbarView.setPadding(0, 0, 0, 0);

        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE keeps the space of the default text, while the message itself
        // is shown by the inflated view added below.
        textView.setVisibility(View.INVISIBLE);

        View snackView = li.inflate(R.layout.snackbar_layout, null);
        TextView tv = snackView.findViewById(R.id.text);
        tv.setText(message);

        snackbarView.addView(snackView);

        snackbar.show();
    }


    /**
     * Locks the listed fields and the submit button and shows the loader while a request runs.
     * enableInputs undoes exactly these steps, so a field added to one must be added to the other.
     */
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


    /**
     * Any edit to a watched field drops the form back to the first round. The OTP field and resend
     * link are hidden, otpSent is cleared and the button reads Submit again. The next press
     * therefore validates the new values and makes a new code before any upload.
     */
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


    /**
     * setCancelable(false) means only the Ok button, through DismissClickListener, closes this
     * dialog.
     */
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

        // Assumes the theme provides an action bar, since getSupportActionBar returns null
        // otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Add school");

        nameField = findViewById(R.id.name);
        addressField = findViewById(R.id.address);
        cityField = findViewById(R.id.city);
        stateField = findViewById(R.id.state);
        countryField = findViewById(R.id.country);
        mobileField = findViewById(R.id.mobile);
        otpField = findViewById(R.id.otp);
        emailField = findViewById(R.id.email);
        personField = findViewById(R.id.person);
        progressBar = findViewById(R.id.loader);

        // Each of these fields resets the OTP round when it changes. The country and OTP fields
        // are not watched.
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
                    String message = new StringBuilder("You would need a school domain email such as 'yourname@xyzschool.com' to use 'Hello Teacher' app.")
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
                                    // Clearing the text fires both email watchers again. The empty
                                    // text matches none of the domains, so no second dialog opens.
                                    emailField.setText("");
                                    showAlert("Sorry, please contact your school admin.");
                                }
                            }).show();
                }
            }
        });


        // Supplies the smsUrl, password, uploadUrl and password2 values that the request URLs are
        // built from. A missing key is read as an empty string.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        resendOtpView = findViewById(R.id.resend_otp);
        // The resend link builds the same SMS URL as the first round, but with sentOtp as the
        // code. The callbacks receive this activity and the new queue.
        resendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableInputs();

                StringBuilder urlBuilder = new StringBuilder();
                // The stored smsUrl is followed directly by the stored password value, with
                // nothing between them. The URL-encoded mobile number and the code follow as query
                // parameters.
                urlBuilder.append(preferences.getString("smsUrl", ""));
                urlBuilder.append(preferences.getString("password", ""));
                urlBuilder.append("&MobileNo=" + Uri.encode(mobile));
                urlBuilder.append("&OTP=" + sentOtp);

                RequestQueue requestQueue = Volley.newRequestQueue(AddSchool.this);
                Request<String> stringRequest = new StringRequest(urlBuilder.toString(), new OtpResendCallback(AddSchool.this, requestQueue), new OtpResendErrorCallback(AddSchool.this, requestQueue));

                // Uses a 20-second timeout with Volley's default retry count and backoff
                // multiplier.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                requestQueue.add(stringRequest);
            }
        });


        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every press re-reads all the fields, so both rounds work on the current text.
                email = AppUtils.textOf(emailField);
                mobile = AppUtils.textOf(mobileField);
                contactName = AppUtils.textOf(personField);
                schoolName = AppUtils.textOf(nameField);
                address = AppUtils.textOf(addressField);
                city = AppUtils.textOf(cityField);
                state = AppUtils.textOf(stateField);
                enteredOtp = AppUtils.textOf(otpField);

                if (otpSent) {
                    // The comparison is an exact string match, so leading zeros count: "0042"
                    // matches an expected "0042", but "42" does not.
                    if (enteredOtp.equals(expectedOtp)) {
                        disableInputs();

                        StringBuilder urlBuilder = new StringBuilder();
                        // The upload URL is uploadUrl, then the encoded JSON array, then a
                        // Passcode parameter taken from password2.
                        urlBuilder.append(preferences.getString("uploadUrl", ""));

                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The keys are sent exactly as written. Address, city and state are
                            // joined into one Address value, e.g. "12 Main Rd, Springfield, Ohio",
                            // and the email goes in ExtraField.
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

                        // Uri.encode percent-escapes the JSON, so its brackets, quotes and commas
                        // survive inside the query string.
                        urlBuilder.append(Uri.encode(jsonArray.toString()));
                        urlBuilder.append("&Passcode=" + preferences.getString("password2", ""));
                        String url = urlBuilder.toString();

                        final RequestQueue requestQueue = Volley.newRequestQueue(AddSchool.this);
                        // Without a method argument this StringRequest is a GET, so all the data
                        // travels in the URL.
                        Request<String> stringRequest = new StringRequest(url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Success is judged only by the reply containing "successfully" in
                                // any letter case. Any other reply unlocks the form for another
                                // try.
                                if (response.toLowerCase().contains("successfully")) {
                                    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                                    WriteBatch batch = firestore.batch();
                                    // Built from the school name, city, state, the country field's
                                    // text, mobile and email. The remaining arguments are
                                    // "inactive" and empty strings.
                                    School school = new School(schoolName, city, state, AppUtils.textOf(countryField), "", mobile, "",
                                            "", "", "", "inactive", "", "", "", email, "", "");
                                    batch.set(firestore.collection("Schools").document(), school);
                                    // The form stays disabled here; SchoolSaveCallback handles the
                                    // result of the commit.
                                    batch.commit().addOnCompleteListener(new SchoolSaveCallback(AddSchool.this));
                                } else {
                                    enableInputs();
                                    showAlert("Please try again.");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                // Stops this press's queue before the form is unlocked again.
                                requestQueue.stop();

                                enableInputs();
                                showAlert("Please try again.");
                            }
                        });

                        // The upload gets a 30-second timeout, longer than the 20 seconds used for
                        // the SMS requests.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        requestQueue.add(stringRequest);
                    } else {
                        // A wrong code leaves otpSent set, so the user can retype it without a new
                        // SMS.
                        showAlert("OTP is not valid.");
                    }
                } else {
                    String message;

                    // First round: the checks run in this order, and the first one that fails
                    // supplies the snackbar message.
                    if (schoolName.equals("")) {
                        message = "Enter school name";
                    } else if (city.equals("")) {
                        message = "Enter city";
                    } else if (state.equals("")) {
                        message = "Enter state";
                    } else if (email.equals("")) {
                        message = "Enter email ID";
                    } else if (!(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
                        message = "Invalid email ID";
                    } else if (contactName.equals("")) {
                        message = "Enter contact person's name";
                    } else if (mobile.equals("")) {
                        message = "Enter mobile number";
                    } else if (mobile.length() < 10) {
                        message = "Invalid mobile number";
                    } else {
                        disableInputs();

                        Random rnd = new SecureRandom();
                        // nextInt(9999) yields 0 to 9998, and %04d pads it to four digits, e.g. 7
                        // becomes "0007".
                        int number = rnd.nextInt(9999);
                        expectedOtp = String.format("%04d", number);

                        StringBuilder urlBuilder = new StringBuilder();
                        urlBuilder.append(preferences.getString("smsUrl", ""));
                        urlBuilder.append(preferences.getString("password", ""));
                        urlBuilder.append("&MobileNo=" + Uri.encode(mobile));
                        // The same code goes into the SMS URL and stays in expectedOtp for the
                        // second round.
                        urlBuilder.append("&OTP=" + expectedOtp);

                        RequestQueue requestQueue = Volley.newRequestQueue(AddSchool.this);
                        Request<String> stringRequest = new StringRequest(urlBuilder.toString(), new OtpSentCallback(AddSchool.this, requestQueue), new OtpRequestErrorCallback(AddSchool.this, requestQueue));

                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        requestQueue.add(stringRequest);
                        // Returning here skips the snackbar, and the OTP callbacks take over.
                        return;
                    }

                    showSnackbar(AddSchool.this, message);
                }
            }
        });
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the activity. Every item is reported as handled, because true is returned in
        // all cases.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }


    @Override
    public final void onStart() {
        // Requests a fade transition each time the activity starts.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }
}
