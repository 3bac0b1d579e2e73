/*
 * Launch screen that first requires storage and phone-state permissions. It then signs in
 * anonymously if no Firebase user is cached and reads a per-version Control document from
 * Firestore. That document supplies service URLs and keys, which are copied into default
 * preferences and NotificationRequest. It also decides whether the app is active and whether an
 * update prompt appears. Past those checks, routeByUserState looks up the stored user in Teachers,
 * Staff or Students and opens the matching home screen or the login screen. Every failure path
 * ends in showErrorDialog, which finishes the activity.
 */
package com.renlatia.fgsonlinec;

import util.AppUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.TaskExecutors;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;

import app.auth.AccessChecker;
import app.auth.OkClickListener;

import com.renlatia.fgsonlinec.student.HomeStudent;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;

import com.google.firebase.firestore.DocumentSnapshot;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

public class OnLaunch extends AppCompatActivity {
    /**
     * Used only for the connectivity check in signInAndCheckVersion.
     */
    public AccessChecker accessChecker = new AccessChecker();

    public ProgressBar progressBar;
    /**
     * Filled from the Control document in checkAppVersion; appVersion picks the document, status,
     * update, updateMandatory and message steer the flow, and the URL and password values are
     * passed on to preferences.
     */
    public String appVersion,  status, smsUrl, uploadUrl, password, password2, message, update, updateMandatory;

