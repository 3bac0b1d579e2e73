/*
 * Checks the member-details screen as it is opened from a member row of the creator's group. Each
 * switch asks for confirmation and then writes the same change to two places: the member's own
 * copy of the group and the creator's Members entry for that member. The member's type selects
 * which user collection holds the copy. start builds the screen from the extras a member row
 * passes and waits for the store to settle. Each test seeds the group first through seedGroup.
 */
package com.renlatia.fgsonlinec.teacher.single_group;

import static com.renlatia.fgsonlinec.TestHost.dialogMessage;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.ME;
import static com.renlatia.fgsonlinec.TestHost.answer;
import static com.renlatia.fgsonlinec.TestHost.doc;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.groupIntent;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.seedGroup;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.started;
import static com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Member details, started as the member row of the creator's group screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class TeacherSingleGroupSingleMemberTest {

    private static TeacherSingleGroupSingleMember start(String groupId, String id, String name, String type) {
        groupIntent(TeacherSingleGroup.class, groupId, "");
        // The "time" extra becomes the "Invited on" line, and "status" becomes the suffix shown
        // after the name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherSingleGroupSingleMember.class)
                .putExtra("status", "active").putExtra("name", name).putExtra("documentId", id).putExtra("groupId", groupId)
                .putExtra("type", type).putExtra("time", "05 Feb 24 at 10:15 AM").putExtra("tag1", "").putExtra("tag2", "");
        TeacherSingleGroupSingleMember activity = Robolectric.buildActivity(TeacherSingleGroupSingleMember.class, intent).setup().get();
        TestHost.idle();
        return activity;
    }

    @Test
    public void mutesAndMakesATeacherAdminThenGoesBackToTheGroup() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroupSingleMember activity = start(groupId, "t2", "Ravi Kumar", "teacher");
        assertEquals("Ravi Kumar (active)", text(activity, R.id.name));
        assertEquals("Invited on 05 Feb 24 at 10:15 AM", text(activity, R.id.time));

        // switch1 mutes the member after confirmation.
        activity.findViewById(R.id.switch1).performClick();
        assertEquals("Do you want to mute this member?", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        // Muting writes "inactive" to the member's copy and to the creator's Members entry, and
        // the label changes to "(muted)".
        assertEquals("inactive", doc("Teachers/t2/Groups/" + groupId).getString("status"));
        assertEquals("inactive", doc("Teachers/" + ME + "/Groups/" + groupId + "/Members/t2").getString("status"));
        assertEquals("Ravi Kumar (muted)", text(activity, R.id.name));

        // switch3 gives admin rights after confirmation, which sets tag2 to "subAdmin" in both
        // documents.
        activity.findViewById(R.id.switch3).performClick();
        assertEquals("Do you want to give admin rights to this member?", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("subAdmin", doc("Teachers/t2/Groups/" + groupId).getString("tag2"));
        assertEquals("subAdmin", doc("Teachers/" + ME + "/Groups/" + groupId + "/Members/t2").getString("tag2"));
        // Once rights are given, the button offers to take them back.
        assertEquals("Take admin rights", text(activity, R.id.admin));

        // The creator stays the creator: back leads to the creator's screen, with every code.
        activity.onBackPressed();
        // Going back starts the creator's group screen with the seeded group's codes.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherSingleGroup.class.getName(), back.getComponent().getClassName());
        assertEquals("AB", back.getStringExtra("groupCodePrefix"));
        assertEquals("8AB54321", back.getStringExtra("groupCodeRw"));
    }

    @Test
    public void aStaffMembersAdminRightsCanBeGiven() throws Exception {
        String groupId = seedGroup(true);
        // A member of type "staff" is looked up under the Staff collection.
        TeacherSingleGroupSingleMember activity = start(groupId, "f1", "Om Lal", "staff");

        activity.findViewById(R.id.switch3).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("subAdmin", doc("Staff/f1/Groups/" + groupId).getString("tag2"));
    }

    @Test
    public void removesAMember() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroupSingleMember activity = start(groupId, "s1", "Mina Das", "student");

        // switch2 removes the member after confirmation.
        activity.findViewById(R.id.switch2).performClick();
        assertEquals("Do you want to remove this member from the group?", dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);

        // Removal deletes both the member's copy and the creator's Members entry, then returns to
        // the group screen and finishes.
        assertFalse(doc("Students/s1/Groups/" + groupId).exists());
        assertFalse(doc("Teachers/" + ME + "/Groups/" + groupId + "/Members/s1").exists());
        assertEquals(TeacherSingleGroup.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }
}
