/*
 * Teacher account setup screen that collects a name, mobile number and school, working in two
 * stages chosen by otpSent. With otpSent false, Submit validates the fields and title-cases the
 * name. It then asks for confirmation and queries Students by mobile number, handing the result to
 * StaffMobileCheckCallback. With otpSent true, Submit compares the typed OTP with expectedOtp and,
 * if a school is set, loads DefaultGroup/default1 through TeacherDefaultGroupLoader. The school
 * comes from ChooseSchool through the shared AppState singleton and is picked up in onResume;
 * disableForm locks the inputs while a request runs and enableForm reverses it.
 */
package com.renlatia.fgsonlinec;

import util.AppUtils;

import com.google.android.gms.tasks.TaskExecutors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.auth.AccessChecker;
import app.auth.AppState;
import app.auth.StaffMobileCheckCallback;
import app.auth.TeacherDefaultGroupLoader;
import app.auth.TeacherFailureCallback;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.appcompat.app.AppCompatActivity;

public class TeacherLogin2 extends AppCompatActivity {

    public ProgressBar progressBar;
    public Button submitButton;
    public TextView schoolLogo;
    public EditText nameField, mobileField, schoolField, otpField;

    /**
     * schoolId stays empty until a school is taken from AppState; expectedOtp is the value a typed
     * OTP must equal.
     */
    public String name, mobile, school, schoolId, enteredOtp, expectedOtp;
    /**
     * Selects which submit stage runs; any edit to the mobile number resets it to false.
     */
    public boolean otpSent;

    public AccessChecker accessChecker;
    /**
     * The shared AppState.INSTANCE, whose schoolSelected flag and selectedSchool array carry the
     * school choice into onResume.
     */
    public AppState appState;

    public SharedPreferences prefs;

    /**
     * school and schoolId start empty so the emptiness and length checks in the submit handler
     * hold before any school is chosen.
     */
    public TeacherLogin2() {
        school = "";
        schoolId = "";
        otpSent = false;
        accessChecker = new AccessChecker();
        appState = AppState.INSTANCE;
    }

    /**
     * Shows the message in a custom snackbar: the stock text view is made invisible and
     * snackbar_layout is added inside, carrying the message in its own text view; the margin of 15
     * is in pixels.
     */
    public static void showSnackbar(TeacherLogin2 teacherLogin2, String message) {
        LayoutInflater layoutInflater = LayoutInflater.from(teacherLogin2);

        Snackbar snackbar = Snackbar.make(teacherLogin2.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        parentParams.setMargins(0, 15, 0, 0);
        snackbarLayout.setLayoutParams(parentParams);
        snackbarLayout.setPadding(0, 0, 0, 0);

        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE keeps the stock text's space in the snackbar layout.
        textView.setVisibility(View.INVISIBLE);

        View snackbarView = layoutInflater.inflate(R.layout.snackbar_layout, null);
        TextView label = snackbarView.findViewById(R.id.text);
        label.setText(message);
        snackbarLayout.addView(snackbarView);

        snackbar.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_login2);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Clears any school choice left in the shared AppState, so onResume applies only one made
        // after this screen opened.
        appState.schoolSelected = false;

        getSupportActionBar().hide();

        progressBar = findViewById(R.id.loader);

        TextView email = findViewById(R.id.tv5);
        // Shows the email passed in the launching intent's emailSaved extra.
        email.setText(getIntent().getStringExtra("emailSaved"));

        schoolLogo = findViewById(R.id.school_logo);
        schoolLogo.setText("HELLO TEACHER");

        nameField = findViewById(R.id.name);
        mobileField = findViewById(R.id.mobile);
        schoolField = findViewById(R.id.school);
        otpField = findViewById(R.id.otp);

        // Any change to the mobile number returns the form to the first stage: OTP field hidden,
        // otpSent false, button text back to Submit. submitButton is assigned further down, before
        // any user edit can fire this.
        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                otpField.setVisibility(View.GONE);
                otpSent = false;
                submitButton.setText("Submit");
            }

