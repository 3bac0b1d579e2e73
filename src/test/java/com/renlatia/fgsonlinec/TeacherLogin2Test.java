/*
 * Drives the teacher profile screen opened for a verified email: validation snackbars, the
 * confirmation dialog, the OTP sent by SMS through the local server, and the account it creates.
 * Each test starts from installed(), so the device code and server settings are in prefs, and uses
 * a fresh email and mobile so documents from earlier tests never collide. Sending and checking the
 * OTP goes over HTTP on other threads, so the tests wait on the screen's fields instead of relying
 * on one idle.
 */
package com.renlatia.fgsonlinec;

import static com.renlatia.fgsonlinec.OnLaunchTest.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.auth.AppState;

import com.google.firebase.firestore.DocumentSnapshot;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TeacherLogin2Test {
    private static int serial = 100;
    private ActivityController<TeacherLogin2> controller;
    private TeacherLogin2 profile;
    private String email;

    /** As LoggedInCodeChecker opens it for a verified teacher without a Teachers document. */
    @Before
    public void setUp() throws Exception {
        installed();
        email = "tl" + (++serial) + "@school.example";
        controller = Robolectric.buildActivity(TeacherLogin2.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherLogin2.class).putExtra("emailSaved", email)).setup();
        profile = controller.get();
    }

    private static String mobile() {
        return "92000" + (++serial) + "00";
    }

    /** Name, mobile and the school picked in ChooseSchool, then "Complete account creation?" Yes. */
    private void submit(String mobile) {
        type(profile, R.id.name, "meera iyer");
        type(profile, R.id.mobile, mobile);
        AppState.INSTANCE.selectedSchool = new String[]{"Green Valley School", "school1"};
        AppState.INSTANCE.schoolSelected = true;
        // The pause/resume cycle lets the screen pick up the school set in AppState, as returning
        // from ChooseSchool would.
        controller.pause().resume();
        tap(profile, R.id.submit);
        assertEquals("Complete account creation?", TestHost.dialogMessage());
        click(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void profileIsSavedWithTheDefaultGroupAfterTheOtp() throws Exception {
        String mobile = mobile();
        submit(mobile);
        // The OTP field appears and the button turns to "Done" only once the SMS has been sent.
        TestHost.waitFor(() -> profile.otpField.getVisibility() == View.VISIBLE);
        assertEquals("Done", profile.submitButton.getText().toString());
        String otp = LocalServer.lastSms(mobile).otp;
        assertEquals(6, otp.length());
        type(profile, R.id.otp, otp);
        tap(profile, R.id.submit);
        assertEquals(GroupsCreated.class.getName(), next(profile));
        DocumentSnapshot teacher = find("Teachers", "mobileNo", mobile).get(0);
        assertEquals(email, teacher.getString("email"));
        // The name is stored with each word capitalised.
        assertEquals("Meera Iyer", teacher.getString("name"));
        assertEquals("Teacher", teacher.getString("type"));
        assertEquals("school1", teacher.getString("schoolId"));
        // The account document carries this device's code, so OnLaunch keeps the session on the
        // next start.
        assertEquals(TestHost.prefs().getString("loggedInCode", ""), teacher.getString("loggedInCode"));
        assertEquals("teacher", TestHost.prefs().getString("member", ""));
        assertEquals(teacher.getId(), TestHost.prefs().getString("userId", ""));
        // The default group default1 is created holding one message.
        assertEquals(1, count("Teachers/" + teacher.getId() + "/Groups/default1/Messages"));
    }

    @Test
    public void schoolStaysWhenTheTeacherLeavesToReadTheSms() throws Exception {
        String mobile = mobile();
        submit(mobile);
        TestHost.waitFor(() -> profile.otpSent);
        // A full stop and restart, as when the user switches to the SMS app, must keep both the
        // chosen school and the sent OTP.
        controller.pause().stop().restart().start().resume();
        type(profile, R.id.otp, LocalServer.lastSms(mobile).otp);
        tap(profile, R.id.submit);
        assertEquals(GroupsCreated.class.getName(), next(profile));
    }

    @Test
    public void checksAMobileInUseAndTheOtp() throws Exception {
        tap(profile, R.id.submit);
        assertEquals("Enter your name", snack(profile));
        type(profile, R.id.name, "meera");
        // Five digits is rejected; the checks run in order name, mobile, school, each stopping the
        // submit with its own snackbar.
        type(profile, R.id.mobile, "98765");
        tap(profile, R.id.submit);
        assertEquals("Enter a valid mobile number", snack(profile));
        type(profile, R.id.mobile, mobile());
        tap(profile, R.id.submit);
        assertEquals("Choose your school", snack(profile));

        String staff = mobile();
        // A mobile already on a Staff document is refused as registered, not only one on a
        // Teachers document.
        put("Staff", "f1", "mobileNo", staff);
        submit(staff);
        assertEquals("The entered mobile number is already registered.", TestHost.dialogMessage());
        submit(mobile());
        TestHost.waitFor(() -> profile.otpSent);
        type(profile, R.id.otp, "x");
        tap(profile, R.id.submit);
        assertEquals("OTP is not valid.", TestHost.dialogMessage());
    }
}
