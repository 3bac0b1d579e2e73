/*
 * Checks that StudentGroupInfo shows a group's details from its intent extras and that the leave
 * switch, after a confirmation dialog, removes the membership. setUp seeds teacher t1, whose
 * stored name the subtitle shows, while member writes both sides of a membership: the user's copy
 * under Students or Staff and the member entry under the teacher's group. open starts the screen
 * with the same extras the group screens pass. Answering yes deletes both documents and restarts
 * HomeStudent in a cleared task; answering no keeps them and unchecks the switch.
 */
package com.renlatia.fgsonlinec.student;

import static com.renlatia.fgsonlinec.TestHost.answer;
import static com.renlatia.fgsonlinec.student.HomeStudentTest.exists;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** A group's details, and leaving the group from there. */
@RunWith(RobolectricTestRunner.class)
public class StudentGroupInfoTest {
    /**
     * Firestore instance of the freshly reset store, used to seed the teacher and memberships.
     */
    private FirebaseFirestore db;

    @Before
    public void setUp() throws Exception {
        TestHost.freshStore();
        db = FirebaseFirestore.getInstance();
        // The subtitle's "Mrs Rao" comes from this document; the extras carry only the creator's
        // id and email.
        db.collection("Teachers").document("t1").set(TestHost.map("name", "Mrs Rao"));
    }

    /** The group the user is in: the user's copy and the teacher's member entry. */
    void member(String collection, String user, String groupId) {
        // collection is Students or Staff, so the same seed serves both tests; the staff test
        // shows the copy under Staff is the one deleted.
        db.collection(collection).document(user).collection("Groups").document(groupId).set(TestHost.map(
                "name", "Geography", "description", "Maps", "createdByEmail", "rao@school.in", "createdById", "t1",
                "createdOrInvited", "accepted", "status", "active", "tag3", "", "tag4", "", "tag5", ""));
        // The member entry is keyed by the user id, which is how leaving finds and deletes it.
        db.collection("Teachers").document("t1").collection("Groups").document(groupId).collection("Members")
                .document(user).set(TestHost.map("name", "Asha", "status", "active"));
    }

    /** Opens the screen with the extras the group screens pass. */
    static StudentGroupInfo open(String groupId) {
        // time is shown verbatim in the subtitle.
        Intent intent = new Intent().putExtra("groupId", groupId).putExtra("groupName", "Geography")
                .putExtra("groupDescription", "Maps").putExtra("groupCreatedByEmail", "rao@school.in")
                .putExtra("groupCreatedById", "t1").putExtra("time", "05 Mar 24 at 10:15 AM").putExtra("tag3", "");
        // setup() runs the activity to resumed; idle then lets the teacher-name lookup finish
        // before any assertion.
        StudentGroupInfo info = Robolectric.buildActivity(StudentGroupInfo.class, intent).setup().get();
        TestHost.idle();
        return info;
    }

    @Test
    public void showsTheGroupAndLeavesItOnYes() {
        HomeStudentTest.signIn("student", "u-leave");
        member("Students", "u-leave", "gGeo");
        StudentGroupInfo info = open("gGeo");

        assertEquals("Geography", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals("Maps", ((TextView) info.findViewById(R.id.description)).getText().toString());
        // The subtitle joins the teacher's stored name and the time extra: "Created by " + "Mrs
        // Rao" + ",\n" + "05 Mar 24 at 10:15 AM".
        assertEquals("Created by Mrs Rao,\n05 Mar 24 at 10:15 AM",
                ((TextView) info.findViewById(R.id.sub_title)).getText().toString());

        Switch leave = info.findViewById(R.id.switch1);
        // Checking the switch is what raises the confirmation dialog.
        leave.setChecked(true);
        assertEquals("Do you want to leave this group?", TestHost.dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // No unchecks the switch and deletes nothing, so checking it again below asks a second
        // time.
        assertFalse(leave.isChecked());
        assertTrue(exists("Students/u-leave/Groups/gGeo"));

        leave.setChecked(true);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(exists("Students/u-leave/Groups/gGeo"));
        assertFalse(exists("Teachers/t1/Groups/gGeo/Members/u-leave"));
        // The loading dialog is closed once the deletes finish.
        assertFalse(info.loadingDialog.isShowing());
        Intent home = shadowOf(info).getNextStartedActivity();
        assertEquals(HomeStudent.class.getName(), home.getComponent().getClassName());
        // The new home starts with FLAG_ACTIVITY_CLEAR_TASK, clearing the task it starts in.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A fresh home lists no groups after leaving the only one.
        assertEquals(Arrays.asList(), HomeStudentTest.rows(HomeStudentTest.open()));
    }

    @Test
    public void aStaffMemberLeavesTheirOwnCopy() {
        HomeStudentTest.signIn("staff", "u-staff-leave");
        // Same flow for staff: the copy under Staff and the member entry are both deleted.
        member("Staff", "u-staff-leave", "gGeo");
        StudentGroupInfo info = open("gGeo");
        ((Switch) info.findViewById(R.id.switch1)).setChecked(true);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(exists("Staff/u-staff-leave/Groups/gGeo"));
        assertFalse(exists("Teachers/t1/Groups/gGeo/Members/u-staff-leave"));
    }
}
