/*
 * Builds the student or staff home over a fresh store and reads what it shows. Each test writes
 * the session into prefs and the user's copies of groups under Students or Staff before opening
 * the screen. rows then forces a layout of the list and turns each row into a "name [badge]: text
 * (pending)" string, so one assert compares order, unread badges and pending marks together. The
 * tests cover ordering, the search filter, what a tap opens for each kind of group, the
 * pending-request dialog, and the list following live store changes.
 */
package com.renlatia.fgsonlinec.student;

import static com.renlatia.fgsonlinec.TestHost.doc;
import static com.renlatia.fgsonlinec.TestHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.renlatia.fgsonlinec.student.quiz_group.StudentQuizGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.auth.NotificationDbHelper;
import app.group.listeners.GroupsAdapter;
import standin.LocalServer;

/** The student/staff home: its list, its search, opening a group, a pending request, live changes. */
@RunWith(RobolectricTestRunner.class)
public class HomeStudentTest {
    private FirebaseFirestore db;

    @Before
    public void setUp() throws Exception {
        TestHost.freshStore();
        db = FirebaseFirestore.getInstance();
    }

    /** Signs in a user of the given kind ("student" or "staff") of the seeded school. */
    static void signIn(String member, String userId) {
        // clear() first drops keys left by an earlier test; apply updates the in-memory
        // preferences at once, ahead of its asynchronous disk write.
        TestHost.prefs().edit().clear().putString("member", member).putString("userId", userId)
                .putString("schoolId", "school1").putString("userName", "Asha").putString("emailSaved", "asha@x.in")
                .putString("mobileNo", "9000011111").apply();
    }

    /** The user's copy of a group, as a join or an invitation writes it. */
    void group(String collection, String user, String id, String name, String description, String createdOrInvited,
               String status, String tag3, long seconds) {
        // createdOrInvited and status decide how a row looks and what a tap does in these tests:
        // "accepted" with "active" opens the group, "invitationPending" with "requestReadWrite"
        // shows as pending, and "deactivated" only shows a dialog.
        Map<String, Object> g = map("name", name, "description", description, "createdByEmail", "rao@school.in",
                "createdById", "t1", "createdOrInvited", createdOrInvited, "status", status, "tag3", tag3, "tag4", "",
                "tag5", "");
        // seconds sets the order: a larger value is newer and is listed earlier.
        g.put("timestamp", new Timestamp(seconds, 0));
        db.collection(collection).document(user).collection("Groups").document(id).set(g);
    }

    static HomeStudent open() {
        HomeStudent home = Robolectric.buildActivity(HomeStudent.class).setup().get();
        TestHost.idle();
        return home;
    }

