/*
 * Drives a sub-admin's view of another teacher's group through Robolectric and checks what it
 * shows, which controls it hides and what it writes. seedGroup places the group under CREATOR and
 * marks this teacher as subAdmin in its Members entry and in its own copy. start fills AppState
 * and the intent as the messaging screen does and returns the controller after the first loads
 * have run. Tests then act through clicks and answered dialogs and read documents back with doc.
 * The checks show that writes land under CREATOR's group and the AllGroups entry, never under the
 * signed-in teacher's own path, except when leaving.
 */
package com.renlatia.fgsonlinec.teacher.single_group.sub_admin;

import static com.renlatia.fgsonlinec.TestHost.answer;
import static com.renlatia.fgsonlinec.TestHost.doc;
import static com.renlatia.fgsonlinec.TestHost.map;
import static com.renlatia.fgsonlinec.TestHost.dialogMessage;
import static com.renlatia.fgsonlinec.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.auth.AppState;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** A sub-admin's group screen, started as TeacherGroupMessages' info item starts it. */
@RunWith(RobolectricTestRunner.class)
public class TeacherSingleGroupSubAdminTest {
    /**
     * CREATOR owns the group and ME is the signed-in sub-admin, so every Members path runs through
     * Teachers/CREATOR.
     */
    public static final String CREATOR = "t-creator";
    public static final String ME = "t-sub";
    /**
     * Fixed AllGroups id written by seedGroup(true). The screen must report this id as
     * allGroupsId.
     */
    public static final String MAPPING = "AllGroupsMapping0000001";
    /**
     * Incremented on each seedGroup call, so every call yields a new group id.
     */
    private static int groups;

    /** A group of CREATOR with this sub-admin, a student and a student's request; optionally its AllGroups entry. */
    public static String seedGroup(boolean mapped) throws Exception {
        TestHost.freshStore();
        String groupId = "group" + (++groups);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The creator's name, which appears in the subtitle.
        db.collection("Teachers").document(CREATOR).set(map("name", "Asha Rao"));
        db.collection("Teachers").document(CREATOR).collection("Groups").document(groupId).set(map("name", "Class 7 Science", "tag1", ""));
        // ME's own copy, marked subAdmin in tag2. Leaving the group must delete this copy.
        db.collection("Teachers").document(ME).collection("Groups").document(groupId).set(map("name", "Class 7 Science", "tag2", "subAdmin"));
        // s2's copy is an invitation with a pending request status.
        db.collection("Students").document("s2").collection("Groups").document(groupId).set(map("createdOrInvited", "invited", "status", "requestReadOnly"));
        // These calls write only Members entries. The only own copies are the two written directly
        // above.
        member(groupId, ME, "Ravi Sub", "teacher", "active", "subAdmin", 300);
        member(groupId, "s1", "Mina Das", "student", "active", "", 200);
        member(groupId, "s2", "Kiran Roy", "student", "requestReadOnly", "", 100);
        if (mapped) {
            // This entry has no groupCodePrefix, unlike the one the screen writes when no entry
            // exists.
            db.collection("AllGroups").document(MAPPING).set(map("groupId", groupId, "teacherId", CREATOR,
                    "groupCode", "2AB12345", "groupCodeRw", "8AB54321", "extra1", ""));
        }
        idle();
        TestHost.prefs().edit().putString("userId", ME).putString("emailSaved", "sub@school.example")
                .putString("userName", "Ravi Sub").commit();
        return groupId;
    }

    public static void member(String groupId, String id, String name, String type, String status, String tag2, long seconds) {
        Map<String, Object> fields = map("name", name, "type", type, "mobileNo", "98" + seconds, "status", status, "tag2", tag2);
        // The same offset is added to every member's seconds, so their order stays 300, 200, 100.
        fields.put("timestamp", new Timestamp(1718000000L + seconds, 0));
        FirebaseFirestore.getInstance().collection("Teachers").document(CREATOR).collection("Groups").document(groupId)
                .collection("Members").document(id).set(fields);
    }

