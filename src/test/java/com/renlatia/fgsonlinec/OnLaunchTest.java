/*
 * Runs the launch screen against a fresh store and checks where it sends each device. A new
 * install goes to login with a six-digit device code in prefs. A stored session goes to the
 * member's home only while the account document's loggedInCode matches the device's and its status
 * allows it. The Control/Version1_0 document and permission refusal can stop the launch with a
 * dialog. The static helpers below are shared with the sign-in tests through a static import; each
 * wraps a store or UI action with an idle of the main looper, so Firestore callbacks have landed
 * before the caller looks.
 */
package com.renlatia.fgsonlinec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.renlatia.fgsonlinec.student.HomeStudent;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnLaunchTest {
    /**
     * setUp grants these so the launch goes straight on; the permission tests deny them to reach
     * the request path.
     */
    private static final String[] ASKED = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Counts across the whole run, so every session gets a new userId (u1, u2, ...) and its own
     * account document, even when one test stores several sessions.
     */
    private static int ids;

    @Before
    public void setUp() throws Exception {
        TestHost.freshStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
    }

    private static OnLaunch launch() {
        // setup() takes the activity through create, start and resume; the idle then delivers the
        // Firestore reads it started, so the caller sees where the launch ended.
        OnLaunch launch = Robolectric.buildActivity(OnLaunch.class).setup().get();
        TestHost.idle();
        return launch;
    }

    /** A stored session of this device and the account document it points at. */
    private static void session(String member, String collection, String docCode, String status) {
        // The device's code is always "123456"; the account document gets docCode, so any other
        // value simulates a later sign-in on another device.
        String id = "u" + (++ids);
        TestHost.prefs().edit().putString("member", member).putString("userId", id)
                .putString("loggedInCode", "123456").putString("loggedIn", "yes").commit();
        put(collection, id, "loggedInCode", docCode, "status", status);
    }

    private static void control(String field, String value) {
        // update changes only this field of the version document; the idle lets the write land
        // before the next launch reads it.
        FirebaseFirestore.getInstance().collection("Control").document("Version1_0").update(field, value);
        TestHost.idle();
    }

    @Test
    public void newInstallLandsOnLoginWithADeviceCode() {
        assertEquals(LoginActivity.class.getName(), next(launch()));
        assertTrue(TestHost.prefs().getString("loggedInCode", "").matches("\\d{6}"));
        assertTrue(NotificationRequest.url.endsWith("/fcm/send"));
    }

    @Test
    public void storedSessionsGoToTheirHomeScreens() {
        session("teacher", "Teachers", "123456", "active");
        // Each session call replaces the stored member and userId, and each launch builds a new
        // activity; staff land on the student home.
        assertEquals(GroupsCreated.class.getName(), next(launch()));
        session("student", "Students", "123456", "active");
        assertEquals(HomeStudent.class.getName(), next(launch()));
        session("staff", "Staff", "123456", "active");
        assertEquals(HomeStudent.class.getName(), next(launch()));
    }

    @Test
    public void loginOnAnotherDeviceEndsThisSession() {
        session("student", "Students", "654321", "active");
        assertEquals(LoginActivity.class.getName(), next(launch()));
        // Ending the session sets userId to an empty string and loggedIn to "no" rather than
        // removing the keys.
        assertEquals("", TestHost.prefs().getString("userId", null));
        assertEquals("no", TestHost.prefs().getString("loggedIn", null));
    }

    @Test
    public void suspendedAccountAndInactiveVersionStopWithTheirMessage() {
        session("staff", "Staff", "123456", "inactive");
        // A suspended account starts no activity; only the dialog shows.
        assertNull(next(launch()));
        assertEquals("Your account has been temporarily suspended.", TestHost.dialogMessage());

        control("status", "stopped");
        OnLaunch launch = launch();
        assertEquals("This version of the app is no longer in service. Please install the latest version.",
                TestHost.dialogMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void updateDialogs() {
        control("update", "yes");
        control("updateMandatory", "yes");
        OnLaunch launch = launch();
        assertEquals("Update your app for continued usage.", TestHost.dialogMessage());
        // The mandatory update dialog offers "Update now" and "Exit"; Exit finishes the activity.
        assertEquals("Update now", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", click(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(launch.isFinishing());

        control("updateMandatory", "no");
        launch = launch();
        assertEquals("Please update your app for better usage.", TestHost.dialogMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        // The optional dialog's positive button opens the store page of the app's own package.
        assertEquals("market://details?id=com.renlatia.fgsonlinec", shadowOf(launch).getNextStartedActivity().getDataString());
        launch = launch();
        assertEquals("Not now", click(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(LoginActivity.class.getName(), next(launch));
    }

    @Test
    public void permissionsAreAskedWithTheCodeTheResultChecks() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ASKED);
        OnLaunch launch = launch();
        // The result goes back with exactly the code and permissions the launch asked with; the
        // launch then carries on to login.
        ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        int granted = PackageManager.PERMISSION_GRANTED;
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted, granted});
        TestHost.idle();
        assertEquals(LoginActivity.class.getName(), next(launch));
    }

    @Test
    public void permissionsDeniedForGoodShowTheDeniedDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ASKED);
        OnLaunch launch = launch();
        int denied = PackageManager.PERMISSION_DENIED;
        launch.onRequestPermissionsResult(1, ASKED, new int[]{denied, denied, denied});
        assertEquals("All permissions asked are required for this application to work.", TestHost.dialogMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(launch.isFinishing());
    }

    // What the sign-in tests share.

    /** A new install run to the login screen: the device code and the server settings are in prefs. */
    static void installed() throws Exception {
        // Same start as setUp plus one launch, so prefs hold the device code and server settings
        // afterwards.
        TestHost.freshStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        launch();
    }

    /** Clicks a button of the newest dialog and gives its label. */
    static String click(int which) {
        // getLatestAlertDialog gives null when no dialog was shown, so this throws in that case;
        // the label is read from the same button after the click.
        Button button = ShadowAlertDialog.getLatestAlertDialog().getButton(which);
        button.performClick();
        TestHost.idle();
        return button.getText().toString();
    }

    static void put(String collection, String id, Object... fields) {
        Map<String, Object> doc = new HashMap<>();
        // Fields come as name, value pairs: an odd count throws ArrayIndexOutOfBoundsException and
        // a non-String name throws ClassCastException. set replaces the whole document.
        for (int i = 0; i < fields.length; i += 2) {
            doc.put((String) fields[i], fields[i + 1]);
        }
        FirebaseFirestore.getInstance().collection(collection).document(id).set(doc);
        TestHost.idle();
    }

    static List<DocumentSnapshot> find(String collection, String field, String value) {
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection(collection).whereEqualTo(field, value).get();
        TestHost.idle();
        // getResult throws if the query has not completed by the end of the idle or has failed, so
        // a slow or failed read shows as an exception, not an empty list.
        return task.getResult().getDocuments();
    }

    static int count(String collection) {
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection(collection).get();
        TestHost.idle();
        return task.getResult().size();
    }

    /** The activity the screen started, or null. */
    static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The intent is consumed, so a second call gives the next started activity or null.
        return next == null ? null : next.getComponent().getClassName();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    /**
     * The text of the newest snackbar the screen shows. The snackbar is then taken away, so the
     * next one shows at once instead of waiting for this one's timeout and animation.
     */
    static String snack(Activity activity) throws ReflectiveOperationException {
        // Half a second of looper time lets a snackbar shown by the last action be added to the
        // content view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup content = activity.findViewById(android.R.id.content);
        String text = null;
        // Scans from the last child down: the first snackbar met is the newest, and removing by
        // index never shifts the children still to visit.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                if (text == null) {
                    text = ((TextView) content.getChildAt(i).findViewById(R.id.text)).getText().toString();
                }
                content.removeViewAt(i);
            }
        }
        // Clearing the manager's private static field drops its record of the removed snackbar, so
        // the next one goes to a fresh manager and shows at once.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
        return text;
    }
}
