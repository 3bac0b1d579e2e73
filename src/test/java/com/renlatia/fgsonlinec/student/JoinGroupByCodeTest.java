/*
 * Drives HomeStudent's join-by-code dialog under Robolectric against a store reset for each test,
 * checking which group a typed code finds, what a join writes and which inputs are refused.
 * teacherGroup seeds both the teacher's group document and its AllGroups mapping. search opens the
 * dialog from the join menu item and presses done. join chains a search, the select button and a
 * second done press that sends the request. Each test signs in, seeds groups and only then opens
 * HomeStudent, so the home screen reads data that already exists.
 */
package com.renlatia.fgsonlinec.student;

import static com.renlatia.fgsonlinec.student.HomeStudentTest.exists;
import static com.renlatia.fgsonlinec.TestHost.doc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.renlatia.fgsonlinec.model.GroupMapping;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.LocalServer;

/** Joining a group by its code from the student/staff home, and the rules of that dialog. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupByCodeTest {
    /**
     * Firestore instance of the store reset in setUp; every seed document in these tests is
     * written through it.
     */
    private FirebaseFirestore db;

    @Before
    public void setUp() throws Exception {
        // The store is reset before the instance is fetched, so each test sees only the documents
        // it seeds itself.
        TestHost.freshStore();
        db = FirebaseFirestore.getInstance();
    }

    /** A teacher's group and its AllGroups entry, as the teacher's screens write them. */
    void teacherGroup(String groupId, String name, String codeRw, String code, String extra1, String status) {
        // Each group carries two codes: the states test shows that typing codeRw yields an active
        // read-write join and typing code a read-only one. createdById t1 matches the Teachers/t1
        // path where the member entry is later written.
        db.collection("Teachers").document("t1").collection("Groups").document(groupId).set(TestHost.map(
                "name", name, "description", name + " class", "createdByEmail", "rao@school.in", "createdById", "t1",
                "groupCode", code, "groupCodeRw", codeRw, "groupCodePrefix", "G", "status", status));
        // The mapping gets an auto id, so it is found by its fields, not its path; extra1 is the
        // value the states test varies: "yes" gives an accepted join, "no" a pending request.
        db.collection("AllGroups").document().set(new GroupMapping(groupId, "t1", code, codeRw, "G", status, extra1, ""));
    }

    /** Opens the join dialog and presses done with the code. */
    static void search(HomeStudent home, String code) {
        // The menu item is clicked only when no dialog is showing, so repeated searches in one
        // test reuse the same dialog and keep its state, such as a selected group.
        if (home.joinDialog == null || !home.joinDialog.isShowing()) {
            shadowOf(home).clickMenuItem(R.id.join);
        }
        home.codeInput.setText(code);
        home.doneButton.performClick();
        // Runs queued main-looper work so the lookup's result reaches the dialog before the caller
        // asserts on it.
        TestHost.idle();
    }

    /** Searches, selects the found group and sends the request. */
    static void join(HomeStudent home, String code) {
        search(home, code);
        // The result layout is visible only when the code matched a group; a failure here means
        // the search itself failed, not the join.
        assertEquals(View.VISIBLE, home.resultLayout.getVisibility());
        home.selectButton.performClick();
        // Selecting turns done into "Send request", so the next click sends the request instead of
        // searching again.
        assertEquals("Send request", home.doneButton.getText().toString());
        home.doneButton.performClick();
        TestHost.idle();
    }

    static String error(HomeStudent home) {
        // Null when the error text is hidden, so an assertEquals against a message also fails when
        // no error was shown at all.
        return home.errorText.getVisibility() == View.VISIBLE ? home.errorText.getText().toString() : null;
    }

    static DocumentSnapshot groupDoc(String collection, String user, String groupId) {
        // Builds a user's own copy of a group, e.g. Staff/u-staff-join/Groups/gSci.
        return doc(collection + "/" + user + "/Groups/" + groupId);
    }

    @Test
    public void aStaffMemberJoinsByCodeAndFindsTheGroupOnTheStaffHome() {
        HomeStudentTest.signIn("staff", "u-staff-join");
        // 1234567 is this group's codeRw, and extra1 "no" makes the join a pending request rather
        // than an accepted one.
        teacherGroup("gSci", "Science", "1234567", "2234567", "no", "active");
        HomeStudent home = HomeStudentTest.open();

        search(home, "1234567");
        assertEquals("Science", ((TextView) home.joinDialog.findViewById(R.id.name)).getText().toString());
        assertEquals("rao@school.in", ((TextView) home.joinDialog.findViewById(R.id.admin)).getText().toString());
        join(home, "1234567");

        // A staff user's copy goes under Staff and none under Students; it holds requestReadWrite
        // because the read-write code was typed and invitationPending because extra1 was "no".
        DocumentSnapshot mine = groupDoc("Staff", "u-staff-join", "gSci");
        assertEquals("Science", mine.getString("name"));
        assertEquals("invitationPending", mine.getString("createdOrInvited"));
        assertEquals("requestReadWrite", mine.getString("status"));
        assertFalse(exists("Students/u-staff-join/Groups/gSci"));
        // The teacher's side of the request: a member entry keyed by the user id with the
        // signed-in user's name and type.
        DocumentSnapshot member = doc("Teachers/t1/Groups/gSci/Members/u-staff-join");
        assertEquals("Asha", member.getString("name"));
        assertEquals("staff", member.getString("type"));
        assertEquals("requestReadWrite", member.getString("status"));

        assertFalse(home.joinDialog.isShowing());
        // After a join the group id is a push topic and is added to the groupsJoinedId preference,
        // and HomeStudent restarts itself and finishes the current instance.
        assertTrue(LocalServer.topics().contains("gSci"));
        assertTrue(TestHost.prefs().getString("groupsJoinedId", "").contains("gSci"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeStudent.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // A fresh home lists the group marked "(pending)" since the request has not been accepted.
        assertEquals(Arrays.asList("Science: Science class (pending)"), HomeStudentTest.rows(HomeStudentTest.open()));
    }

    @Test
    public void theCodeAndTheGroupsEntryDecideTheStateOfTheJoin() {
        HomeStudentTest.signIn("student", "u-states");
        // gOpenRw: extra1 "yes" with the read-write code gives accepted/active; gOpenRo: "yes"
        // with the read-only code gives accepted/inactive; gAskRo: "no" with the read-only code
        // gives invitationPending/requestReadOnly.
        teacherGroup("gOpenRw", "Open", "1000001", "2000001", "yes", "active");
        teacherGroup("gOpenRo", "Open RO", "1000002", "2000002", "yes", "active");
        teacherGroup("gAskRo", "Ask RO", "1000003", "2000003", "no", "active");
        // {group, code typed, createdOrInvited, status}
        String[][] cases = {
                {"gOpenRw", "1000001", "accepted", "active"},
                {"gOpenRo", "2000002", "accepted", "inactive"},
                {"gAskRo", "2000003", "invitationPending", "requestReadOnly"},
        };
        for (String[] c : cases) {
            // A new home is opened per case because every successful join finishes the current
            // one.
            join(HomeStudentTest.open(), c[1]);
            DocumentSnapshot mine = groupDoc("Students", "u-states", c[0]);
            // The group id is the assertion message, naming the failing case.
            assertEquals(c[0], c[2], mine.getString("createdOrInvited"));
            assertEquals(c[0], c[3], mine.getString("status"));
        }
    }

    @Test
    public void refusesWhatItCannotJoin() {
        HomeStudentTest.signIn("staff", "u-refused");
        // Both twins share codeRw 1111111, so that code matches two groups and is refused with a
        // request to change it.
        teacherGroup("gTwin1", "Twin", "1111111", "2111111", "no", "active");
        teacherGroup("gTwin2", "Twin", "1111111", "2111112", "no", "active");
        // gOff is deactivated, so its code 2222222 finds it but cannot join it.
        teacherGroup("gOff", "Closed", "1222222", "2222222", "no", "deactivated");
        teacherGroup("gMine", "Mine", "1333333", "2333333", "no", "active");
        // The user already holds an accepted copy of gMine, so joining it fails only at the send
        // step.
        db.collection("Staff").document("u-refused").collection("Groups").document("gMine")
                .set(TestHost.map("name", "Mine", "createdOrInvited", "accepted", "status", "active"));
        HomeStudent home = HomeStudentTest.open();

        // Blank input after spaces gives "Enter group code"; " 123456 " and the unmatched 1999999
        // are invalid; 1111111 is the shared code; 2222222 is the deactivated group.
        String[][] cases = {
                {"  ", "Enter group code"},
                {" 123456 ", "Invalid group code"},
                {"1999999", "Invalid group code"},
                {"1111111", "Please ask group admin to change the group code"},
                {"2222222", "Group has been deactivated"},
        };
        for (String[] c : cases) {
            search(home, c[0]);
            assertEquals(c[0], c[1], error(home));
            // Every refusal keeps the result layout hidden, so nothing can be selected.
            assertEquals(View.GONE, home.resultLayout.getVisibility());
        }

        // Editing the code after selecting a group drops the selection: done searches again.
        search(home, "1333333");
        home.selectButton.performClick();
        // Changing the text after selecting resets joinState to "no" and done back to "Search".
        home.codeInput.setText("1333334");
        assertEquals("Search", home.doneButton.getText().toString());
        assertEquals("no", home.joinState);

        // join reuses the open dialog; the refusal comes after sending, leaves the existing copy
        // unchanged and starts no activity.
        join(home, "1333333");
        assertEquals("Group already joined", error(home));
        assertEquals("accepted", groupDoc("Staff", "u-refused", "gMine").getString("createdOrInvited"));
        assertNull(shadowOf(home).getNextStartedActivity());

        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next search reports missing connectivity.
        shadowOf(network).setActiveNetworkInfo(null);
        search(home, "1333333");
        assertEquals("Internet connectivity unavailable", error(home));
    }
}
