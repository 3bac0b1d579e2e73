/*
 * Robolectric tests for LoginActivity's flows: mobile login with an SMS OTP for students and
 * staff, account creation with its checks, teacher sign-up and login by email, and password
 * recovery. Records are seeded with put and member and read back with find and count. The OTP
 * comes from LocalServer's last SMS to the number, and verification and reset codes come from
 * Mailbox. A member counts as logged in on this device when its loggedInCode equals the one in the
 * app's preferences.
 */
package com.renlatia.fgsonlinec;

import static com.renlatia.fgsonlinec.OnLaunchTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.auth.AppState;
import app.auth.PasswordRecoveryCallback;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.renlatia.fgsonlinec.student.HomeStudent;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.LocalServer;
import standin.Mailbox;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Shared by every test in the process and only ever incremented, so no test reuses another's
     * mobile number or email.
     */
    private static int serial = 100;
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        installed();
        // A school picked in an earlier test stays in the process-wide AppState.
        AppState.INSTANCE.schoolSelected = false;
        open();
    }

    private void open() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    private static String mobile() {
        // Serial 101 gives "9100010100": ten digits while the serial has three.
        return "91000" + (++serial) + "00";
    }

    private static String code() {
        // The code this device stores; a member seeded with it is logged in here, while any other
        // value such as "999999" means another device.
        return TestHost.prefs().getString("loggedInCode", "");
    }

    private static void member(String collection, String id, String mobile, String loggedInCode, String status) {
        // Seeds a member with the fixed name Asha, an empty email and school1, the same school
        // that chooseSchool picks.
        put(collection, id, "mobileNo", mobile, "loggedInCode", loggedInCode, "status", status,
                "name", "Asha", "email", "", "schoolId", "school1");
    }

    /** The school picked in ChooseSchool, shown when the screen comes back. */
    private void chooseSchool() {
        // Sets what a pick in ChooseSchool leaves in AppState, then pauses and resumes so the
        // activity reads it the way it does when the picker closes.
        AppState.INSTANCE.selectedSchool = new String[]{"Green Valley School", "school1"};
        AppState.INSTANCE.schoolSelected = true;
        controller.pause().resume();
    }

    /** Waits for the SMS, then types and submits the OTP it brings. */
    private void enterOtp(String mobile) throws Exception {
        // The OTP field appears only after the send completes, so the test waits for it before
        // reading the dialog and the SMS.
        TestHost.waitFor(() -> login.otpInput.getVisibility() == View.VISIBLE);
        assertEquals("An OTP has been sent to the entered mobile number.", TestHost.dialogMessage());
        type(login, R.id.otp, LocalServer.lastSms(mobile).otp);
        tap(login, R.id.submit);
    }

    private static void teacherAccount(String email, boolean verified) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Each Firebase call is idled so its task finishes before the next. Verification applies
        // the oobCode from the mail, and signing out leaves the login screen to do its own
        // sign-in.
        auth.createUserWithEmailAndPassword(email, "secret1");
        TestHost.idle();
        if (verified) {
            auth.getCurrentUser().sendEmailVerification();
            TestHost.idle();
            auth.applyActionCode(Mailbox.last(email, Mailbox.VERIFY_EMAIL).oobCode);
            TestHost.idle();
        }
        auth.signOut();
    }

    private void teacherLogin(String email, String password) {
        // Switches to the email form before typing.
        tap(login, R.id.tv5);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        tap(login, R.id.submit);
    }

    @Test
    public void studentLogsInWithTheOtpOfTheSms() throws Exception {
        String mobile = mobile();
        member("Students", "s1", mobile, code(), "active");
        type(login, R.id.mobile, mobile);
        tap(login, R.id.submit);
        enterOtp(mobile);
        // next gives the class name of the activity the login started.
        assertEquals(HomeStudent.class.getName(), next(login));
        assertEquals("student", TestHost.prefs().getString("member", ""));
        assertEquals("s1", TestHost.prefs().getString("userId", ""));
        assertEquals("yes", TestHost.prefs().getString("loggedIn", ""));
    }

    @Test
    public void mobileLoginRules() throws Exception {
        // Checks run in order: an empty number, then one too short (five digits), then a lookup
        // that finds no member.
        tap(login, R.id.submit);
        assertEquals("Enter your mobile number", snack(login));
        type(login, R.id.mobile, "98765");
        tap(login, R.id.submit);
        assertEquals("Enter a valid mobile number", snack(login));
        type(login, R.id.mobile, mobile());
        tap(login, R.id.submit);
        assertEquals("You are not a registered user. Click 'Create account' to register.", TestHost.dialogMessage());

        String mobile = mobile();
        member("Students", "s2", mobile, code(), "inactive");
        type(login, R.id.mobile, mobile);
        tap(login, R.id.submit);
        // A suspended student still gets the OTP: the wrong code "x" is rejected first, and
        // suspension is reported only after the real code.
        TestHost.waitFor(() -> login.otpInput.getVisibility() == View.VISIBLE);
        type(login, R.id.otp, "x");
        tap(login, R.id.submit);
        assertEquals("OTP is not valid.", TestHost.dialogMessage());
        type(login, R.id.otp, LocalServer.lastSms(mobile).otp);
        tap(login, R.id.submit);
        assertEquals("Your account has been temporarily suspended.", TestHost.dialogMessage());
    }

    @Test
    public void staffTakesOverAnAccountLoggedInOnAnotherDevice() throws Exception {
        String mobile = mobile();
        // "999999" differs from this device's code, so after the OTP the login offers to take the
        // account over.
        member("Staff", "f1", mobile, "999999", "active");
        tap(login, R.id.tv6);
        type(login, R.id.mobile, mobile);
        tap(login, R.id.submit);
        enterOtp(mobile);
        assertTrue(TestHost.dialogMessage().startsWith("You are currently logged in to another device."));
        assertEquals("Continue", click(AlertDialog.BUTTON_POSITIVE));
        // Continue writes this device's code onto the staff record, then goes on to HomeStudent as
        // student login does.
        assertEquals(code(), find("Staff", "mobileNo", mobile).get(0).getString("loggedInCode"));
        assertEquals(HomeStudent.class.getName(), next(login));
        assertEquals("staff", TestHost.prefs().getString("member", ""));
    }

    /** Create account: the checks, then the confirmation, then the OTP. */
    private void register(int tab, String name, String mobile, String klass) throws Exception {
        // Opens create account and the given tab, fills the form and a school, then confirms,
        // leaving the OTP step to the caller.
        tap(login, R.id.tv2);
        tap(login, tab);
        type(login, R.id.name, name);
        type(login, R.id.mobile, mobile);
        type(login, R.id.class_s, klass);
        chooseSchool();
        tap(login, R.id.submit);
        assertEquals("Confirm account creation?", TestHost.dialogMessage());
        click(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void studentRegistrationAddsTheMemberWithItsDefaultGroup() throws Exception {
        String mobile = mobile();
        register(R.id.tv4, "asha rao", mobile, "07");
        enterOtp(mobile);
        assertEquals(HomeStudent.class.getName(), next(login));
        DocumentSnapshot student = find("Students", "mobileNo", mobile).get(0);
        // The name is saved in title case and the class without its leading zero: "asha rao" and
        // "07" become "Asha Rao" and "7".
        assertEquals("Asha Rao", student.getString("name"));
        assertEquals("7", student.getString("currentClass"));
        assertEquals("Student", student.getString("type"));
        assertEquals("school1", student.getString("schoolId"));
        assertEquals(code(), student.getString("loggedInCode"));
        assertEquals(student.getId(), TestHost.prefs().getString("userId", ""));
        String group = "Students/" + student.getId() + "/Groups";
        // Registration also writes a Welcome group and one message under the default1 group.
        assertEquals("Welcome", find(group, "name", "Welcome").get(0).getString("name"));
        assertEquals(1, count(group + "/default1/Messages"));
    }

    @Test
    public void staffDefaultGroupIsWrittenUnderStaff() throws Exception {
        String mobile = mobile();
        // Staff register with an empty class, which this tab accepts, and nothing is written under
        // Students.
        register(R.id.tv6, "ravi", mobile, "");
        enterOtp(mobile);
        assertEquals(HomeStudent.class.getName(), next(login));
        DocumentSnapshot staff = find("Staff", "mobileNo", mobile).get(0);
        assertEquals("Staff", staff.getString("type"));
        assertEquals("staff", TestHost.prefs().getString("member", ""));
        assertEquals(1, count("Staff/" + staff.getId() + "/Groups/default1/Messages"));
        assertEquals(0, count("Students"));
    }

    @Test
    public void registrationChecksAndNumbersInUse() throws Exception {
        tap(login, R.id.tv2);
        // Each submit stops at the first failed check: name, mobile length, class ("13" fails, "7"
        // passes), then the school, not yet picked.
        tap(login, R.id.submit);
        assertEquals("Enter your name", snack(login));
        type(login, R.id.name, "asha");
        type(login, R.id.mobile, "98765");
        tap(login, R.id.submit);
        assertEquals("Enter a valid mobile number", snack(login));
        type(login, R.id.mobile, mobile());
        type(login, R.id.class_s, "13");
        tap(login, R.id.submit);
        assertEquals("Enter a valid class", snack(login));
        type(login, R.id.class_s, "7");
        tap(login, R.id.submit);
        assertEquals("Choose your school", snack(login));

        String teacher = mobile();
        // A number already used by a teacher is refused outright, while one used by staff is
        // pointed to login. Both are caught from the student tab, so the lookup is not limited to
        // the chosen type.
        put("Teachers", "t1", "mobileNo", teacher);
        register(R.id.tv4, "asha", teacher, "7");
        assertEquals("The entered mobile number is already registered.", TestHost.dialogMessage());
        String staff = mobile();
        member("Staff", "f2", staff, code(), "active");
        register(R.id.tv4, "asha", staff, "7");
        assertEquals("Account already exists for this mobile number. Use it to login.", TestHost.dialogMessage());
    }

    @Test
    public void teacherSignUpSendsTheVerificationMail() {
        String email = "la" + (++serial) + "@school.example";
        tap(login, R.id.tv2);
        tap(login, R.id.tv5);
        type(login, R.id.email, email);
        type(login, R.id.password, "secret1");
        type(login, R.id.password2, "secret1");
        tap(login, R.id.submit);
        // Accepts the confirmation dialog that sign-up shows first.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Check your email to complete registration.", TestHost.dialogMessage());
        assertNotNull(Mailbox.last(email, Mailbox.VERIFY_EMAIL));
        Dialog created = ShadowAlertDialog.getLatestDialog();
        // Ok closes the dialog and puts the screen back in mobile mode.
        assertEquals("Ok", click(AlertDialog.BUTTON_POSITIVE));
        assertFalse(created.isShowing());
        assertTrue(login.mobileMode);

        tap(login, R.id.tv2);
        type(login, R.id.password, "secret1");
        type(login, R.id.password2, "secret1");
        // This second sign-up types only the passwords and ends in the already-registered message.
        tap(login, R.id.submit);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("The entered email is already registered. You can login with this email.", TestHost.dialogMessage());
    }

    @Test
    public void teacherSignUpWithAnUnregisteredDomainOffersAddSchool() {
        tap(login, R.id.tv2);
        tap(login, R.id.tv5);
        // This domain is not a registered school domain, unlike the one used elsewhere; the
        // negative button offers registration and opens AddSchool.
        type(login, R.id.email, "head@other.example");
        type(login, R.id.password, "secret1");
        type(login, R.id.password2, "secret1");
        tap(login, R.id.submit);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Your school domain is not registered for this app.", TestHost.dialogMessage());
        assertEquals("Register now", click(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(AddSchool.class.getName(), next(login));
    }

    @Test
    public void verifiedTeacherCompletesTheProfileOnceThenGoesToGroups() {
        String email = "la" + (++serial) + "@school.example";
        teacherAccount(email, true);
        teacherLogin(email, "secret1");
        // A verified teacher with no Teachers record is sent to TeacherLogin2, with the email as
        // emailSaved, to fill in the profile.
        Intent profile = shadowOf(login).getNextStartedActivity();
        assertEquals(TeacherLogin2.class.getName(), profile.getComponent().getClassName());
        assertEquals(email, profile.getStringExtra("emailSaved"));

        put("Teachers", "t2", "email", email, "mobileNo", mobile(), "loggedInCode", code(), "status", "active",
                "name", "Meera", "schoolId", "school1");
        // Once the record exists, a fresh screen logs the same account straight into
        // GroupsCreated.
        open();
        teacherLogin(email, "secret1");
        assertEquals(GroupsCreated.class.getName(), next(login));
        assertEquals("teacher", TestHost.prefs().getString("member", ""));
        assertEquals("t2", TestHost.prefs().getString("userId", ""));
    }

    @Test
    public void teacherLoginRulesAndTakeover() {
        // Outcomes in order: unknown email, wrong password, pending verification, then the
        // another-device takeover for a record whose code is "999999".
        teacherLogin("la" + (++serial) + "@school.example", "secret1");
        assertEquals("The entered email is not registered.", TestHost.dialogMessage());
        String email = "la" + (++serial) + "@school.example";
        teacherAccount(email, false);
        teacherLogin(email, "wrong1");
        assertEquals("The entered password is incorrect.", TestHost.dialogMessage());
        teacherLogin(email, "secret1");
        assertEquals("Email verification is pending. Check your email for details.", TestHost.dialogMessage());

        String verified = "la" + (++serial) + "@school.example";
        teacherAccount(verified, true);
        put("Teachers", "t3", "email", verified, "loggedInCode", "999999", "status", "active");
        teacherLogin(verified, "secret1");
        assertEquals("Continue", click(AlertDialog.BUTTON_POSITIVE));
        assertEquals(code(), find("Teachers", "email", verified).get(0).getString("loggedInCode"));
        assertEquals(GroupsCreated.class.getName(), next(login));
    }

    @Test
    public void passwordRecovery() {
        String email = "la" + (++serial) + "@school.example";
        teacherAccount(email, false);
        tap(login, R.id.tv5);
        tap(login, R.id.forgot_pwd);
        Dialog recovery = ShadowDialog.getLatestDialog();
        ((TextView) recovery.findViewById(R.id.name)).setText("nobody@school.example");
        // An unknown address keeps the dialog open with an error inside it; a registered one sends
        // the reset mail, closes the dialog and reports in a separate dialog.
        recovery.findViewById(R.id.submit).performClick();
        TestHost.idle();
        assertEquals("Email not registered", ((TextView) recovery.findViewById(R.id.error)).getText().toString());
        ((TextView) recovery.findViewById(R.id.name)).setText(email);
        recovery.findViewById(R.id.submit).performClick();
        TestHost.idle();
        assertNotNull(Mailbox.last(email, Mailbox.RESET_PASSWORD));
        assertFalse(recovery.isShowing());
        assertEquals("Password recovery instructions has been sent to '" + email + "'.", TestHost.dialogMessage());
    }

    @Test
    public void passwordRecoveryLookupFailureCanBeTriedAgain() {
        tap(login, R.id.tv5);
        tap(login, R.id.forgot_pwd);
        Dialog recovery = ShadowDialog.getLatestDialog();
        TextView error = recovery.findViewById(R.id.error);
        Button submit = recovery.findViewById(R.id.submit);
        // A lookup failure is fed straight to the callback as a failed task; submit is disabled
        // first so that re-enabling it can be seen.
        submit.setEnabled(false);
        new PasswordRecoveryCallback(login, "asha@school.example", recovery, error, submit, recovery.findViewById(R.id.cancel),
                recovery.findViewById(R.id.name), recovery.findViewById(R.id.loader))
                .onComplete(Tasks.forException(new Exception("network down")));
        assertEquals("Please try again.", error.getText().toString());
        assertTrue(submit.isEnabled());
    }
}