    /** The shown rows: "name [badge]: text (pending)". */
    static List<String> rows(HomeStudent home) {
        TestHost.idle();
        RecyclerView list = home.findViewById(R.id.lv);
        // A RecyclerView creates its row views during layout, so the list is measured and laid out
        // at 480 by 3000 pixels before its children are read; rows beyond that height would be
        // missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView count = row.findViewById(R.id.count);
            // The badge is included only when the count view is visible, and "(pending)" only when
            // the status view is.
            rows.add(((TextView) row.findViewById(R.id.name)).getText()
                    + (count.getVisibility() == View.VISIBLE ? " [" + count.getText() + "]" : "") + ": "
                    + ((TextView) row.findViewById(R.id.email)).getText()
                    + (row.findViewById(R.id.status).getVisibility() == View.VISIBLE ? " (pending)" : ""));
        }
        return rows;
    }

    static void tap(HomeStudent home, String name) {
        RecyclerView list = home.findViewById(R.id.lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches by prefix because a quiz row's name carries a suffix such as " (0 point)".
            if (((TextView) row.findViewById(R.id.name)).getText().toString().startsWith(name)) {
                row.performClick();
                TestHost.idle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(home));
    }

    @Test
    public void listsTheGroupsNewestFirstWithUnreadOnTopTitledBySchoolAndSubscribed() throws Exception {
        signIn("student", "u-list");
        group("Students", "u-list", "gAlg", "Algebra", "Maths homework", "accepted", "active", "", 100);
        group("Students", "u-list", "gBio", "Biology", "Cells", "accepted", "active", "", 300);
        group("Students", "u-list", "gChem", "Chemistry", "Acids", "accepted", "active", "", 200);
        // Unread rows as the push service stores them: one for Algebra, then rows of groups left since.
        NotificationDbHelper notes = new NotificationDbHelper(RuntimeEnvironment.getApplication());
        // The count is stored as a string and becomes the row's badge.
        notes.insertNotification("gAlg", "Homework due", "2");
        notes.insertNotification("gOld1", "bye", "1");
        notes.insertNotification("gOld2", "bye", "1");
        notes.insertNotification("gOld3", "bye", "1");
        notes.close();

        HomeStudent home = open();

        assertEquals("Green Valley School", home.title.getText().toString());
        assertEquals("Green Valley School", TestHost.prefs().getString("displayName", ""));
        // By time alone the order would be Biology (300), Chemistry (200), Algebra (100);
        // Algebra's unread row lifts it to the top, and rows of groups not in the list show
        // nowhere.
        assertEquals(Arrays.asList("Algebra [2]: Homework due", "Biology: Cells", "Chemistry: Acids"), rows(home));
        // Opening the home subscribes to each listed group's topic on the local server.
        assertTrue(LocalServer.topics().containsAll(Arrays.asList("gAlg", "gBio", "gChem")));

        // The search keeps each match's own badge and text.
        MaterialSearchView search = home.findViewById(R.id.search_view);
        // The match ignores case; filtering finishes off the main thread, so the test waits for
        // the row count instead of one idle.
        search.setQuery("CHEM", false);
        TestHost.waitFor(() -> rows(home).size() == 1);
        assertEquals(Arrays.asList("Chemistry: Acids"), rows(home));
        search.setQuery("", false);
        TestHost.waitFor(() -> rows(home).size() == 3);
    }

    @Test
    public void opensAQuizGroupOrTheMessagesAlsoAfterASearch() throws Exception {
        signIn("student", "u-open");
        group("Students", "u-open", "gQuiz", "Physics quiz", "Weekly", "accepted", "active", "quiz", 1700000000L);
        group("Students", "u-open", "gChat", "History", "Chat", "accepted", "active", "", 1700000500L);
        group("Students", "u-open", "gOff", "Drama", "Old", "accepted", "deactivated", "", 1600000000L);
        HomeStudent home = open();
        // Newest first: History (1700000500), then Physics quiz (1700000000), then Drama; a quiz
        // row's name adds its points.
        assertEquals(Arrays.asList("History: Chat", "Physics quiz (0 point): Weekly", "Drama: Old"), rows(home));

        tap(home, "Physics quiz");
        Intent quiz = shadowOf(home).getNextStartedActivity();
        assertEquals(StudentQuizGroup.class.getName(), quiz.getComponent().getClassName());
        assertEquals("gQuiz", quiz.getStringExtra("groupId"));
        assertEquals("Physics quiz", quiz.getStringExtra("groupName"));
        assertEquals("Weekly", quiz.getStringExtra("groupDescription"));
        assertEquals("rao@school.in", quiz.getStringExtra("groupCreatedByEmail"));
        assertEquals("t1", quiz.getStringExtra("groupCreatedById"));
        assertEquals("active", quiz.getStringExtra("status"));
        assertEquals("quiz", quiz.getStringExtra("tag3"));
        // The expected time uses the same pattern and the host's default time zone, so the check
        // holds wherever the test runs.
        assertEquals(new SimpleDateFormat("dd MMM yy 'at' hh:mm a").format(new Date(1700000000000L)),
                quiz.getStringExtra("time"));

        // A deactivated group only says so.
        tap(home, "Drama");
        // No activity starts for a deactivated group; only the dialog shows.
        assertEquals("This group has been deactivated.", TestHost.dialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());

        MaterialSearchView search = home.findViewById(R.id.search_view);
        search.setQuery("hist", false);
        TestHost.waitFor(() -> rows(home).size() == 1);
        // Tapping a row of the filtered list must still open the matching group with its own
        // extras and time.
        tap(home, "History");
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(StudentGroupMessages.class.getName(), chat.getComponent().getClassName());
        assertEquals("gChat", chat.getStringExtra("groupId"));
        assertEquals(new SimpleDateFormat("dd MMM yy 'at' hh:mm a").format(new Date(1700000500000L)),
                chat.getStringExtra("time"));
    }

    @Test
    public void aPictureFailingAfterASearchShowsItsOwnGroupsPlaceholder() throws Exception {
        signIn("student", "u-pic");
        group("Students", "u-pic", "gQuiz", "Physics quiz", "Weekly", "accepted", "active", "quiz", 100);
        group("Students", "u-pic", "gChat", "History", "Chat", "accepted", "active", "", 200);
        GroupsAdapter adapter = (GroupsAdapter) ((RecyclerView) open().findViewById(R.id.lv)).getAdapter();
        ImageView picture = new ImageView(RuntimeEnvironment.getApplication());
        // The quiz's picture (none is stored) is still loading when a search leaves only History
        adapter.loadGroupImage(1, picture);
        GroupsAdapter.GroupFilter filter = (GroupsAdapter.GroupFilter) adapter.getFilter();
        // publishResults gets performFiltering's result directly on the test thread, without
        // waiting for the filter's background thread.
        filter.publishResults("hist", filter.performFiltering("hist"));
        TestHost.idle();
        assertEquals(R.drawable.group_img_quiz, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPendingRequestIsKeptOnOkAndDeletedOnDeleteRequest() throws Exception {
        signIn("staff", "u-pend");
        group("Staff", "u-pend", "gPend", "Sports", "Football", "invitationPending", "requestReadWrite", "", 100);
        // The teacher's side of the request, which deleting the request must remove too.
        db.collection("Teachers").document("t1").collection("Groups").document("gPend").collection("Members")
                .document("u-pend").set(map("name", "Asha", "status", "requestReadWrite"));
        HomeStudent home = open();
        assertEquals(Arrays.asList("Sports: Football (pending)"), rows(home));

        tap(home, "Sports");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Request not accepted yet.", TestHost.dialogMessage());
        // OK closes the dialog and changes nothing: no activity starts and the row stays pending.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(Arrays.asList("Sports: Football (pending)"), rows(home));

        tap(home, "Sports");
        // The neutral button deletes the request: both documents go, the list empties and the
        // empty-list message shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestHost.idle();
        assertFalse(exists("Staff/u-pend/Groups/gPend"));
        assertFalse(exists("Teachers/t1/Groups/gPend/Members/u-pend"));
        assertEquals(Arrays.asList(), rows(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void aChangeToTheUsersGroupsReloadsTheListInPlace() throws Exception {
        signIn("student", "u-live");
        group("Students", "u-live", "gArt", "Art", "Drawing", "invitationPending", "requestReadWrite", "", 100);
        HomeStudent home = open();
        assertEquals(Arrays.asList("Art: Drawing (pending)"), rows(home));

        // The teacher accepts the request, then invites the user to another group.
        db.collection("Students").document("u-live").collection("Groups").document("gArt")
                .update("createdOrInvited", "accepted", "status", "active");
        TestHost.idle();
        assertEquals(Arrays.asList("Art: Drawing"), rows(home));
        group("Students", "u-live", "gMus", "Music", "Songs", "invited", "inactive", "", 200);
        TestHost.idle();
        // Listed once each (a live addition goes to the end until the next reload).
        List<String> rows = rows(home);
        // Sorted because a live addition lands at the end until the next full reload; only which
        // rows appear, each once, is compared.
        java.util.Collections.sort(rows);
        assertEquals(Arrays.asList("Art: Drawing", "Music: Songs"), rows);
        // The live reload neither finishes the screen nor opens another.
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    static boolean exists(String path) {
        // Throws NullPointerException if the read did not succeed within doc's idle.
        return doc(path).exists();
    }
}