    /** What TeacherGroupMessages puts in AppState and in the intent before it starts this screen. */
    public static ActivityController<TeacherSingleGroupSubAdmin> start(String groupId, String tag1, String tag3) {
        AppState state = AppState.INSTANCE;
        state.groupId = groupId;
        state.groupCreatedById = CREATOR;
        state.groupCreatedByEmail = "creator@school.example";
        state.groupStatus = "active";
        state.groupTime = "12 Jan 24";
        state.groupCode = "2AB12345";
        state.groupCodeRw = "8AB54321";
        state.groupCodePrefix = "AB";
        state.autoAccept = tag1;
        state.groupRole = "subAdmin";
        state.groupType = tag3;
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TeacherSingleGroupSubAdmin.class)
                .putExtra("groupId", groupId).putExtra("groupName", "Class 7 Science")
                .putExtra("groupDescription", "Homework and notes").putExtra("groupCreatedByEmail", "creator@school.example")
                .putExtra("groupCreatedById", CREATOR).putExtra("groupCode", "2AB12345").putExtra("groupCodeRw", "8AB54321")
                .putExtra("groupCodePrefix", "AB").putExtra("status", "active").putExtra("time", "12 Jan 24")
                .putExtra("tag2", "subAdmin").putExtra("tag3", tag3);
        // The controller is returned, not the activity, so a caller can drive the lifecycle
        // further.
        ActivityController<TeacherSingleGroupSubAdmin> controller = Robolectric.buildActivity(TeacherSingleGroupSubAdmin.class, intent).setup();
        idle();
        return controller;
    }

    private static String text(TeacherSingleGroupSubAdmin activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGroupAsASubAdminSeesIt() throws Exception {
        String groupId = seedGroup(true);
        // A blank 4 by 4 PNG is uploaded before start, so the screen has a stored picture to load.
        File picture = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FirebaseStorage.getInstance().getReference().child("Groups/grPic_" + groupId + ".png").putFile(Uri.fromFile(picture));
        idle();

        TeacherSingleGroupSubAdmin activity = start(groupId, "", null).get();

        assertEquals("Class 7 Science", text(activity, R.id.title));
        // For a sub-admin the subtitle is one line, with a comma and no line break.
        assertEquals("Created by Asha Rao, 12 Jan 24", text(activity, R.id.sub_title));
        assertEquals("Homework and notes", text(activity, R.id.description));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inner2).getVisibility());
        // inner5 holds the read and write code and is shown for groups that are not quizzes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inner5).getVisibility());
        assertTrue(((ImageView) activity.findViewById(R.id.logo)).getDrawable() instanceof BitmapDrawable);
        assertFalse(activity.usingDefaultImage);
        // The picture is cached under getFilesPath with the same name it has in storage, and the
        // default image flag stays off.
        assertTrue(new File(activity.getFilesPath() + "grPic_" + groupId + ".png").exists());
    }

    @Test
    public void quizGroupHidesTheReadWriteRow() throws Exception {
        TeacherSingleGroupSubAdmin activity = start(seedGroup(true), "", "quiz").get();

        // A quiz hides the read and write row and its divider but keeps the read-only row.
        assertEquals(View.GONE, activity.findViewById(R.id.inner5).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.line_ro).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inner2).getVisibility());
    }

    @Test
    public void loadsTheCodesAndCopiesThemWithTheInvite() throws Exception {
        TeacherSingleGroupSubAdmin activity = start(seedGroup(true), "", null).get();

        assertEquals("Read only access (2AB12345)", text(activity, R.id.gr_code));
        assertEquals("Read & write (8AB54321)", text(activity, R.id.gr_code_rw));
        // A sub-admin can copy the codes but cannot regenerate them.
        assertEquals(View.GONE, activity.findViewById(R.id.edit_code).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_code_rw).getVisibility());
        // The existing entry's id is kept for later writes such as auto-accept.
        assertEquals(MAPPING, activity.allGroupsId);

        activity.findViewById(R.id.copy_code_rw).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String nl = System.getProperty("line.separator");
        // The invite is signed with the sub-admin's saved userName, not the creator's name.
        assertEquals("Dear Student," + nl + "Pls join my group on Hello Teacher Android app available at join.app.example by "
                + "creating a student account for yourself and Group code - 8AB54321." + nl + "Ravi Sub",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code (read & write) copied", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.copy_code).performClick();
        // Copying the read-only code replaces the clip with an invite that carries that code.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Group code - 2AB12345."));
    }

    @Test
    public void aMissingMappingIsWrittenWithTheCreatorAndBothCodes() throws Exception {
        // With no entry seeded, the screen must write one while loading.
        String groupId = seedGroup(false);
        TeacherSingleGroupSubAdmin activity = start(groupId, "", null).get();

        final QuerySnapshot[] found = new QuerySnapshot[1];
        FirebaseFirestore.getInstance().collection("AllGroups").whereEqualTo("groupId", groupId).get()
                .addOnSuccessListener(s -> found[0] = s);
        idle();
        assertEquals(1, found[0].size());
        DocumentSnapshot mapping = found[0].getDocuments().get(0);
        // The entry names the creator as teacherId, not the signed-in sub-admin.
        assertEquals(CREATOR, mapping.getString("teacherId"));
        assertEquals("2AB12345", mapping.getString("groupCode"));
        assertEquals("8AB54321", mapping.getString("groupCodeRw"));
        // The prefix comes from the values the screen was started with, since no earlier entry
        // exists to supply it.
        assertEquals("AB", mapping.getString("groupCodePrefix"));
        assertEquals(mapping.getId(), activity.allGroupsId);
        assertEquals("Read & write (8AB54321)", text(activity, R.id.gr_code_rw));
    }

    @Test
    public void leavesTheGroupAfterConfirming() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroupSubAdmin activity = start(groupId, "", null).get();
        Switch leave = activity.findViewById(R.id.switch1);

        leave.performClick();
        assertEquals("Do you want to leave this group?", dialogMessage());
        // Refusing unchecks the switch and keeps the sub-admin's copy.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(leave.isChecked());
        assertTrue(doc("Teachers/" + ME + "/Groups/" + groupId).exists());

        leave.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        // Only the sub-admin's Members entry and its own copy go. Other members stay.
        assertFalse(doc("Teachers/" + CREATOR + "/Groups/" + groupId + "/Members/" + ME).exists());
        assertFalse(doc("Teachers/" + ME + "/Groups/" + groupId).exists());
        assertTrue(doc("Teachers/" + CREATOR + "/Groups/" + groupId + "/Members/s1").exists());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupsCreated.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK is set, so the group screens do not stay on the back stack after leaving.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoAcceptIsWrittenToTheGroupAndItsMapping() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroupSubAdmin activity = start(groupId, "", null).get();
        Switch autoAccept = activity.findViewById(R.id.switch3);
        assertFalse(autoAccept.isChecked());

        autoAccept.performClick();
        assertTrue(dialogMessage().endsWith("Do you want to grant this permission?"));
        // Confirming writes "yes" to the creator's group tag1, the entry's extra1 and AppState.
        answer(AlertDialog.BUTTON_POSITIVE);

        assertTrue(autoAccept.isChecked());
        assertEquals("yes", AppState.INSTANCE.autoAccept);
        assertEquals("yes", doc("Teachers/" + CREATOR + "/Groups/" + groupId).getString("tag1"));
        assertEquals("yes", doc("AllGroups/" + MAPPING).getString("extra1"));

        // Turning auto-accept off asks a different question, and confirming it writes empty values
        // back.
        autoAccept.performClick();
        assertTrue(dialogMessage().endsWith("Do you want to proceed?"));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(autoAccept.isChecked());
        assertEquals("", doc("AllGroups/" + MAPPING).getString("extra1"));
        assertEquals("", doc("Teachers/" + CREATOR + "/Groups/" + groupId).getString("tag1"));
    }

    @Test
    public void refusingAutoAcceptPutsTheSwitchBackWithoutAnotherDialog() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroupSubAdmin activity = start(groupId, "yes", null).get();
        Switch autoAccept = activity.findViewById(R.id.switch3);
        assertTrue(autoAccept.isChecked());

        autoAccept.performClick();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // Refusing dismisses the dialog without opening another one, and leaves both the stored
        // flags and the switch unchanged.
        answer(AlertDialog.BUTTON_NEGATIVE);

        assertTrue(autoAccept.isChecked());
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(asked.isShowing());
        assertEquals("", doc("Teachers/" + CREATOR + "/Groups/" + groupId).getString("tag1"));
        assertEquals("", doc("AllGroups/" + MAPPING).getString("extra1"));
    }
}
