package com.renlatia.fgsonlinec;

import util.AppUtils;

import tasks.FailureCallback;
import tasks.OnSuccessListener;
import tasks.Task;
import tasks.TaskCompleteListener;
import tasks.TaskExecutors;
import tasks.Tasks;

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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import base.BaseActivity;

import java.security.SecureRandom;

import account.AuthCallback;
import account.AuthUser;

import session.AuthUserImpl;
import session.SignInResult;
import session.SignInResultImpl;

import api.AuthClient;
import api.AuthRequest;
import api.SignInRequest;

import core.AppInstance;

import store.DocumentSnapshot;

import activity.ActivityCompat;

import content.PermissionChecker;

public class OnLaunch extends BaseActivity {
    public AccessChecker connectionHelper = new AccessChecker();

    public ProgressBar progressBar;
    public String appVersion,  status, smsUrl, uploadUrl, password, password2, message, update, updateMandatory;

    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_launch);
        getSupportActionBar().hide();

        progressBar = (ProgressBar) findViewById(R.id.loader);
        int firstPermissionResult = PermissionChecker.checkPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int secondPermissionResult = PermissionChecker.checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int thirdPermissionResult = PermissionChecker.checkPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean allrequiredpermissiongranted = firstPermissionResult == PackageManager.PERMISSION_GRANTED && secondPermissionResult == PackageManager.PERMISSION_GRANTED && thirdPermissionResult == PackageManager.PERMISSION_GRANTED;

        if (allrequiredpermissiongranted) {
            progressBar.setVisibility(View.VISIBLE);
            signInAndCheckVersion();

        }
        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE});
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public final void checkAppVersion(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        FirebaseFirestore.d().b("Control").p(AppUtils.builderOf("Version").append(appVersion.replace(".", "_")).toString()).c()
                .addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        DocumentSnapshot documentSnapshot = (DocumentSnapshot)o;
                        if (documentSnapshot.exists()) {


                            status = documentSnapshot.getString("status");
                            smsUrl = documentSnapshot.getString("smsUrl");
                            uploadUrl = documentSnapshot.getString("uploadUrl");

                            password = documentSnapshot.getString("password");
                            password2 = documentSnapshot.getString("password2");

                            message = documentSnapshot.getString("message");
                            update = documentSnapshot.getString("update");
                            updateMandatory = documentSnapshot.getString("updateMandatory");


                            prefs.edit().putString("smsUrl", smsUrl).apply();
                            prefs.edit().putString("uploadUrl", uploadUrl).apply();
                            prefs.edit().putString("password", password).apply();
                            prefs.edit().putString("password2", password2).apply();


                            if (status.trim().toLowerCase().equals("active")) {

                                if (update.equals("yes")) {

                                    if (updateMandatory.equals("yes")) {
                                        progressBar.setVisibility(View.GONE);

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
                .addOnFailureListener(new FailureCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        showErrorDialog("An error occured. Please relaunch the application.");
                    }
                });

    }

    public final void signInAndCheckVersion(){

        if(connectionHelper.canAccess(this)) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            AuthUser currentUser = auth.f;

            if (currentUser == null) {
                // Sign in first when no user is cached
                Task signInTask;
                if (currentUser != null && currentUser.isAnonymous()) {
                    AuthUserImpl user = (AuthUserImpl) auth.f;
                    user.newUser = false;
                    signInTask = Tasks.forResult(new SignInResultImpl(user));
                } else {
                    AuthClient client = auth.e;
                    AppInstance app = auth.a;
                    AuthCallback callback = new AuthCallback(auth);
                    String tenantId = auth.i;
                    AuthRequest<Object, SignInResult> request = new SignInRequest(tenantId);
                    request.setApp(app);
                    request.setCallback(callback);
                    signInTask = client.execute(request);
                }
                signInTask.addOnCompleteListener(new TaskCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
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

    public final void routeByUserState(){
        if(prefs.getString("loggedInCode","").equals("")){
            prefs.edit().putString("loggedInCode", String.format("%06d", new SecureRandom().nextInt(999999))).apply();
        }

        if(prefs.getString("userId","").equals("")){
            startActivity(new Intent(OnLaunch.this, LoginActivity.class));
            finish();
        }
        else {

            String mem = "Teachers";

            if(prefs.getString("member", "").toLowerCase().contains("staff")) mem = "Staff";
            else if(prefs.getString("member", "").toLowerCase().contains("student")) mem = "Students";

            FirebaseFirestore.d().b(mem).p(prefs.getString("userId", "")).c()
                    .addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            DocumentSnapshot documentSnapshot = (DocumentSnapshot) o;
                            if (documentSnapshot.exists()) {

                                String memberLoggedIn = documentSnapshot.getString("loggedInCode");
                                String memberStatus = documentSnapshot.getString("status");
                                Intent intent;

                                if(memberStatus.equals("active")) {

                                    if (memberLoggedIn.equals(prefs.getString("loggedInCode",""))) {
                                        if (prefs.getString("member", "").equals("teacher"))
                                            intent = new Intent(OnLaunch.this, GroupsCreated.class);
                                        else
                                            intent = new Intent(OnLaunch.this, HomeStudent.class);



                                    } else {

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
                    .addOnFailureListener(new FailureCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            showErrorDialog("An error occured. Please relaunch the application.");
                        }
                    });

        }
    }

    public final void goToHomeScreen() {
        finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @Override
    public final void onStart() {
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        super.onStart();
    }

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

        if (requestCode == 1 && grantResults.length > 0)
        {
            boolean firstPermission = grantResults[0]==PackageManager.PERMISSION_GRANTED;
            boolean secondPermission = grantResults[1]==PackageManager.PERMISSION_GRANTED;
            boolean thirdPermission = grantResults[2]==PackageManager.PERMISSION_GRANTED;

            if (firstPermission && secondPermission && thirdPermission)
            {

                progressBar.setVisibility(View.VISIBLE);
                signInAndCheckVersion();

            }
            else
            {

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

                }
            }
        }
    }

}
