/*
 * Runs one screen that both signs users in and creates accounts, against the Firestore collections
 * "Students" and "Staff". The fields shown depend on two separate choices: loginMode, set by the
 * mobile, email and school tabs, and mobileMode, set true by the teacher tab (sign-in path) and
 * false by the student tab (account-creation path). The submit handler copies every input into the
 * String fields, validates them for the current pair of choices, then hands off to Firestore
 * queries, Firebase Auth or callback classes built with this activity. Asynchronous steps are
 * bracketed by disableInputs and enableInputs, so every completion path must unlock the form or
 * finish the activity. A successful login writes session values to default SharedPreferences and
 * opens HomeStudent.
 */
package com.renlatia.fgsonlinec;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.auth.AccessChecker;
import app.auth.AccountCheckCallback;
import app.auth.AppState;
import app.auth.ClearErrorWatcher;
import app.auth.DismissDialogListener;
import app.auth.EmailCheckClickListener;
import app.auth.LoginEmailCheckCallback;
import app.auth.LoginFailureCallback;
import app.auth.LoginFailureListener;
import app.auth.LoginMobileCheckCallback;
import app.auth.PasswordLoginListener;
import app.auth.StudentDefaultGroupLoader;
import app.auth.UserTypeCheckCallback;

import com.renlatia.fgsonlinec.student.HomeStudent;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Form state is kept in public fields, and the app.auth callbacks are built with this activity
 * instance rather than with copies of its values.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * loginMode value for the mobile tab and the starting mode. It also sends OTP logins and
     * student registrations to the Students collection.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Shows a long Snackbar on the content root. Its stock text is hidden and an inflated
     * snackbar_layout showing the message is added in its place. The method is static so any
     * LoginActivity can be passed in.
     */
    public static void showSnackbar(LoginActivity activity, String errorMessage) {

        LayoutInflater inflater = LayoutInflater.from(activity);

        Snackbar snackbar = Snackbar.make(
                activity.findViewById(android.R.id.content),
                errorMessage
                , Snackbar.LENGTH_LONG
        );


        // The layout params are replaced to make the bar full width with a 15 pixel top margin.
        // The padding is zeroed so the custom view fills the bar edge to edge.
        Snackbar.SnackbarLayout snackbarLayoutView = (Snackbar.SnackbarLayout) snackbar.getView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 15, 0, 0);
        snackbarLayoutView.setLayoutParams(params);

        snackbarLayoutView.setPadding(0, 0, 0, 0);
        TextView textView = snackbarLayoutView.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE hides the stock copy of the message while it still takes up
        // its space in the layout.
        textView.setVisibility(View.INVISIBLE);


        // Inflated with a null parent, so the root layout params from the XML are ignored. The
        // view is then added straight into the Snackbar layout.
        View customSnackbarView = inflater.inflate(R.layout.snackbar_layout, null);
        TextView textViewInLayout = customSnackbarView.findViewById(R.id.text);
        textViewInLayout.setText(errorMessage);
        snackbarLayoutView.addView(customSnackbarView);

        snackbar.show();
    }


    // 0 = mobile tab, 1 = email tab, 2 = school tab
    public int loginMode = DEFAULT_MODE;

    /**
     * Set only by onResume from a school picked in ChooseSchool. It stays empty until then, which
     * fails the length-at-least-6 check in both registration paths.
     */
    public String schoolId = "";

    /**
     * Tracks whether the password field shows plain text. Only the end-icon tap on the email tab
     * toggles it.
     */
    public boolean passwordVisible = false;

    public EditText nameInput, emailInput, mobileInput, passwordInput;
    public EditText confirmPasswordInput;
    public EditText otpInput;
    public EditText classInput;
    public EditText schoolInput;
    public TextView emailInstructions;
    public TextView headerText;
    public TextView forgotPasswordLink;
    public TextView addSchoolLink;
    /**
     * Set true once the SMS request reports that the code was sent. While it is true, submit
     * compares the typed code with generatedOtp instead of validating the form. Tab switches and
     * edits to name, email, mobile or class clear it.
     */
    public boolean otpVerified = false;
    public TextView teacherTab, studentTab, mobileLoginTab, emailLoginTab, schoolLoginTab;
    public Button submitButton;
    /**
     * Gives the connectivity check run before network calls, and reports a missing connection
     * through showNetworkError.
     */
    public AccessChecker accessChecker = new AccessChecker();
    public ProgressBar loader;
    public SharedPreferences preferences;
    /**
     * Copies of the inputs taken at each submit: trimmed, with email also lowercased. The queries
     * in this file read these copies, so text typed after a submit is only used on the next
     * submit.
     */
    public String name, email, mobile, password, confirmPassword, otp, generatedOtp, classValue;
    /**
     * True after the teacher tab (sign-in path) and false after the student tab (creation path).
     * It starts true, so the screen opens on the sign-in path.
     */
    public boolean mobileMode = true;

    /**
     * Makes a four-digit code and sends it through the SMS URL held in preferences. On a reply
     * containing "Success" it shows the OTP field and sets otpVerified, so the next submit checks
     * the code.
     */
    public final void sendOtp() {
        // nextInt(9999) gives 0 to 9998, and %04d left-pads with zeros. For example 42 becomes
        // "0042", so the code is always four characters, like the trimmed text compared on submit.
        int rand = new SecureRandom().nextInt(9999);
        generatedOtp = String.format("%04d", rand);
        // The URL joins the stored smsUrl prefix, the stored password value, and MobileNo and OTP
        // parameters. mobile must already hold the number read by the last submit.
        String myurl = preferences.getString("smsUrl", "") + preferences.getString("password", "") + "&MobileNo=" + mobile + "&OTP=" + generatedOtp;

        // A new queue is made for each send, and both callbacks stop it after the single response.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request<String> stringRequest = new StringRequest(myurl, new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                requestQueue.stop();
                // Success is decided by a substring match on the response body, so any reply whose
                // text contains "Success" counts.
                if (response.contains("Success")) {
                    enableInputs();
                    showMessage("An OTP has been sent to the entered mobile number.");
                    otpVerified = true;
                    // Showing the OTP field lets the user type the code. The next submit goes to
                    // the otpVerified branch.
                    otpInput.setVisibility(View.VISIBLE);

                } else {
                    enableInputs();
                    showMessage("Please try again.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // Timeouts and network failures arrive here once the retries run out. The form is
                // unlocked so the user can submit again.
                error.printStackTrace();
                requestQueue.stop();
                showMessage("Please try again.");
                enableInputs();
            }
        });
        // Allows 20 seconds per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // ChooseSchool returns its pick through the AppState singleton. Index 0 is shown in the
        // school field and index 1 becomes schoolId, which registration then checks.
        if (AppState.INSTANCE.schoolSelected) {
            String[] selectedSchool = AppState.INSTANCE.selectedSchool;
            String name = selectedSchool[0];
            schoolInput.setText(name);
            headerText.setText("HELLO TEACHER");
            schoolId = selectedSchool[1];
            // Clearing the flag makes each pick apply once, so later resumes from other screens
            // leave the field alone.
            AppState.INSTANCE.schoolSelected = false;
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty treats null and "" alike, so both return false before the platform
        // email pattern runs.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Locks every input and the submit button and shows the loader while a request runs. Every
     * path started after this must end in enableInputs or finish, or the form stays locked.
     */
    public final void disableInputs() {
        nameInput.setEnabled(false);
        nameInput.setClickable(false);

        emailInput.setEnabled(false);
        emailInput.setClickable(false);

        mobileInput.setEnabled(false);
        mobileInput.setClickable(false);

        passwordInput.setEnabled(false);
        passwordInput.setClickable(false);

        confirmPasswordInput.setEnabled(false);
        confirmPasswordInput.setClickable(false);

        schoolInput.setEnabled(false);
        schoolInput.setClickable(false);

        otpInput.setEnabled(false);
        otpInput.setClickable(false);

        classInput.setEnabled(false);
        classInput.setClickable(false);

        submitButton.setEnabled(false);
        submitButton.setClickable(false);

        loader.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses disableInputs field by field and hides the loader with GONE, so the loader no
     * longer takes up space.
     */
    public final void enableInputs() {
        nameInput.setEnabled(true);
        nameInput.setClickable(true);

        emailInput.setEnabled(true);
        emailInput.setClickable(true);

        mobileInput.setEnabled(true);
        mobileInput.setClickable(true);

        passwordInput.setEnabled(true);
        passwordInput.setClickable(true);

        confirmPasswordInput.setEnabled(true);
        confirmPasswordInput.setClickable(true);

        schoolInput.setEnabled(true);
        schoolInput.setClickable(true);

        otpInput.setEnabled(true);
        otpInput.setClickable(true);

        classInput.setEnabled(true);
        classInput.setClickable(true);

        submitButton.setEnabled(true);
        submitButton.setClickable(true);

        loader.setVisibility(View.GONE);
    }

    /**
     * Checks a mobile number in two steps. If no document in collectionPath has this mobileNo, the
     * number is looked up in Teachers with LoginMobileCheckCallback. An existing match or a failed
     * query shows a message and unlocks the form. This method does not call disableInputs itself.
     */
    public final void checkAccountExists(String collectionPath) {

        FirebaseFirestore.getInstance().collection(collectionPath).whereEqualTo("mobileNo", mobile).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public final void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().isEmpty()) {
                        // The second lookup always uses the Teachers collection, whatever
                        // collectionPath was. Its callback gets this activity.
                        FirebaseFirestore.getInstance().collection("Teachers").whereEqualTo("mobileNo", mobile).get().addOnCompleteListener(new LoginMobileCheckCallback(LoginActivity.this));
                    } else {
                        showMessage("Account already exists for this mobile number. Use it to login.");
                        enableInputs();
                    }
                } else {
                    showMessage("An error occured. Please try again.");
                    enableInputs();
                }
            }
        });
    }

    /**
     * Locks the form, then queries collectionPath for the submitted mobile number.
     * UserTypeCheckCallback receives the result with the collection name.
     */
    public final void registerUser(String collectionPath) {
        disableInputs();
        FirebaseFirestore.getInstance().collection(collectionPath).whereEqualTo("mobileNo", mobile).get().addOnCompleteListener(new UserTypeCheckCallback(this, collectionPath));
    }

    /**
     * Uppercases the first letter of each run of letters and leaves every other character as it
     * is. Any non-letter, digits included, starts a new word. Example: "aBC 9th-grade" becomes
     * "ABC 9Th-Grade".
     */
    public final String capitalizeWords(String text) {
        char[] charArray = text.toCharArray();
        boolean nextCharacterInCapsRequired = true;
        for (int index = 0; index < charArray.length; index++) {
            if (Character.isLetter(charArray[index])) {
                if (nextCharacterInCapsRequired) {
                    charArray[index] = Character.toUpperCase(charArray[index]);
                    nextCharacterInCapsRequired = false;
                }
            } else {
                nextCharacterInCapsRequired = true;
            }
        }
        return String.valueOf(charArray);
    }

    public final void hideKeyboard() {
        // Nothing is done when no view has focus, which also avoids asking a null view for its
        // window token.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public final void showNetworkError() {
        // The call passes this activity and true to AccessChecker, which decides how the missing
        // connection is reported.
        accessChecker.requestAccess(this, true);
    }

    /**
     * Looks up the submitted mobile number in collectionPath, then branches on mobileMode. On the
     * creation path an empty result goes on to account setup; on the sign-in path it reports a
     * missing account. A non-empty result on either path logs in or offers to take over the other
     * device's session.
     */
    public final void loginUser(String collectionPath) {
        disableInputs();
        FirebaseFirestore.getInstance().collection(collectionPath).whereEqualTo("mobileNo", mobile).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public final void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // Read once here, because both paths below branch on whether any document
                    // matched.
                    boolean empty = task.getResult().isEmpty();
                    if (!mobileMode) {

                        if (empty) {
                            disableInputs();

                            // Reads the fixed document DefaultGroup/default1 for the new account's
                            // setup.
                            Task<DocumentSnapshot> groupTask = FirebaseFirestore.getInstance().collection("DefaultGroup").document("default1").get();

                            // The loader gets the label "Staff" for the Staff collection and
                            // "Student" for any other, plus the collection name itself.
                            StudentDefaultGroupLoader studentDefaultGroupLoader = new StudentDefaultGroupLoader(LoginActivity.this, (collectionPath.equals("Staff") ? "Staff" : "Student"), collectionPath);

                            // The success callback is sent to the main thread through
                            // TaskExecutors.MAIN_THREAD. A failed read goes to
                            // LoginFailureCallback.
                            groupTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, studentDefaultGroupLoader);

                            groupTask.addOnFailureListener(new LoginFailureCallback(LoginActivity.this));
                            // Returns so the shared enableInputs at the end is skipped. The form
                            // stays locked until one of the callbacks above acts.
                            return;
                        } else {
                            // Each matching document is handled on its own. The loggedInCode saved
                            // in this device's preferences decides between a direct login and the
                            // takeover prompt.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // A document belongs to this device when its loggedInCode equals
                                // the one in preferences. A missing preference compares as "".
                                if (document.getString("loggedInCode").equals(preferences.getString("loggedInCode", ""))) {

                                    String member;
                                    // Preferences store member as "staff" for the Staff collection
                                    // and "student" for any other.
                                    if (collectionPath.equals("Staff")) {
                                        member = "staff";
                                    } else {
                                        member = "student";
                                    }

                                    // Only status "active" logs in. Any other value keeps the user
                                    // on this screen with a suspension message.
                                    if (document.getString("status").equals("active")) {
                                        // Each of these apply calls queues its own asynchronous
                                        // write to the same preferences file. Together they record
                                        // the session, with loggedIn set to "yes", before
                                        // HomeStudent opens.
                                        preferences.edit().putString("emailSaved", document.getString("email")).apply();
                                        preferences.edit().putString("member", member).apply();
                                        preferences.edit().putString("mobileNo", document.getString("mobileNo")).apply();
                                        preferences.edit().putString("loggedIn", "yes").apply();
                                        preferences.edit().putString("userId", document.getId()).apply();
                                        preferences.edit().putString("schoolId", document.getString("schoolId")).apply();
                                        preferences.edit().putString("userName", document.getString("name")).apply();
                                        // finish takes this screen off the back stack, so Back
                                        // from HomeStudent does not come back here.
                                        Intent intent = new Intent(LoginActivity.this, HomeStudent.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        showMessage("Your account has been temporarily suspended.");
                                        enableInputs();
                                    }
                                } else {
                                    // The form is unlocked before the prompt, so Cancel leaves a
                                    // usable screen. Continue locks it again.
                                    enableInputs();
                                    // The dialog cannot be cancelled, so the user must pick
                                    // Continue or Cancel. Continue writes this device's code into
                                    // the document's loggedInCode, so from then on this device is
                                    // the one that matches.
                                    new AlertDialog.Builder(LoginActivity.this).setTitle("Caution").setMessage("You are currently logged in to another device." + System.getProperty("line.separator") + System.getProperty("line.separator") + "If you continue, you will be logged out of another device.").setCancelable(false).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            disableInputs();
                                            // Once the update succeeds, this runs the same status
                                            // check and preference writes as a direct login, using
                                            // the document read before the update.
                                            FirebaseFirestore.getInstance().collection(collectionPath).document(document.getId()).update("loggedInCode", preferences.getString("loggedInCode", "")).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public final void onSuccess(Void unused) {
                                                    String member;
                                                    if (collectionPath.equals("Staff")) {
                                                        member = "staff";
                                                    } else {
                                                        member = "student";
                                                    }

                                                    // status comes from the snapshot taken by the first
                                                    // query; it is not read again after the update.
                                                    if (document.getString("status").equals("active")) {
                                                        preferences.edit().putString("emailSaved", document.getString("email")).apply();
                                                        preferences.edit().putString("member", member).apply();
                                                        preferences.edit().putString("mobileNo", document.getString("mobileNo")).apply();
                                                        preferences.edit().putString("loggedIn", "yes").apply();
                                                        preferences.edit().putString("userId", document.getId()).apply();
                                                        preferences.edit().putString("schoolId", document.getString("schoolId")).apply();
                                                        preferences.edit().putString("userName", document.getString("name")).apply();
                                                        Intent intent = new Intent(LoginActivity.this, HomeStudent.class);
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        showMessage("Your account has been temporarily suspended.");
                                                        enableInputs();
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public final void onFailure(Exception e) {
                                                    // A failed update leaves loggedInCode as it was, so
                                                    // the other device still matches, and the user can
                                                    // try again.
                                                    showMessage("Please try again.");
                                                    enableInputs();
                                                }
                                            });
                                        }
                                    }).setNegativeButton("Cancel", new CancelDialogDismissListener()).show();
                                }
                            }
                            // Skips the shared enableInputs. Each branch above has already
                            // unlocked the form, shown a dialog, or finished the activity.
                            return;
                        }
                    } else {
                        // On the sign-in path, an existing document leads to the same device
                        // check, preference writes and takeover prompt as on the creation path.
                        if (!empty) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                if (document.getString("loggedInCode").equals(preferences.getString("loggedInCode", ""))) {
                                    String member;
                                    if (collectionPath.equals("Staff")) {
                                        member = "staff";
                                    } else {
                                        member = "student";
                                    }

                                    if (document.getString("status").equals("active")) {
                                        preferences.edit().putString("emailSaved", document.getString("email")).apply();
                                        preferences.edit().putString("member", member).apply();
                                        preferences.edit().putString("mobileNo", document.getString("mobileNo")).apply();
                                        preferences.edit().putString("loggedIn", "yes").apply();
                                        preferences.edit().putString("userId", document.getId()).apply();
                                        preferences.edit().putString("schoolId", document.getString("schoolId")).apply();
                                        preferences.edit().putString("userName", document.getString("name")).apply();
                                        Intent intent = new Intent(LoginActivity.this, HomeStudent.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        showMessage("Your account has been temporarily suspended.");
                                        enableInputs();
                                    }
                                } else {
                                    // As on the creation path, the form is unlocked before the
                                    // takeover prompt so Cancel leaves it usable.
                                    enableInputs();
                                    new AlertDialog.Builder(LoginActivity.this).setTitle("Caution").setMessage("You are currently logged in to another device." + System.getProperty("line.separator") + System.getProperty("line.separator") + "If you continue, you will be logged out of another device.").setCancelable(false).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            disableInputs();
                                            // Same takeover: this device's code overwrites the
                                            // stored one, then status decides between HomeStudent
                                            // and the suspension message.
                                            FirebaseFirestore.getInstance().collection(collectionPath).document(document.getId()).update("loggedInCode", preferences.getString("loggedInCode", "")).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public final void onSuccess(Void unused) {

                                                    String member;
                                                    if (collectionPath.equals("Staff")) {
                                                        member = "staff";
                                                    } else {
                                                        member = "student";
                                                    }

                                                    if (document.getString("status").equals("active")) {
                                                        preferences.edit().putString("emailSaved", document.getString("email")).apply();
                                                        preferences.edit().putString("member", member).apply();
                                                        preferences.edit().putString("mobileNo", document.getString("mobileNo")).apply();
                                                        preferences.edit().putString("loggedIn", "yes").apply();
                                                        preferences.edit().putString("userId", document.getId()).apply();
                                                        preferences.edit().putString("schoolId", document.getString("schoolId")).apply();
                                                        preferences.edit().putString("userName", document.getString("name")).apply();
                                                        Intent intent = new Intent(LoginActivity.this, HomeStudent.class);
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        showMessage("Your account has been temporarily suspended.");
                                                        enableInputs();
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public final void onFailure(Exception e) {
                                                    showMessage("Please try again.");
                                                    enableInputs();
                                                }
                                            });
                                        }
                                    }).setNegativeButton("Cancel", new CancelDismissListener()).show();
                                }
                            }
                            // Skips the shared unlock for the same reason: every branch in the
                            // loop has already settled the form state.
                            return;
                        } else {
                            // No document on the sign-in path means no account for this number.
                            // Control then reaches the shared enableInputs.
                            showMessage("Account does not exist for the entered mobile number.");
                        }
                    }
                } else {
                    // A failed query on either path shows a retry message and also falls through
                    // to the shared unlock.
                    showMessage("Please try again.");
                }
                // Only the two message branches reach this line; every other path returned
                // earlier.
                enableInputs();
            }
        });
    }

    public final void showMessage(String message) {
        // All status and error dialogs go through here. setCancelable(false) means only the Ok
        // button closes them.
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false).setPositiveButton("Ok", new OkDismissListener()).show();
    }

    public final void verifyMobileNumber(String collectionPath) {
        disableInputs();
        // Locks the form and checks collectionPath for the submitted number. AccountCheckCallback
        // takes the result with this activity.
        FirebaseFirestore.getInstance().collection(collectionPath).whereEqualTo("mobileNo", mobile).get().addOnCompleteListener(new AccountCheckCallback(this));
    }

    /**
     * Binds the views, sets up the four tabs that set loginMode and mobileMode and show or hide
     * fields, and installs the submit handler that branches on both values.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().hide();

        // Default preferences hold the SMS settings read by sendOtp, the device's loggedInCode
        // compared at login, and the session values written on success.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        loader = findViewById(R.id.loader);

        teacherTab = findViewById(R.id.tv1);
        studentTab = findViewById(R.id.tv2);
        mobileLoginTab = findViewById(R.id.tv4);
        emailLoginTab = findViewById(R.id.tv5);
        schoolLoginTab = findViewById(R.id.tv6);
        headerText = findViewById(R.id.school_logo);
        // The header starts on the teacher greeting, which matches mobileMode starting true.
        headerText.setText("HELLO TEACHER");

        nameInput = findViewById(R.id.name);
        emailInput = findViewById(R.id.email);
        mobileInput = findViewById(R.id.mobile);
        classInput = findViewById(R.id.class_s);
        passwordInput = findViewById(R.id.password);
        forgotPasswordLink = findViewById(R.id.forgot_pwd);
        confirmPasswordInput = findViewById(R.id.password2);
        schoolInput = findViewById(R.id.school);
        otpInput = findViewById(R.id.otp);
        addSchoolLink = findViewById(R.id.add_school);
        emailInstructions = findViewById(R.id.email_instr);

        addSchoolLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddSchool is started without waiting for a result.
                Intent intent = new Intent(LoginActivity.this, AddSchool.class);
                startActivity(intent);
            }
        });

        // Takes the mobile tab's paint flags and adds the underline flag, so the link text is
        // underlined.
        forgotPasswordLink.setPaintFlags(mobileLoginTab.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the name after a code was sent hides the OTP field and clears
                // otpVerified. The next submit then validates the new input instead of checking
                // the old code.
                otpInput.setVisibility(View.GONE);
                otpVerified = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Email edits also cancel a pending code.
                otpInput.setVisibility(View.GONE);
                otpVerified = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().toLowerCase().contains("@gmail.com") || s.toString().toLowerCase().contains("@yahoo.com") || s.toString().toLowerCase().contains("@hotmail.com") || s.toString().toLowerCase().contains("@outlook.com")) {
                    new AlertDialog.Builder(LoginActivity.this).setMessage("Public emails are not allowed. Please register with your school domain email, e.g., yourname@xyzschool.com.").setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clearing the text runs this watcher again with an empty string,
                            // which matches no domain, so the dialog does not reopen.
                            emailInput.setText("");
                        }
                    }).show();
                }
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code was sent to the mobile number, so any change to the number cancels it.
                otpInput.setVisibility(View.GONE);
                otpVerified = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        classInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Class edits cancel a pending code in the same way.
                otpInput.setVisibility(View.GONE);
                otpVerified = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        schoolInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The school field can only be filled through ChooseSchool. Opening it also
                // cancels a pending code, and the pick comes back through AppState in onResume.
                otpInput.setVisibility(View.GONE);
                otpVerified = false;
                Intent intent = new Intent(LoginActivity.this, ChooseSchool.class);
                startActivity(intent);
            }
        });

        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable. A finger lifted
                    // within that drawable's width of the field's right edge counts as a tap on
                    // the eye icon.
                    if (event.getRawX() >= (passwordInput.getRight() - passwordInput.getCompoundDrawables()[2].getBounds().width())) {
                        // Visibility only toggles on the email tab; on other tabs the tap is still
                        // consumed.
                        if (loginMode == 1) {
                            if (!passwordVisible) {
                                // A null transformation shows plain text, and the icon switches to
                                // the hide image so the next tap masks the text again.
                                passwordInput.setTransformationMethod(null);
                                passwordVisible = true;
                                passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_hide, 0);
                            } else {
                                passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                                passwordVisible = false;
                                passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);
                            }
                        }
                        // Returning true consumes icon taps. All other touches return false and go
                        // to the EditText as normal.
                        return true;
                    }
                }
                return false;
            }
        });


        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                // Builds the forgot-password dialog from its own layout. It cannot be cancelled,
                // so only the close button or EmailCheckClickListener dismisses it.
                View view = LoginActivity.this.getLayoutInflater().inflate(R.layout.forgot_password_layout, null);
                builder.setView(view);
                builder.setCancelable(false);

                // This local hides the emailInput field and refers to the dialog's own input, not
                // the login form's.
                EditText emailInput = view.findViewById(R.id.name);
                TextView error = view.findViewById(R.id.error);

                // Typing in the dialog's field is watched by ClearErrorWatcher, which is given the
                // dialog's error view.
                emailInput.addTextChangedListener(new ClearErrorWatcher(error));

                Button send = view.findViewById(R.id.submit);
                Button close = view.findViewById(R.id.cancel);
                ProgressBar loader = view.findViewById(R.id.loader);
                Dialog alertDialog = builder.create();

                // EmailCheckClickListener is given every dialog view it may update, plus the
                // dialog itself.
                send.setOnClickListener(new EmailCheckClickListener(LoginActivity.this, emailInput, error, send, close, loader, alertDialog));

                close.setOnClickListener(new DismissDialogListener(alertDialog));

                alertDialog.show();
            }
        });



        submitButton = findViewById(R.id.submit);

        teacherTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the sign-in path: this tab and the header are highlighted, and any pending
                // code is cancelled.
                teacherTab.setTextColor(Color.parseColor("#010140"));
                studentTab.setTextColor(Color.parseColor("#c4a104"));
                headerText.setText("HELLO TEACHER");
                otpVerified = false;

                // The mobile and school tabs need only the mobile number for sign-in. The email
                // tab needs email, password and the forgot link, with the password masked again.
                if (loginMode == DEFAULT_MODE || loginMode == 2) {
                    nameInput.setVisibility(View.GONE);
                    emailInput.setVisibility(View.GONE);
                    emailInstructions.setVisibility(View.GONE);
                    mobileInput.setVisibility(View.VISIBLE);
                    classInput.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.GONE);
                    forgotPasswordLink.setVisibility(View.GONE);
                    confirmPasswordInput.setVisibility(View.GONE);
                    schoolInput.setVisibility(View.GONE);
                    otpInput.setVisibility(View.GONE);
                } else if (loginMode == 1) {
                    nameInput.setVisibility(View.GONE);
                    emailInput.setVisibility(View.VISIBLE);
                    emailInstructions.setVisibility(View.VISIBLE);
                    mobileInput.setVisibility(View.GONE);
                    classInput.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.VISIBLE);
                    forgotPasswordLink.setVisibility(View.VISIBLE);
                    confirmPasswordInput.setVisibility(View.GONE);
                    schoolInput.setVisibility(View.GONE);
                    otpInput.setVisibility(View.GONE);
                    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);
                }
                // Set last, so the lower tabs and submit then follow the sign-in path.
                mobileMode = true;
            }
        });

        studentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teacherTab.setTextColor(Color.parseColor("#c4a104"));
                studentTab.setTextColor(Color.parseColor("#010140"));
                // Marks the creation path. The fields shown depend on loginMode, and the email tab
                // returns early because it also needs the password and confirm fields.
                otpVerified = false;

                if (loginMode == DEFAULT_MODE) {
                    // Mobile tab registration asks for name, mobile and class, and the shared tail
                    // below adds the school field.
                    nameInput.setVisibility(View.VISIBLE);
                    emailInput.setVisibility(View.GONE);
                    emailInstructions.setVisibility(View.GONE);
                    mobileInput.setVisibility(View.VISIBLE);
                    classInput.setVisibility(View.VISIBLE);
                } else if (loginMode == 2) {
                    // School tab registration is the same as the mobile tab minus the class field.
                    nameInput.setVisibility(View.VISIBLE);
                    emailInput.setVisibility(View.GONE);
                    emailInstructions.setVisibility(View.GONE);
                    mobileInput.setVisibility(View.VISIBLE);
                    classInput.setVisibility(View.GONE);
                } else {
                    // Email tab registration asks for email, password and confirm password, and
                    // needs no school.
                    nameInput.setVisibility(View.GONE);
                    emailInput.setVisibility(View.VISIBLE);
                    emailInstructions.setVisibility(View.VISIBLE);
                    mobileInput.setVisibility(View.GONE);
                    classInput.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.VISIBLE);
                    forgotPasswordLink.setVisibility(View.GONE);
                    confirmPasswordInput.setVisibility(View.VISIBLE);
                    schoolInput.setVisibility(View.GONE);
                    otpInput.setVisibility(View.GONE);
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);

                    mobileMode = false;
                    return;
                }
                // Shared tail for the mobile and school tabs: registration there uses no password
                // and picks the school through ChooseSchool.
                passwordInput.setVisibility(View.GONE);
                forgotPasswordLink.setVisibility(View.GONE);
                confirmPasswordInput.setVisibility(View.GONE);
                schoolInput.setVisibility(View.VISIBLE);
                otpInput.setVisibility(View.GONE);
                mobileMode = false;
            }
        });

        mobileLoginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lower tabs set loginMode. Each shows the fields for the current mobileMode
                // and hides the OTP field, since switching tabs cancels any pending code.
                mobileLoginTab.setTextColor(Color.parseColor("#010140"));
                emailLoginTab.setTextColor(Color.parseColor("#c4a104"));
                schoolLoginTab.setTextColor(Color.parseColor("#c4a104"));
                otpVerified = false;

                // Sign-in needs only the mobile number; creation adds name, class and school.
                if (mobileMode) {
                    nameInput.setVisibility(View.GONE);
                    emailInput.setVisibility(View.GONE);
                    emailInstructions.setVisibility(View.GONE);
                    mobileInput.setVisibility(View.VISIBLE);
                    classInput.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.GONE);
                    forgotPasswordLink.setVisibility(View.GONE);
                    confirmPasswordInput.setVisibility(View.GONE);
                    schoolInput.setVisibility(View.GONE);
                } else {
                    nameInput.setVisibility(View.VISIBLE);
                    emailInput.setVisibility(View.GONE);
                    emailInstructions.setVisibility(View.GONE);
                    mobileInput.setVisibility(View.VISIBLE);
                    classInput.setVisibility(View.VISIBLE);
                    passwordInput.setVisibility(View.GONE);
                    forgotPasswordLink.setVisibility(View.GONE);
                    confirmPasswordInput.setVisibility(View.GONE);
                    schoolInput.setVisibility(View.VISIBLE);
                }
                otpInput.setVisibility(View.GONE);
                // Mode 0 sends OTP checks and mobile sign-in to Students.
                loginMode = DEFAULT_MODE;
            }
        });

        emailLoginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileLoginTab.setTextColor(Color.parseColor("#c4a104"));
                emailLoginTab.setTextColor(Color.parseColor("#010140"));
                schoolLoginTab.setTextColor(Color.parseColor("#c4a104"));
                otpVerified = false;

                // The sign-in path shows the forgot link; the creation path shows the
                // confirm-password field in its place.
                if (mobileMode) {
                    nameInput.setVisibility(View.GONE);
                    emailInput.setVisibility(View.VISIBLE);
                    emailInstructions.setVisibility(View.VISIBLE);
                    mobileInput.setVisibility(View.GONE);
                    classInput.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.VISIBLE);
                    forgotPasswordLink.setVisibility(View.VISIBLE);
                    confirmPasswordInput.setVisibility(View.GONE);
                } else {
                    nameInput.setVisibility(View.GONE);
                    emailInput.setVisibility(View.VISIBLE);
                    emailInstructions.setVisibility(View.VISIBLE);
                    mobileInput.setVisibility(View.GONE);
                    classInput.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.VISIBLE);
                    forgotPasswordLink.setVisibility(View.GONE);
                    confirmPasswordInput.setVisibility(View.VISIBLE);
                }
                schoolInput.setVisibility(View.GONE);
                otpInput.setVisibility(View.GONE);
                passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_show, 0);
                // Mode 1 is the only mode where the eye icon toggles visibility, and the only mode
                // that uses Firebase Auth or the email whitelist.
                loginMode = 1;
            }
        });

        schoolLoginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileLoginTab.setTextColor(Color.parseColor("#c4a104"));
                emailLoginTab.setTextColor(Color.parseColor("#c4a104"));
                schoolLoginTab.setTextColor(Color.parseColor("#010140"));
                otpVerified = false;

                // School tab: only the mobile number for sign-in; name, mobile and school (no
                // class) for creation.
                if (mobileMode) {
                    nameInput.setVisibility(View.GONE);
                    emailInput.setVisibility(View.GONE);
                    emailInstructions.setVisibility(View.GONE);
                    mobileInput.setVisibility(View.VISIBLE);
                    classInput.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.GONE);
                    forgotPasswordLink.setVisibility(View.GONE);
                    confirmPasswordInput.setVisibility(View.GONE);
                    schoolInput.setVisibility(View.GONE);
                } else {
                    nameInput.setVisibility(View.VISIBLE);
                    emailInput.setVisibility(View.GONE);
                    emailInstructions.setVisibility(View.GONE);
                    mobileInput.setVisibility(View.VISIBLE);
                    classInput.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.GONE);
                    forgotPasswordLink.setVisibility(View.GONE);
                    confirmPasswordInput.setVisibility(View.GONE);
                    schoolInput.setVisibility(View.VISIBLE);
                }
                otpInput.setVisibility(View.GONE);
                // Mode 2 makes submit use the Staff collection for both sign-in and registration.
                loginMode = 2;
            }
        });

        // Copies all inputs, then either checks a pending OTP or validates and dispatches
        // according to loginMode and mobileMode.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = nameInput.getText().toString().trim();
                // Email is lowercased before trimming, so later checks and the whitelist lookup
                // see a lowercase address.
                email = emailInput.getText().toString().toLowerCase().trim();
                mobile = mobileInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                confirmPassword = confirmPasswordInput.getText().toString().trim();
                otp = otpInput.getText().toString().trim();
                classValue = classInput.getText().toString().trim();


                // While a code is pending, only the OTP is checked. A match logs in against
                // Students on the mobile tab and against Staff on any other tab, and no other
                // field is validated again.
                if (otpVerified) {
                    if (otp.equals(generatedOtp)) {
                        if (loginMode == DEFAULT_MODE) {
                            loginUser("Students");
                        } else {
                            loginUser("Staff");
                        }
                    } else {
                        // A wrong code leaves otpVerified set, so the user can retype the code
                        // without another SMS.
                        showMessage("OTP is not valid.");
                    }
                } else {

                    if (loginMode == DEFAULT_MODE) {

                        // Sign-in on the mobile tab: only the number is validated, then
                        // verifyMobileNumber checks Students.
                        if (mobileMode) {
                            if (mobile.equals("")) {
                                showSnackbar(LoginActivity.this, "Enter your mobile number");
                            } else if (mobile.length() < 10) {
                                // Only a minimum length of 10 is enforced, so an 11-digit entry
                                // also passes.
                                showSnackbar(LoginActivity.this, "Enter a valid mobile number");
                            } else {
                                verifyMobileNumber("Students");
                            }
                            return;
                        }

                        if (name.equals("")) {
                            showSnackbar(LoginActivity.this, "Enter your name");
                        } else {
                            // The capitalised name is written back so the field shows the value
                            // that will be used.
                            name = capitalizeWords(name);
                            nameInput.setText(name);
                            if (mobile.equals("")) {
                                showSnackbar(LoginActivity.this, "Enter your mobile number");
                            } else if (mobile.length() < 10) {
                                showSnackbar(LoginActivity.this, "Enter a valid mobile number");
                            } else if (classValue.equals("")) {
                                showSnackbar(LoginActivity.this, "Enter your class");
                            } else if (classValue.equals("0") || classValue.equals("00") || (Integer.parseInt(classValue) > 12)) {
                                // Reached for "0", "00" or anything above 12. "07" passes because
                                // parseInt gives 7, and it is shortened to "7" below.
                                showSnackbar(LoginActivity.this, "Enter a valid class");
                            } else if (schoolId.length() < 6 || schoolId == null) {
                                // schoolId stays "" until a school is picked, so a length under 6
                                // means no pick yet.
                                showSnackbar(LoginActivity.this, "Choose your school");
                            } else {

                                // Drops one leading zero from two-character classes and writes the
                                // result back: "07" becomes "7", while "10" is left alone.
                                if (classValue.length() == 2 && classValue.substring(0, 1).equals("0")) {
                                    classValue = classValue.substring(1, 2);
                                    classInput.setText(classValue);
                                }

                                hideKeyboard();
                                // Registration starts only after confirmation and a connectivity
                                // check. The negative button passes a null listener, so Cancel
                                // just closes the dialog.
                                new AlertDialog.Builder(LoginActivity.this).setMessage("Confirm account creation?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (accessChecker.isConnected(LoginActivity.this)) {
                                            registerUser("Students");
                                        } else {
                                            showNetworkError();
                                        }
                                    }
                                }).setNegativeButton("Cancel", null).show();
                            }
                        }
                    } else if (loginMode == 1) {

                        // Sign-in on the email tab: validate the address and check that a password
                        // was entered, then ask Firebase Auth which sign-in methods exist for the
                        // email.
                        if (mobileMode) {
                            if (email.equals("")) {
                                showSnackbar(LoginActivity.this, "Enter your email ID");
                            } else if (LoginActivity.isValidEmail(email)) {

                                if (email.toLowerCase().contains("examplecampus")) {
                                    String user = email.split("@")[0];
                                    boolean isPhonenumber = true;
                                    try {
                                        // Double.parseDouble also accepts forms such as "12.5" or
                                        // "1e5", so those local parts count as numeric too.
                                        Double.parseDouble(user);
                                    } catch (NumberFormatException e) {
                                        isPhonenumber = false;
                                    }
                                    if (isPhonenumber) {
                                        showSnackbar(LoginActivity.this, "Email ID is not valid");
                                        return;
                                    }
                                }

                                email = email.toLowerCase();

                                if (password.equals("")) {
                                    showSnackbar(LoginActivity.this, "Enter password");
                                } else {
                                    if (accessChecker.isConnected(LoginActivity.this)) {
                                        disableInputs();
                                        // Only the email goes to this Firebase Auth call.
                                        // PasswordLoginListener receives the result with this
                                        // activity.
                                        FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email).addOnCompleteListener(new PasswordLoginListener(LoginActivity.this));
                                    } else {
                                        showNetworkError();
                                    }
                                }
                            } else {
                                showSnackbar(LoginActivity.this, "Email ID is not valid");
                            }
                            return;
                        }

                        // Registration on the email tab: the same address checks, then a password
                        // of at least 6 characters typed twice the same way.
                        if (email.equals("")) {
                            showSnackbar(LoginActivity.this, "Enter your email ID");
                        } else if (LoginActivity.isValidEmail(email)) {
                            if (email.toLowerCase().contains("examplecampus")) {
                                String user = email.split("@")[0];
                                boolean isPhonenumber = true;
                                try {
                                    Double.parseDouble(user);
                                } catch (NumberFormatException e) {
                                    isPhonenumber = false;
                                }
                                if (isPhonenumber) {
                                    showSnackbar(LoginActivity.this, "Email ID is not valid");
                                    return;
                                }
                            }
                            email = email.toLowerCase();
                            // Writing the address back fires the email watcher, which hides the
                            // OTP field and runs the public-domain check again.
                            emailInput.setText(email);
                            if (password.equals("")) {
                                showSnackbar(LoginActivity.this, "Set a password");
                            } else if (password.length() < 6) {
                                showSnackbar(LoginActivity.this, "Password must contain at least 6 characters");
                            } else if (!confirmPassword.equals(password)) {
                                showSnackbar(LoginActivity.this, "Passwords do not match");
                            } else {
                                hideKeyboard();
                                new AlertDialog.Builder(LoginActivity.this).setMessage("Confirm account creation?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Connectivity is checked after the user confirms. Without
                                        // a connection, nothing is locked and showNetworkError
                                        // reports it.
                                        if (accessChecker.isConnected(LoginActivity.this)) {
                                            disableInputs();
                                            Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("whitelistedEmails").document("@" + email.substring(email.indexOf("@") + 1)).get();
                                            LoginEmailCheckCallback callback = new LoginEmailCheckCallback(LoginActivity.this, email);
                                            // LoginEmailCheckCallback runs on the main thread with
                                            // the address. A failed read goes to
                                            // LoginFailureListener.
                                            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, callback);
                                            task.addOnFailureListener(new LoginFailureListener(LoginActivity.this));
                                        } else {
                                            showNetworkError();
                                        }
                                    }
                                }).setNegativeButton("Cancel", null).show();
                            }
                        } else {
                            showSnackbar(LoginActivity.this, "Email ID is not valid");
                        }

                    } else {

                        // School tab: sign-in checks the number in Staff; registration needs name,
                        // mobile and a picked school, but no class.
                        if (mobileMode) {
                            if (mobile.equals("")) {
                                showSnackbar(LoginActivity.this, "Enter your mobile number");
                            } else if (mobile.length() < 10) {
                                showSnackbar(LoginActivity.this, "Enter a valid mobile number");
                            } else {
                                verifyMobileNumber("Staff");
                            }
                            return;
                        }

                        if (name.equals("")) {
                            showSnackbar(LoginActivity.this, "Enter your name");
                        } else {
                            name = capitalizeWords(name);
                            nameInput.setText(name);
                            if (mobile.equals("")) {
                                showSnackbar(LoginActivity.this, "Enter your mobile number");
                            } else if (mobile.length() < 10) {
                                showSnackbar(LoginActivity.this, "Enter a valid mobile number");
                            } else if (schoolId.length() < 6 || schoolId == null) {
                                // The same school-pick check as student registration, against the
                                // schoolId set in onResume.
                                showSnackbar(LoginActivity.this, "Choose your school");
                            } else {
                                hideKeyboard();
                                new AlertDialog.Builder(LoginActivity.this).setMessage("Confirm account creation?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Yes goes straight to registerUser, which locks the form
                                        // before querying Staff for the number.
                                        registerUser("Staff");
                                    }
                                }).setNegativeButton("Cancel", null).show();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void onStart() {
        // Requests the fade-in and fade-out animations for the pending transition before the base
        // onStart runs.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }
}
