/*
 * Checks the screen that changes a group's name or description. The test covers what it writes to
 * the creator's copy and to each member's copy of group gM, what it checks before writing, and the
 * intent it starts to return to the group screen. Setup writes the same Group to the creator and
 * to every member listed in the creator's Members subcollection. Each test opens the screen with a
 * changeWhat extra that picks which field is editable. Reads go through field, which waits for the
 * store before it returns.
 */
package com.renlatia.fgsonlinec.teacher.single_group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.model.Member;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changing a group's name or description: the creator's group, every member's copy, and back to the group. */
@RunWith(RobolectricTestRunner.class)
public class ChangeGroupDetailsTest {
    /**
     * Each entry is a collection/id path; TYPES holds each member's type at the same index.
     */
    private static final String[] MEMBERS = {"Students/s1", "Teachers/t2", "Staff/f1"};
    private static final String[] TYPES = {"student", "teacher", "staff"};

    @Before
    public void setUp() throws Exception {
        TestHost.freshStore();
        // The signed-in user is the creator t1; commit writes at once, so the screen sees it when
        // it starts.
        TestHost.prefs().edit().putString("userId", "t1").putString("emailSaved", "t1@school.example").commit();
        // One Group value, named "Maths" with description "Algebra", is used for every copy, so
        // each copy starts out identical.
        Group group = new Group("Maths", "Algebra", "t1@school.example", "t1", "2100123", "8100045", "100", "created", "active", "", "", "", "", "", "");
        copy("Teachers/t1").set(group);
        for (int i = 0; i < MEMBERS.length; i++) {
            copy(MEMBERS[i]).set(group);
            // Takes the id part of the path, for example "s1" from "Students/s1".
            String id = MEMBERS[i].split("/")[1];
            // Lists each member with its type under the creator's copy; the tests expect exactly
            // these members' copies to be updated.
            copy("Teachers/t1").collection("Members").document(id).set(new Member(id, "", "", "", TYPES[i], "school1", "active", "", "", "", ""));
        }
        // Runs the queued writes, so every copy exists before a test opens the screen.
        TestHost.idle();
    }

    /** The copy of group gM under the given user ("Students/s1"). */
    private static DocumentReference copy(String user) {
        // "Students/s1" splits into the collection "Students" and the document "s1".
        String[] path = user.split("/");
        return FirebaseFirestore.getInstance().collection(path[0]).document(path[1]).collection("Groups").document("gM");
    }

    /** The intent TeacherSingleGroup.openEditDetails starts the screen with. */
    private static ChangeGroupDetails open(String changeWhat) {
        // changeWhat names the field being changed; the other fields carry the group's current
        // values unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeGroupDetails.class)
                .putExtra("groupId", "gM").putExtra("groupName", "Maths").putExtra("groupDescription", "Algebra")
                .putExtra("groupCreatedByEmail", "t1@school.example").putExtra("groupCreatedById", "t1")
                .putExtra("groupCode", "2100123").putExtra("groupCodeRw", "8100045").putExtra("groupCodePrefix", "100")
                .putExtra("status", "active").putExtra("time", "01 Jan 24 at 10:00 AM").putExtra("changeWhat", changeWhat)
                .putExtra("tag1", "").putExtra("tag2", "").putExtra("tag3", "quiz");
        return Robolectric.buildActivity(ChangeGroupDetails.class, intent).setup().get();
    }

    private static String field(String user, String name) {
        // A one-element array, so the success lambda can hand its value out.
        final String[] value = new String[1];
        copy(user).get().addOnSuccessListener(snapshot -> value[0] = snapshot.getString(name));
        // Runs the pending read and its listener; without this, value[0] would still be null when
        // it is returned.
        TestHost.idle();
        return value[0];
    }

    @Test
    public void aNewNameIsSavedEverywhereAndTheGroupOpensWithItAndItsCodes() {
        ChangeGroupDetails screen = open("name");
        // With changeWhat "name", only the name can be edited.
        assertFalse(screen.descriptionInput.isEnabled());
        screen.nameInput.setText("Mathematics 7A");
        screen.findViewById(R.id.create).performClick();
        TestHost.idle();

        assertEquals("Mathematics 7A", field("Teachers/t1", "name"));
        for (String member : MEMBERS) {
            // Every member's copy takes the new name, and its description stays "Algebra".
            assertEquals(member, "Mathematics 7A", field(member, "name"));
            assertEquals(member, "Algebra", field(member, "description"));
        }
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(TeacherSingleGroup.class.getName(), back.getComponent().getClassName());
        assertEquals("Mathematics 7A", back.getStringExtra("groupName"));
        assertEquals("Algebra", back.getStringExtra("groupDescription"));
        // The id, the three codes and tag3 are joined into one string and must come back exactly
        // as they were passed in.
        assertEquals("gM 2100123 8100045 100 quiz", back.getStringExtra("groupId") + " " + back.getStringExtra("groupCode") + " "
                + back.getStringExtra("groupCodeRw") + " " + back.getStringExtra("groupCodePrefix") + " " + back.getStringExtra("tag3"));
    }

    @Test
    public void aDescriptionIsRequiredAndAFailedWriteChangesNothing() {
        ChangeGroupDetails screen = open("description");
        assertFalse(screen.nameInput.isEnabled());
        // Input that is only whitespace counts as empty, so the error is shown.
        screen.descriptionInput.setText(" ");
        screen.findViewById(R.id.create).performClick();
        assertEquals(View.VISIBLE, screen.errorText.getVisibility());
        assertEquals("Description is required", screen.errorText.getText().toString());

        // a member's copy that is gone fails the one batch
        copy("Staff/f1").delete();
        TestHost.idle();
        screen.descriptionInput.setText("Geometry");
        screen.findViewById(R.id.create).performClick();
        TestHost.idle();
        // A failed write is reported in a dialog.
        assertEquals("Please try again.", TestHost.dialogMessage());
        // The creator's and another member's descriptions are unchanged, so the batch's earlier
        // writes did not take effect.
        assertEquals("Algebra", field("Teachers/t1", "description"));
        assertEquals("Algebra", field("Students/s1", "description"));

        // The copy only has to exist again; its fields don't have to match the others.
        copy("Staff/f1").set(new Group("Maths", "Algebra", "", "t1", "", "", "", "", "", "", "", "", "", "", ""));
        TestHost.idle();
        // The description field still holds "Geometry", so the same press now succeeds.
        screen.findViewById(R.id.create).performClick();
        TestHost.idle();
        assertEquals("Geometry", field("Staff/f1", "description"));
        // A success starts the group screen with the new description.
        assertEquals("Geometry", shadowOf(screen).getNextStartedActivity().getStringExtra("groupDescription"));
    }
}
