/*
 * Checks the screen that invites users to the creator's group. It lists users who are not yet
 * members, lets the teacher check some or all of them, and on confirmation writes an invited copy
 * of the group to each invitee and an invited entry to the creator's Members. start seeds the
 * group and four users, marks four ids as existing members and leaves stale tab and code values in
 * AppState, so the tests can show that the screen takes its codes from the intent extras. The
 * controller is kept so that one test can drive the lifecycle again.
 */
package com.renlatia.fgsonlinec.teacher.single_group;

import static com.renlatia.fgsonlinec.TestHost.dialogMessage;
import static com.renlatia.fgsonlinec.TestHost.idle;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.ME;
import static com.renlatia.fgsonlinec.TestHost.answer;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.list;
import static com.renlatia.fgsonlinec.TestHost.doc;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.groupIntent;
import static com.renlatia.fgsonlinec.TestHost.map;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.seedGroup;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.AppState;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renlatia.fgsonlinec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Inviting users to the creator's group, the screen started with the group's extras. */
@RunWith(RobolectricTestRunner.class)
public class TeacherSingleGroupAddMemberTest {
    /**
     * Kept after start so a test can pause, stop, restart and resume the same activity.
     */
    private static ActivityController<TeacherSingleGroupAddMember> controller;

    private static TeacherSingleGroupAddMember start() throws Exception {
        // seedGroup returns the id of the seeded group; the invite checks expect its codes
        // "8AB54321" and "AB".
        String groupId = seedGroup(true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // s1 is already a member, so it must not be offered even though it is stored among
        // Students.
        db.collection("Students").document("s1").set(map("name", "Mina Das", "type", "student"));
        // Only s3 has an email and a school; the first test expects the email to be copied into
        // its Members entry.
        db.collection("Students").document("s3").set(map("name", "Nisha Paul", "email", "nisha@school.example", "type", "student", "schoolId", "school1"));
        db.collection("Students").document("s4").set(map("name", "Arun Sen", "type", "student"));
        db.collection("Teachers").document("t3").set(map("name", "Vikram Rao", "type", "teacher"));
        idle();
        // What the members page of the group screen leaves: the members, who are not offered again.
        AppState.INSTANCE.memberIds = new ArrayList<>(Arrays.asList("s1", "t2", "f1", "s2"));
        // The tab and group codes of an earlier visit: this screen takes its own from the extras.
        AppState.INSTANCE.userType = "Teachers";
        // The intent is built before the codes below are overwritten, so AppState holds "old"
        // values while the screen starts.
        Intent intent = groupIntent(TeacherSingleGroupAddMember.class, groupId, "");
        AppState.INSTANCE.groupCode = AppState.INSTANCE.groupCodeRw = AppState.INSTANCE.groupCodePrefix = "old";
        controller = Robolectric.buildActivity(TeacherSingleGroupAddMember.class, intent).setup();
        TeacherSingleGroupAddMember activity = controller.get();
        idle();
        return activity;
    }

    private static List<String> names(TeacherSingleGroupAddMember activity) {
        RecyclerView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads the name of each bound row. findViewHolderForAdapterPosition returns null for
            // rows that are not laid out, so this fits only short lists.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static void inviteAndCheck(TeacherSingleGroupAddMember activity, String collection, String id) {
        // Read before inviting, since the document paths below are built from this group id.
        String groupId = AppState.INSTANCE.groupId;
        activity.findViewById(R.id.fab).performClick();
        assertEquals("Send invitation to join the group?", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);

        DocumentSnapshot copy = doc(collection + "/" + id + "/Groups/" + groupId);
        assertEquals("invited", copy.getString("createdOrInvited"));
        // The invitee's copy must carry the codes passed as extras, not the "old" ones left in
        // AppState.
        assertEquals("8AB54321", copy.getString("groupCodeRw"));
        assertEquals("AB", copy.getString("groupCodePrefix"));
        // The creator's own Members entry for the invitee is marked invited as well.
        assertEquals("invited", doc("Teachers/" + ME + "/Groups/" + groupId + "/Members/" + id).getString("status"));
        assertEquals("Invitation sent.", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherSingleGroup.class.getName(), back.getComponent().getClassName());
        assertEquals("AB", back.getStringExtra("groupCodePrefix"));
        // After inviting, the screen returns to the group screen and finishes, so it is not left
        // on the back stack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invitesACheckedStudent() throws Exception {
        TeacherSingleGroupAddMember activity = start();
        // Of the four stored students, s1 and s2 are members, so only s3 and s4 are listed, in
        // that order.
        assertEquals(Arrays.asList("Nisha Paul", "Arun Sen"), names(activity));

        // Checking one row is enough to show the invite button.
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_box).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        inviteAndCheck(activity, "Students", "s3");
        assertEquals("nisha@school.example", doc("Teachers/" + ME + "/Groups/" + AppState.INSTANCE.groupId + "/Members/s3").getString("email"));
    }

    @Test
    public void invitesEveryTeacherAfterChangingTab() throws Exception {
        TeacherSingleGroupAddMember activity = start();

        // On the teachers tab t2 is a member and is left out, so only t3 remains.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.teachers));
        idle();
        assertEquals(Arrays.asList("Vikram Rao"), names(activity));
        // Select all checks every listed row, here just t3, and shows the invite button.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.select_all));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        inviteAndCheck(activity, "Teachers", "t3");
    }

    @Test
    public void returningToTheScreenDoesNotRepeatRows() throws Exception {
        TeacherSingleGroupAddMember activity = start();
        // Runs the activity through stop and restart, so the list's start and resume code runs a
        // second time.
        controller.pause().stop().restart().start().resume();
        idle();

        FirebaseFirestore.getInstance().collection("Students").document("s5").set(map("name", "Zoya Khan", "type", "student"));
        idle();
        // A student added after the restart appears once, and the earlier rows are not repeated,
        // so the screen does not hold two listeners feeding the list.
        assertEquals(Arrays.asList("Nisha Paul", "Arun Sen", "Zoya Khan"), names(activity));
    }
}
