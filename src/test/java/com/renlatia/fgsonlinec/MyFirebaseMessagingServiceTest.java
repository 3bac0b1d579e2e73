/*
 * Drives the push service with bundles shaped like real deliveries and checks three effects: the
 * unread row the service keeps per group in the notification database, the notification it posts,
 * and the home screen it may start. Each test first writes a session into the default preferences,
 * because whether a push counts depends on the stored member kind, user id and joined groups. push
 * then hands the message to onMessageReceived and runs the main looper, so posted work has
 * finished before the asserts read the results.
 */
package com.renlatia.fgsonlinec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import app.auth.AppState;
import app.auth.NotificationDbHelper;

import com.google.firebase.messaging.RemoteMessage;
import com.renlatia.fgsonlinec.student.HomeStudent;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Reset before every test because AppState.INSTANCE is shared and the home-screen test
        // switches it to "no".
        AppState.INSTANCE.pushKeepsScreen = "yes";
    }

    private static void session(String member, String userId, String joined) {
        // commit writes synchronously, so the very next push sees the session; a later call
        // replaces all four keys, which whoTakesWhichPush uses to switch users mid-test.
        TestHost.prefs().edit().putString("member", member).putString("userId", userId)
                .putString("groupsJoinedId", joined).putString("loggedIn", "yes").commit();
    }

    /** A push as the device hands it to the service: data "extra" holds a JSON array of one entry. */
    private void push(String group, String from, String senderId, String text) throws Exception {
        JSONObject entry = new JSONObject().put("title", "Class 7A").put("message", text)
                .put("typeBucket", group).put("from", from).put("sid", senderId);
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/" + group);
        bundle.putString("extra", new JSONArray().put(entry).toString());
        service.onMessageReceived(new RemoteMessage(bundle));
        TestHost.idle();
    }

    /** The unread row of a group: {last message, count}, or null. */
    private static String[] unread(String group) {
        // Opens the database afresh and scans every row: column 1 is matched against the group,
        // and columns 2 and 3 give the last message and the count, which is stored as a string,
        // hence the "1" and "2" asserts.
        Cursor rows = new NotificationDbHelper(RuntimeEnvironment.getApplication()).getAllNotifications();
        try {
            while (rows.moveToNext()) {
                if (rows.getString(1).equals(group)) {
                    return new String[]{rows.getString(2), rows.getString(3)};
                }
            }
            return null;
        } finally {
            rows.close();
        }
    }

    private static Notification shownNotification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Takes the notification posted under id 0; the first test finds the second push's text
        // there, so a later push replaces the earlier one under that id.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void studentPushCountsUnreadAndShowsTheNotification() throws Exception {
        session("student", "s1", "g1");
        push("g1", "TtoS", "t1", "Homework is page 12");
        assertEquals("1", unread("g1")[1]);
        // The second push to the same group replaces the stored message and raises the count to
        // "2" instead of adding a row.
        push("g1", "TtoS", "t1", "Bring your atlas");
        assertEquals("Bring your atlas", unread("g1")[0]);
        assertEquals("2", unread("g1")[1]);

        Notification notification = shownNotification();
        assertEquals("channel01", notification.getChannelId());
        assertEquals("Class 7A", shadowOf(notification).getContentTitle());
        assertEquals("Bring your atlas", shadowOf(notification).getContentText());
    }

    @Test
    public void aPushWithoutAValidExtraIsDropped() {
        session("student", "s1", "g1");
        Bundle bundle = new Bundle();
        bundle.putString("extra", "not a list");
        // The first extra is not JSON and the second is an empty array; reusing the bundle only
        // overwrites the key, and neither delivery may leave a row.
        service.onMessageReceived(new RemoteMessage(bundle));
        bundle.putString("extra", "[]");
        service.onMessageReceived(new RemoteMessage(bundle));
        assertNull(unread("g1"));
    }

    @Test
    public void whoTakesWhichPush() throws Exception {
        session("student", "s1", "g1,g2");
        // A student ignores a "StoT" push even for a joined group.
        push("g1", "StoT", "s9", "from a classmate");
        assertNull(unread("g1"));

        // As teacher t1: a "StoT" push counts, a "TtoS" push whose sid is the teacher's own userId
        // is skipped, and one from another teacher counts and sets ttosForTeacher.
        session("teacher", "t1", "g2,g3,g4");
        push("g2", "StoT", "s9", "a question");
        assertEquals("1", unread("g2")[1]);
        push("g3", "TtoS", "t1", "my own post");
        assertNull(unread("g3"));
        push("g4", "TtoS", "t2", "a colleague's post");
        assertEquals("1", unread("g4")[1]);
        assertEquals("yes", AppState.INSTANCE.ttosForTeacher);

        // a later push counts only for a joined group
        session("teacher", "t1", "g4");
        // g2 is no longer joined, so its row keeps the count from before instead of rising to "2".
        push("g2", "StoT", "s9", "left group");
        assertEquals("1", unread("g2")[1]);

        // With an empty member nobody counts the push, even though loggedIn is still "yes".
        session("", "", "g5");
        push("g5", "TtoS", "t1", "nobody logged in");
        assertNull(unread("g5"));
    }

    @Test
    public void pushInFrontOfAHomeScreenOpensTheHomeAgain() throws Exception {
        AppState.INSTANCE.pushKeepsScreen = "no";
        session("student", "s1", "g1");
        push("g1", "TtoS", "t1", "new notes");
        // getNextStartedActivity removes the intent it returns, so each check sees only what the
        // latest push started.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeStudent.class.getName(), home.getComponent().getClassName());

        session("teacher", "t1", "g2");
        push("g2", "StoT", "s1", "a question");
        home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GroupsCreated.class.getName(), home.getComponent().getClassName());

        // Only loggedIn changes; member and userId still name the teacher, so this isolates the
        // logged-in check.
        TestHost.prefs().edit().putString("loggedIn", "no").commit();
        push("g2", "StoT", "s1", "while logged out");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
