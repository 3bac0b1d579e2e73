/*
 * Robolectric tests of the teacher home screen, GroupsCreated, run against a store emptied in
 * setUp and preferences naming teacher t1 and a school. Groups are written under
 * Teachers/t1/Groups with Timestamps that decide their order. Unread counts go into the local
 * notification database through NotificationDbHelper. The static helpers start the screen, lay out
 * the list and read its rows, tap rows and read documents back. JoinGroupTest and NewGroupTest
 * reuse them, so changing their signatures or output format affects those tests too.
 */
package com.renlatia.fgsonlinec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.NotificationDbHelper;
import app.groups.GroupListAdapter;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renlatia.fgsonlinec.ChooseSchool;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.model.Member;
import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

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
import java.util.List;

/** Teacher home: the group list, its search, opening a group, a pending request, the menu and logout. */
@RunWith(RobolectricTestRunner.class)
public class GroupsCreatedTest {
    @Before
    public void setUp() throws Exception {
        TestHost.freshStore();
        // commit() writes the preferences synchronously, so the screen started next reads these
        // values.
        TestHost.prefs().edit().putString("userId", "t1").putString("emailSaved", "t1@school.example")
                .putString("schoolId", "school1").commit();
    }

    static DocumentReference myGroup(String id) {
        return FirebaseFirestore.getInstance().collection("Teachers").document("t1").collection("Groups").document(id);
    }

    /** A group in the teacher's list, as NewGroup or a join writes it, made at the given second. */
    static void addGroup(String id, String name, String invited, String tag3, long seconds) {
        // The codes are built from the second, so the group made at 100 has codes "2100100" and
        // "8100100", which the extras test checks.
        Group group = new Group(name, name + " notes", "o1@school.example", "o1", "2100" + seconds, "8100" + seconds, "100", invited, "active", "", "", tag3, "", "", "");
        // The Timestamp in seconds orders the list: larger seconds means newer, so g3 at 300 comes
        // before g2 at 200.
        group.setTimestamp(new Timestamp(seconds, 0));
        myGroup(id).set(group);
        // Idling lets the write finish before the screen or its listener reads the collection.
        TestHost.idle();
    }

    static GroupsCreated start() {
        GroupsCreated activity = Robolectric.buildActivity(GroupsCreated.class).setup().get();
        TestHost.idle();
        return activity;
    }