            @Override
            public void afterTextChanged(Editable el) {

            }
        });

        // Opens ChooseSchool; the choice comes back through AppState in onResume, not as an
        // activity result.
        schoolField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(TeacherLogin2.this, ChooseSchool.class);
                startActivity(i);
            }
        });

        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // msg stays empty only on paths that return early; every other path sets it before
                // the snackbar at the end.
                String msg = "";
                name = AppUtils.textOf(nameField);
                mobile = AppUtils.textOf(mobileField);
                school = AppUtils.textOf(schoolField);
                enteredOtp = AppUtils.textOf(otpField);

                if (otpSent) {
                        // Exact string comparison; a wrong or empty code stops here with an alert
                        // and leaves otpSent unchanged.
                        if (!(enteredOtp.equals(expectedOtp))) {
                            showAlert("OTP is not valid.");
                            return;
                        } else {
                            if (!schoolId.equals("")) {

                                disableForm();

                                 // Success is delivered on the main thread to
                                 // TeacherDefaultGroupLoader and failure to
                                 // TeacherFailureCallback, both given this activity.
                                 FirebaseFirestore.getInstance().collection("DefaultGroup").document("default1").get()
                                        .addOnSuccessListener(TaskExecutors.MAIN_THREAD, new TeacherDefaultGroupLoader(TeacherLogin2.this))
                                        .addOnFailureListener(new TeacherFailureCallback(TeacherLogin2.this));
                                return;
                            }
                            else msg = "Choose your school";
                        }

                } else {

                    if (name.equals("")) msg = "Enter your name";
                    else {
                        // Title-cases the name: a letter that starts the string or follows a
                        // non-letter is uppercased and other letters stay as typed, so "mary-ann
                        // o'neil" becomes "Mary-Ann O'Neil" and "jOHN" becomes "JOHN".
                        char[] array = name.toCharArray();
                        boolean capitalize = true;
                        for (int i = 0; i < array.length; i++) {
                            if (Character.isLetter(array[i])) {
                                if (capitalize) {
                                    array[i] = Character.toUpperCase(array[i]);
                                    capitalize = false;
                                }
                            } else {
                                capitalize = true;
                            }
                        }
                        name = String.valueOf(array);
                        nameField.setText(name);

                        // Checks run in order and the first failure wins: empty mobile, fewer than
                        // 10 characters, then a schoolId shorter than 6; a 9-digit number gets
                        // "Enter a valid mobile number" even with no school chosen.
                        if (mobile.equals("")) msg = "Enter your mobile number";
                        else if (mobile.length() < 10) msg = "Enter a valid mobile number";
                        else if (schoolId.length() < 6) msg = "Choose your school";
                        else if (schoolId.length() >= 6) {
                            // Hides the keyboard before the confirmation dialog; skipped when no
                            // view has focus.
                            if (getCurrentFocus() != null) {
                                InputMethodManager inputManager = (InputMethodManager)
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                        0);
                            }


                            new AlertDialog.Builder(TeacherLogin2.this)
                                    .setMessage("Complete account creation?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface,
                                                            int i) {
                                            dialogInterface.dismiss();

                                            // Connectivity is checked only after the user
                                            // confirms; without it requestAccess is called and the
                                            // form stays enabled.
                                            if (accessChecker.isConnected(TeacherLogin2.this)) {
                                                disableForm();

                                                // Looks for Students documents with the same
                                                // mobileNo and hands the query result to
                                                // StaffMobileCheckCallback with this activity.
                                                FirebaseFirestore.getInstance()
                                                        .collection("Students")
                                                        .whereEqualTo("mobileNo", mobile)
                                                        .get()
                                                        .addOnCompleteListener(new StaffMobileCheckCallback(TeacherLogin2.this));

                                            }
                                            else {
                                                accessChecker.requestAccess(TeacherLogin2.this, true);
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel", null)
                                    .show();
                            // Returns so the empty msg is not shown as a snackbar while the dialog
                            // is up.
                            return;
                        }
                    }
                }
                // Reached with a validation message, or with "Choose your school" when the OTP
                // matched but no schoolId is set.
                showSnackbar(TeacherLogin2.this, msg);
            }
        });

    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs whenever the screen returns, including after ChooseSchool: a pending selection
        // first resets the school fields, then fills them from selectedSchool, where index 0 is
        // the name and 1 the id, and clears the flag so the choice is applied once.
        if (appState.schoolSelected) {
            schoolId = "";
            school = "";
            schoolLogo.setText("HELLO TEACHER");
            schoolField.setText(school);
        }

        String[] selSchool = appState.selectedSchool;
        if(appState.schoolSelected) {
            school = selSchool[0];
            schoolField.setText(school);
            schoolLogo.setText(school);
            schoolId = selSchool[1];
            appState.schoolSelected = false;
        }
    }

    /**
     * Locks every input and the button and shows the loader while a Firestore request is in
     * flight.
     */
    public final void disableForm(){
        nameField.setEnabled(false);
        nameField.setClickable(false);
        mobileField.setEnabled(false);
        mobileField.setClickable(false);
        schoolField.setEnabled(false);
        schoolField.setClickable(false);
        otpField.setEnabled(false);
        otpField.setClickable(false);
        submitButton.setEnabled(false);
        submitButton.setClickable(false);

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Exact reverse of disableForm, field by field, and hides the loader.
     */
    public final void enableForm(){
        nameField.setEnabled(true);
        nameField.setClickable(true);
        mobileField.setEnabled(true);
        mobileField.setClickable(true);
        schoolField.setEnabled(true);
        schoolField.setClickable(true);
        otpField.setEnabled(true);
        otpField.setClickable(true);
        submitButton.setEnabled(true);
        submitButton.setClickable(true);

        progressBar.setVisibility(View.GONE);
    }

    public final void showAlert(String message) {
        // Blocking message whose only button just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DismissOnClickListener())
                .show();
    }

    @Override
    public final void onStart() {
        // Requests fade-in and fade-out animations for the pending activity transition.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        super.onStart();
    }

}