    /**
     * Default shared preferences holding the session keys routeByUserState reads (userId, member,
     * loggedInCode) and the values written by checkAppVersion.
     */
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_launch);
        getSupportActionBar().hide();

        progressBar = findViewById(R.id.loader);
        // All three permissions must already be granted to start the launch flow here; otherwise
        // the flow waits for onRequestPermissionsResult.
        int firstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int secondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int thirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean allrequiredpermissiongranted = firstPermissionResult == PackageManager.PERMISSION_GRANTED && secondPermissionResult == PackageManager.PERMISSION_GRANTED && thirdPermissionResult == PackageManager.PERMISSION_GRANTED;

        if (allrequiredpermissiongranted) {
            progressBar.setVisibility(View.VISIBLE);
            signInAndCheckVersion();

        }
        else {
            // Request code 1 is the value onRequestPermissionsResult checks for, and the order of
            // this array fixes the result indexes 0, 1 and 2 read there.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
        }

        // Assigned after the flow has started, which works because prefs is only read inside Task
        // callbacks, and those are delivered on the main thread after onCreate returns.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Reads the Control document for the installed version and chooses the next step from its
     * status and update fields; a failed read or a missing document ends in the generic error
     * dialog.
     */
    public final void checkAppVersion(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Every dot in the version name becomes an underscore, so versionName "2.1.4" reads the
        // document "Version2_1_4".
        FirebaseFirestore.getInstance().collection("Control").document(new StringBuilder("Version").append(appVersion.replace(".", "_")).toString()).get()
                .addOnSuccessListener(TaskExecutors.MAIN_THREAD, new LaunchDialogCallback(OnLaunch.this) {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {


                            status = documentSnapshot.getString("status");
                            smsUrl = documentSnapshot.getString("smsUrl");
                            uploadUrl = documentSnapshot.getString("uploadUrl");

                            password = documentSnapshot.getString("password");
                            password2 = documentSnapshot.getString("password2");

                            message = documentSnapshot.getString("message");
                            update = documentSnapshot.getString("update");
                            updateMandatory = documentSnapshot.getString("updateMandatory");


                            // Each key gets its own editor and apply(), so the four writes are
                            // committed independently of each other.
                            prefs.edit().putString("smsUrl", smsUrl).apply();
                            prefs.edit().putString("uploadUrl", uploadUrl).apply();
                            prefs.edit().putString("password", password).apply();
                            prefs.edit().putString("password2", password2).apply();
                            // The push endpoint and key go into static fields of
                            // NotificationRequest rather than preferences, so they last only while
                            // the process lives.
                            NotificationRequest.url = documentSnapshot.getString("pushUrl");
                            NotificationRequest.serverKey = documentSnapshot.getString("pushKey");


                            // Status is compared after trimming and lowercasing, so " Active "
                            // passes; any other value shows the document's own message text and
                            // stops.
                            if (status.trim().toLowerCase().equals("active")) {

                                // update and updateMandatory must equal "yes" exactly, case
                                // included; any other value counts as no.
                                if (update.equals("yes")) {

                                    if (updateMandatory.equals("yes")) {
                                        // Only the mandatory path hides the loader before its
                                        // dialog; the optional dialog leaves it visible behind.
                                        progressBar.setVisibility(View.GONE);

                                        // Non-cancelable, so the user must choose Update now or
                                        // Exit; here this names the callback object rather than
                                        // the activity.
                                        new AlertDialog.Builder(OnLaunch.this)
                                                .setTitle("Update available")
                                                .setMessage("Update your app for continued usage.")
                                                .setCancelable(false)
                                                .setPositiveButton("Update now", new UpdateMandatoryListener(this))
                                                .setNegativeButton("Exit", new ExitListener(this))
                                                .show();

                                    } else {
                                        new AlertDialog.Builder(OnLaunch.this)
                                                .setTitle("Update available")
                                                .setMessage("Please update your app for better usage.")
                                                .setCancelable(false)
                                                .setPositiveButton("Update now", new UpdateOptionalListener(this))
                                                .setNegativeButton("Not now", new NotNowListener(this))
                                                .show();

                                    }

                                } else {
                                    // No update pending, so go straight on to session routing.
                                    routeByUserState();
                                }
                            }
                            else {
                                showErrorDialog(message);
                            }
                        }
                        else {
                            showErrorDialog("An error occured. Please relaunch the application.");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showErrorDialog("An error occured. Please relaunch the application.");
                    }
                });

    }

    /**
     * Entry point of the launch flow once permissions are granted: it needs a connection, then
     * makes sure a Firebase user exists, signing in anonymously only when none is cached, so
     * checkAppVersion always runs with a signed-in user.
     */
    public final void signInAndCheckVersion(){

        if(accessChecker.isConnected(this)) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser currentUser = auth.getCurrentUser();

            if (currentUser == null) {
                // Sign in first when no user is cached
                auth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // A failed anonymous sign-in is reported with the same network message as
                        // having no connection at all.
                        if (task.isSuccessful()) {
                            checkAppVersion();
                        }
                        else {
                            showErrorDialog("Network problem. Please check your internet connection and try again.");
                        }
                    }
                });
            }
            else {
                checkAppVersion();
            }
        }
        else {
            showErrorDialog("Network problem. Please check your internet connection and try again.");
        }
    }

    /**
     * Routes from stored preferences: first ensures the device has a six-digit loggedInCode, then
     * sends users without a userId to LoginActivity, and otherwise checks the member document
     * before opening a home screen.
     */
    public final void routeByUserState(){
        if(prefs.getString("loggedInCode","").equals("")){
            // nextInt(999999) yields 0 to 999998 and %06d pads it to six digits, e.g. 4207 becomes
            // "004207"; the code is made once and kept across launches.
            prefs.edit().putString("loggedInCode", String.format("%06d", new SecureRandom().nextInt(999999))).apply();
        }

        // An empty userId means no one is signed in on this device.
        if(prefs.getString("userId","").equals("")){
            startActivity(new Intent(OnLaunch.this, LoginActivity.class));
            finish();
        }
        else {

            // The collection is picked by case-insensitive substring of the stored member value:
            // "Staff Member" maps to Staff, "student" to Students, anything else, empty included,
            // to Teachers.
            String mem = "Teachers";

            if(prefs.getString("member", "").toLowerCase().contains("staff")) mem = "Staff";
            else if(prefs.getString("member", "").toLowerCase().contains("student")) mem = "Students";

            FirebaseFirestore.getInstance().collection(mem).document(prefs.getString("userId", "")).get()
                    .addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()) {

                                String memberLoggedIn = documentSnapshot.getString("loggedInCode");
                                String memberStatus = documentSnapshot.getString("status");
                                Intent intent;

                                // Member status must equal "active" exactly, unlike the trimmed,
                                // lowercased comparison used for the Control document.
                                if(memberStatus.equals("active")) {

                                    // The device's loggedInCode must match the one on the member
                                    // document for the stored session to stand.
                                    if (memberLoggedIn.equals(prefs.getString("loggedInCode",""))) {
                                        // Only a member value of exactly "teacher" opens
                                        // GroupsCreated; every other member type, staff included,
                                        // opens HomeStudent.
                                        if (prefs.getString("member", "").equals("teacher"))
                                            intent = new Intent(OnLaunch.this, GroupsCreated.class);
                                        else
                                            intent = new Intent(OnLaunch.this, HomeStudent.class);



                                    } else {

                                        // Codes differ: the stored session keys are blanked one by
                                        // one and the user goes back to login; loggedInCode itself
                                        // is kept.
                                        AppUtils.putString(prefs, "loggedIn", "no");
                                        AppUtils.putString(prefs, "emailSaved", "");
                                        AppUtils.putString(prefs, "member", "");
                                        AppUtils.putString(prefs, "mobileNo", "");
                                        AppUtils.putString(prefs, "userId", "");
                                        AppUtils.putString(prefs, "schoolId", "");
                                        AppUtils.putString(prefs, "userName", "");

                                        prefs.edit().putString("displayName","").apply();

                                        intent = new Intent(OnLaunch.this, LoginActivity.class);


                                    }

                                    // finish() removes the launch screen so Back does not return
                                    // to it.
                                    startActivity(intent);
                                    finish();
                                }
                                else {
                                    showErrorDialog("Your account has been temporarily suspended.");
                                }
                            }
                            else {
                                showErrorDialog("An error occured. Please relaunch the application.");
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            showErrorDialog("An error occured. Please relaunch the application.");
                        }
                    });

        }
    }

    public final void continueFlow() {
        // Re-enters routing without repeating the permission and version checks.
        routeByUserState();
    }

    public final void restart() {
        // recreate() runs onCreate again, so the whole launch flow, permission check included,
        // starts over.
        recreate();
    }

    /**
     * Leaves the app by finishing this activity and bringing up the launcher; NEW_TASK lets the
     * home intent start in its own task.
     */
    public final void goToHomeScreen() {
        finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @Override
    public final void onStart() {
        // Requests fade-in and fade-out animations for the pending activity transition.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        super.onStart();
    }

    /**
     * Terminal error path: hides the loader and shows a dialog that cannot be cancelled, whose
     * only button finishes the activity and so ends the launch flow.
     */
    public final void showErrorDialog(String message) {
        progressBar.setVisibility(View.GONE);

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Unlike showErrorDialog, this dialog is cancelable and its button is handled by
     * OkClickListener.
     */
    public final void showPermissionDeniedDialog() {
        progressBar.setVisibility(View.GONE);

        new AlertDialog.Builder(this)
                .setMessage("All permissions asked are required for this application to work.")
                .setPositiveButton("Ok", new OkClickListener(this))
                .create()
                .show();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        // Answers only the request made in onCreate; an empty result array, which arrives when the
        // request is interrupted, is ignored.
        if (requestCode == 1 && grantResults.length > 0)
        {
            // Indexes follow the order of the array passed to requestPermissions in onCreate.
            boolean firstPermission = grantResults[0]==PackageManager.PERMISSION_GRANTED;
            boolean secondPermission = grantResults[1]==PackageManager.PERMISSION_GRANTED;
            boolean thirdPermission = grantResults[2]==PackageManager.PERMISSION_GRANTED;

            if (firstPermission && secondPermission && thirdPermission)
            {

                // Same start as the already-granted path in onCreate.
                progressBar.setVisibility(View.VISIBLE);
                signInAndCheckVersion();

            }
            else
            {

                // Every branch below shows the same dialog whether or not a rationale is due; on
                // API levels below 23 nothing is shown.
                if (Build.VERSION.SDK_INT >= 23){
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                        showPermissionDeniedDialog();
                    }
                    else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        showPermissionDeniedDialog();
                    }
                    else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE))
                    {
                        showPermissionDeniedDialog();
                    }
                    else showPermissionDeniedDialog();

                }
            }
        }
    }

    /** The Control-document callback: the update dialog's listeners reach OnLaunch through {@code owner}. */
    public abstract static class LaunchDialogCallback implements OnSuccessListener<DocumentSnapshot> {
        /**
         * Fixed at construction; the anonymous subclass in checkAppVersion passes the activity
         * itself.
         */
        public final OnLaunch owner;

        public LaunchDialogCallback(OnLaunch owner) {
            this.owner = owner;
        }
    }

}