    static RecyclerView list(GroupsCreated activity) {
        RecyclerView list = activity.findViewById(R.id.lv);
        // A RecyclerView makes no child rows until it is measured and laid out; a fixed 480 by
        // 3000 frame is tall enough for every row these tests add, so getChildAt sees them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    /** Each shown row as "name|description or last message|unread count|pending label". */
    static List<String> rows(GroupsCreated activity) {
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        // Only laid-out children are counted, so the result is the rows actually on screen, in
        // display order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView count = row.findViewById(R.id.count);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + "|" + ((TextView) row.findViewById(R.id.email)).getText()
                    + "|" + (count.getVisibility() == View.VISIBLE ? count.getText() : "")
                    + "|" + (row.findViewById(R.id.status).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.status)).getText() : ""));
        }
        return rows;
    }

    static Intent tapRow(GroupsCreated activity, int index) {
        list(activity).getChildAt(index).performClick();
        TestHost.idle();
        // Returns null when the tap starts nothing, as for a pending request that only shows a
        // dialog.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void unread(String groupId, String lastMessage, String count) {
        new NotificationDbHelper(RuntimeEnvironment.getApplication()).insertNotification(groupId, lastMessage, count);
    }

    @Test
    public void homeListsUnreadGroupsFirstThenNewestWithTheSchoolAsTitle() {
        addGroup("g1", "Maths", "created", "", 100);
        addGroup("g2", "Science", "created", "quiz", 200);
        addGroup("g3", "Art", "invitationPending", "", 300);
        // g1 has 3 unread messages, so it heads the list although it is the oldest group.
        unread("g1", "Bring your atlas", "3");
        // rows of groups left since: more local rows than groups, g1's row is the oldest
        unread("left1", "old", "1");
        unread("left2", "old", "1");
        unread("left3", "old", "1");

        GroupsCreated activity = start();

        assertEquals("Green Valley School", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Green Valley School", TestHost.prefs().getString("displayName", ""));
        // Unread groups come first and the rest newest first: Maths, then Art at 300, then Science
        // at 200. The unread row shows the last message in place of the description.
        assertEquals(Arrays.asList("Maths|Bring your atlas|3|", "Art|Art notes||Request pending", "Science|Science notes||"), rows(activity));
        // The saved ids run newest first by timestamp, independent of the unread ordering of the
        // rows.
        assertEquals("g3,g2,g1", TestHost.prefs().getString("groupsJoinedId", ""));

        // a later group joins the list once; the others are not repeated
        addGroup("g4", "Music", "created", "", 400);
        // The new group arrives after the screen started, so the list must follow later changes to
        // the collection rather than reading it once.
        assertEquals(Arrays.asList("Maths|Bring your atlas|3|", "Art|Art notes||Request pending", "Science|Science notes||", "Music|Music notes||"), rows(activity));
    }

    @Test
    public void withoutASchoolTheTeacherChoosesOne() {
        // An empty school id sends the teacher to ChooseSchool and leaves the generic title.
        TestHost.prefs().edit().putString("schoolId", "").commit();
        GroupsCreated activity = start();
        assertEquals("MySchool", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(ChooseSchool.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void openingAGroupStartsItsScreenWithItsExtras() {
        addGroup("g1", "Maths", "created", "", 100);
        addGroup("g2", "Science", "created", "quiz", 200);
        GroupsCreated activity = start();

        // With no unread rows the order is g2 then g1, so index 1 is Maths, whose empty tag3 opens
        // TeacherGroupMessages.
        Intent messages = tapRow(activity, 1);
        assertEquals(TeacherGroupMessages.class.getName(), messages.getComponent().getClassName());
        String[][] extras = {{"groupId", "g1"}, {"groupName", "Maths"}, {"groupDescription", "Maths notes"},
                {"groupCreatedByEmail", "o1@school.example"}, {"groupCreatedById", "o1"}, {"groupCode", "2100100"},
                {"groupCodeRw", "8100100"}, {"groupCodePrefix", "100"}, {"status", "active"}, {"tag1", ""}, {"tag2", ""}, {"tag3", ""}};
        for (String[] extra : extras) {
            assertEquals(extra[0], extra[1], messages.getStringExtra(extra[0]));
        }
        String time = new SimpleDateFormat("dd MMM yy hh:mm a").format(new Date(100000L));
        // The pattern yields "dd MMM yy" in the first 9 characters and "hh:mm a" after the space
        // at index 9; the expected text swaps that space for " at ". Both sides use the default
        // time zone, so the check holds wherever it runs.
        assertEquals(time.substring(0, 9) + " at " + time.substring(10), messages.getStringExtra("time"));

        // Science has tag3 "quiz", so its row opens TeacherQuizGroup instead.
        Intent quiz = tapRow(activity, 0);
        assertEquals(TeacherQuizGroup.class.getName(), quiz.getComponent().getClassName());
        assertEquals("g2", quiz.getStringExtra("groupId"));
    }

    @Test
    public void searchShowsMatchesWithTheirOwnBadgeAndOpensTheMatchedGroup() throws Exception {
        addGroup("g1", "Maths", "created", "", 100);
        addGroup("g2", "Science", "created", "quiz", 200);
        addGroup("g3", "Art", "created", "", 300);
        unread("g1", "Bring your atlas", "3");
        GroupsCreated activity = start();

        // Upper case still matches "Science", so the search ignores case.
        activity.searchView.setQuery("SCIENCE", false);
        // Android filtering runs off the main thread, so the rows are awaited rather than read
        // after a single idle.
        TestHost.waitFor(() -> rows(activity).size() == 1);
        assertEquals(Arrays.asList("Science|Science notes||"), rows(activity));
        // Position 0 of the filtered list must open the matched group, not the group at position 0
        // of the full list.
        Intent quiz = tapRow(activity, 0);
        assertEquals(TeacherQuizGroup.class.getName(), quiz.getComponent().getClassName());
        assertEquals("g2", quiz.getStringExtra("groupId"));
        assertEquals("Science", quiz.getStringExtra("groupName"));

        // a description matches too
        activity.searchView.setQuery("maths not", false);
        // "maths not" matches the start of "Maths notes", the description, and the unread badge
        // stays with its group in the filtered list.
        TestHost.waitFor(() -> rows(activity).get(0).startsWith("Maths"));
        assertEquals(Arrays.asList("Maths|Bring your atlas|3|"), rows(activity));

        activity.searchView.setQuery("", false);
        // Clearing the query restores all three groups.
        TestHost.waitFor(() -> rows(activity).size() == 3);
    }

    @Test
    public void aPictureFailingAfterASearchShowsItsOwnGroupsPlaceholder() {
        addGroup("g1", "Maths", "created", "", 100);
        addGroup("g2", "Science", "created", "quiz", 200);
        GroupListAdapter adapter = (GroupListAdapter) list(start()).getAdapter();
        ImageView picture = new ImageView(RuntimeEnvironment.getApplication());
        // Science's picture (none is stored) is still loading when a search leaves only Maths
        adapter.loadGroupImage(0, picture);
        GroupListAdapter.GroupFilter filter = (GroupListAdapter.GroupFilter) adapter.getFilter();
        // The filter is run directly, so Maths takes position 0 while Science's load is still
        // pending; the placeholder must be Science's quiz image, chosen from the group the load
        // started for.
        filter.publishResults("maths", filter.performFiltering("maths"));
        TestHost.idle();
        assertEquals(R.drawable.group_img_quiz, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deletingAPendingRequestRemovesBothDocuments() {
        addGroup("g3", "Art", "invitationPending", "", 300);
        DocumentReference membership = FirebaseFirestore.getInstance().collection("Teachers").document("o1")
                .collection("Groups").document("g3").collection("Members").document("t1");
        membership.set(new Member("Anita", "t1@school.example", "", "", "teacher", "school1", "requestReadWrite", "", "", "", ""));
        TestHost.idle();
        GroupsCreated activity = start();

        // A pending request opens nothing and explains itself in a dialog.
        assertNull(tapRow(activity, 0));
        assertEquals("Request not accepted yet.", TestHost.dialogMessage());
        // The neutral button deletes the teacher's copy and the owner's member entry, then
        // restarts the home screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestHost.idle();

        assertFalse(document("Teachers/t1/Groups/g3").exists());
        assertFalse(document("Teachers/o1/Groups/g3/Members/t1").exists());
        assertEquals(GroupsCreated.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensNewGroupAccountAndARefreshedHome() {
        GroupsCreated activity = start();
        shadowOf(activity).clickMenuItem(R.id.create);
        assertEquals(NewGroup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.profile);
        assertEquals(TeacherAccount.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(GroupsCreated.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheSessionAndSignsOut() {
        // An anonymous sign-in gives logout a current user to sign out.
        FirebaseAuth.getInstance().signInAnonymously();
        TestHost.idle();
        TestHost.prefs().edit().putString("loggedIn", "yes").putString("member", "teacher").putString("mobileNo", "9000000002")
                .putString("userName", "Anita").putString("displayName", "Green Valley School").putString("groupsJoinedId", "g1").commit();
        GroupsCreated activity = start();

        shadowOf(activity).clickMenuItem(R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();

        assertEquals("no", TestHost.prefs().getString("loggedIn", ""));
        for (String key : new String[]{"emailSaved", "member", "mobileNo", "userId", "schoolId", "userName", "displayName", "groupsJoinedId"}) {
            // The default "unset" tells a key missing from the preferences apart from one set to
            // empty; every key must be present and empty.
            assertEquals(key, "", TestHost.prefs().getString(key, "unset"));
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Logout also clears the application's user data.
        assertTrue(shadowOf(manager).isApplicationUserDataCleared());
    }

    /** The document at a path such as "Teachers/t1/Groups/g1", read through the store. */
    static DocumentSnapshot document(String path) {
        String[] parts = path.split("/");
        // Segments pair up as collection then document, so the path needs an even number of parts.
        DocumentReference reference = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) {
            reference = reference.collection(parts[i]).document(parts[i + 1]);
        }
        // A one-element array lets the listener store the snapshot from inside a lambda; it stays
        // null if the read has not succeeded by the time idle returns.
        final DocumentSnapshot[] result = new DocumentSnapshot[1];
        reference.get().addOnSuccessListener(snapshot -> result[0] = snapshot);
        TestHost.idle();
        return result[0];
    }
}
