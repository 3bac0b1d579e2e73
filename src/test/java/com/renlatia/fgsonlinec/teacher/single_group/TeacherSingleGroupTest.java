/*
 * Drives the group owner's screen through Robolectric and checks both what it shows and what it
 * writes back to the store. seedGroup builds a group with one member of each kind and a pending
 * request, and gives each of them a copy in its own collection. groupIntent fills AppState and the
 * intent the way the messaging screen does, and start runs the activity and idles so its first
 * loads finish. Each test acts through clicks, menu items or switches, answers the dialog that
 * follows with answer, and reads documents back with doc. Some tests then change the store again
 * to prove that the screen read the members once and does not react to later changes.
 */
package com.renlatia.fgsonlinec.teacher.single_group;

import static com.renlatia.fgsonlinec.TestHost.answer;
import static com.renlatia.fgsonlinec.TestHost.doc;
import static com.renlatia.fgsonlinec.TestHost.map;
import static com.renlatia.fgsonlinec.TestHost.dialogMessage;
import static com.renlatia.fgsonlinec.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** The creator's group screen, started as TeacherGroupMessages' info item starts it. */
@RunWith(RobolectricTestRunner.class)
public class TeacherSingleGroupTest {
    /**
     * The signed-in user and the owner of every seeded group. Its path Teachers/ME is also one of
     * the copies that the deactivate and delete tests check.
     */
    public static final String ME = "t-owner";
    /**
     * Fixed id of the AllGroups entry written by seedGroup(true). Tests that seed with false must
     * find the entry by querying on groupId.
     */
    public static final String MAPPING = "AllGroupsEntry00000001";
    /**
     * Expected multi-line texts are built with the platform separator, so the checks hold whatever
     * separator the test runtime uses.
     */
    public static final String NL = System.getProperty("line.separator");
    /**
     * Counter shared by all tests in the class. Each seedGroup call increments it, so every call
     * yields a new id such as sgroup1, then sgroup2.
     */
    private static int groups;

    /** A group of ME with a student, a teacher, a muted staff member and a student's request, and their copies. */
    public static String seedGroup(boolean mapped) throws Exception {
        // The store is reset first, so documents left by an earlier test never show up in this
        // group's members or copies.
        TestHost.freshStore();
        String groupId = "sgroup" + (++groups);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The owner's name, which a viewer who is not the owner sees in the subtitle.
        db.collection("Teachers").document(ME).set(map("name", "Asha Rao"));
        db.collection("Teachers").document(ME).collection("Groups").document(groupId)
                .set(map("name", "Class 7 Science", "groupCode", "2AB12345", "status", "active", "tag1", ""));
        // Seconds 400 down to 100 give the members distinct timestamps. The inactive staff member
        // and the pending request also get copies, so deactivation and deletion must reach those
        // too.
        member(groupId, "s1", "Mina Das", "student", "active", 400);
        member(groupId, "t2", "Ravi Kumar", "teacher", "active", 300);
        member(groupId, "f1", "Om Lal", "staff", "inactive", 200);
        member(groupId, "s2", "Kiran Roy", "student", "requestReadOnly", 100);
        if (mapped) {
            // The entry carries both codes and the prefix, so the screen can show them without
            // writing an entry of its own.
            db.collection("AllGroups").document(MAPPING).set(map("groupId", groupId, "teacherId", ME, "groupCode", "2AB12345",
                    "groupCodeRw", "8AB54321", "groupCodePrefix", "AB", "status", "active", "extra1", ""));
        }
        // Runs the queued writes before the screen starts, so its first reads find them.
        idle();
        // userId decides whether the viewer is the owner, and userName signs copied invites. The
        // member test overwrites userId after seeding.
        TestHost.prefs().edit().putString("userId", ME).putString("emailSaved", "owner@school.example")
                .putString("userName", "Asha Rao").commit();
        return groupId;
    }

    /** A member in the group's Members and the group in the member's own Groups. */
    public static void member(String groupId, String id, String name, String type, String status, long seconds) {
        // The mobile number is built from seconds, so it differs per member: for example, 400
        // gives "98400".
        Map<String, Object> fields = map("name", name, "type", type, "mobileNo", "98" + seconds, "status", status, "tag2", "");
        fields.put("timestamp", new Timestamp(seconds, 0));
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("Teachers").document(ME).collection("Groups").document(groupId).collection("Members").document(id).set(fields);
        // A student's copy goes to Students, a teacher's to Teachers, and any other type to Staff.
        String collection = type.equals("student") ? "Students" : type.equals("teacher") ? "Teachers" : "Staff";
        db.collection(collection).document(id).collection("Groups").document(groupId)
                .set(map("status", status, "createdOrInvited", status.startsWith("request") ? "requested" : "accepted"));
    }

    /** What TeacherGroupMessages puts in AppState and in the intent before it starts this screen. */
    public static Intent groupIntent(Class<?> screen, String groupId, String tag1) {
        // The screen reads from both the AppState singleton and the extras, so both get the same
        // values. tag1 feeds autoAccept in each, and an empty groupRole with a null groupType give
        // the owner's view.
        AppState state = AppState.INSTANCE;
        state.groupId = groupId; state.userName = "Class 7 Science"; state.groupDescription = "Homework and notes";
        state.groupCreatedById = ME; state.groupCreatedByEmail = "owner@school.example"; state.groupStatus = "active"; state.groupTime = "12 Jan 24";
        state.groupCode = "2AB12345"; state.groupCodeRw = "8AB54321"; state.groupCodePrefix = "AB";
        state.autoAccept = tag1; state.groupRole = ""; state.groupType = null;
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("groupId", groupId)
                .putExtra("groupName", "Class 7 Science").putExtra("groupDescription", "Homework and notes")
                .putExtra("groupCreatedByEmail", "owner@school.example").putExtra("groupCreatedById", ME)
                .putExtra("groupCode", "2AB12345").putExtra("groupCodeRw", "8AB54321").putExtra("groupCodePrefix", "AB")
                .putExtra("status", "active").putExtra("time", "12 Jan 24").putExtra("tag1", tag1).putExtra("tag2", "");
    }

    public static TeacherSingleGroup start(String groupId, String tag1) {
        // setup() runs create, start and resume, which queues the screen's loads. idle then lets
        // those loads finish before any assertion runs.
        TeacherSingleGroup activity = Robolectric.buildActivity(TeacherSingleGroup.class,
                groupIntent(TeacherSingleGroup.class, groupId, tag1)).setup().get();
        idle();
        return activity;
    }

    /** The list of the screen's page, laid out so that its rows are bound. */
    public static RecyclerView list(Activity activity) {
        // Rows are bound only after a layout pass, so the list is measured and laid out at an
        // exact 480 by 1600.
        RecyclerView list = activity.findViewById(R.id.lv);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    public static String started(Activity activity) {
        // Takes the next started intent off the shadow's queue, so a second call does not see it
        // again. If nothing was started, getNextStartedActivity returns null and this call fails.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static File png(int width, int height) throws Exception {
        // Writes a blank bitmap of the given size as a PNG. Only its dimensions matter, for
        // example the 60 by 40 pick that must come back as a 40 by 40 crop.
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG the quality argument has no effect, because the format is lossless.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Bitmap stored(String groupId) {
        // A one-element array lets the lambda hand back the URL, since a lambda cannot assign a
        // local variable.
        final Uri[] url = new Uri[1];
        FirebaseStorage.getInstance().getReference().child("Groups/grPic_" + groupId + ".png").getDownloadUrl()
                .addOnSuccessListener(u -> url[0] = u);
        // The success listener fires only when pending work runs, so idle must come before url[0]
        // is read. Otherwise url[0] is still null.
        idle();
        // The image is decoded from the URL's path as a local file, which lets the test check the
        // size of what was uploaded.
        return BitmapFactory.decodeFile(url[0].getPath());
    }

    @Test
    public void showsTheGroupAndChangesAndResetsItsPicture() throws Exception {
        String groupId = seedGroup(true);
        // The picture is uploaded before the screen starts, so the screen finds it, shows it and
        // caches a copy under its app data path.
        FirebaseStorage.getInstance().getReference().child("Groups/grPic_" + groupId + ".png").putFile(Uri.fromFile(png(4, 4)));
        idle();
        TeacherSingleGroup activity = start(groupId, "");

        assertEquals("Class 7 Science", text(activity, R.id.title));
        assertEquals("Created by you," + NL + "12 Jan 24", text(activity, R.id.sub_title));
        assertEquals("Homework and notes", text(activity, R.id.description));
        assertTrue(((ImageView) activity.findViewById(R.id.logo)).getDrawable() instanceof BitmapDrawable);
        // The cache file uses the same grPic_ plus group id name as the stored picture.
        assertTrue(new File(activity.getAppDataPath() + "grPic_" + groupId + ".png").exists());

        // Change: the gallery pick goes through uCrop, and the square crop is uploaded.
        activity.onContextItemSelected(new RoboMenuItem(R.id.change));
        // Picking comes first. The crop request is started only once the pick result arrives.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(60, 40))));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop must come back under request code 69 for the screen to treat it as the cropped
        // picture.
        assertEquals(69, crop.requestCode);
        // The real crop activity runs on the screen's own intent, so the crop settings the screen
        // asks for decide the size that is uploaded.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        // A 60 by 40 pick cropped to a square gives 40 by 40, the shorter side.
        assertEquals(40, stored(groupId).getWidth());
        assertEquals(40, stored(groupId).getHeight());
        // Once the upload succeeds, the loading flag is cleared and the progress dialog is
        // dismissed.
        assertFalse(activity.pictureLoading);
        assertFalse(activity.progressDialog.isShowing());

        // Reset: the bundled picture replaces the stored one and the cached copy goes.
        activity.onContextItemSelected(new RoboMenuItem(R.id.delete));
        idle();
        // The stored width changes from 40 to 48, which shows the bundled picture replaced the
        // uploaded crop.
        assertEquals(48, stored(groupId).getWidth());
        assertFalse(new File(activity.getAppDataPath() + "grPic_" + groupId + ".png").exists());
        assertTrue(activity.pictureLoading);
    }

    @Test
    public void aMemberSeesTheCreatorAndLeaves() throws Exception {
        String groupId = seedGroup(true);
        // Signing in as the teacher member t2 gives the member's view. These values overwrite the
        // owner's prefs that seeding wrote.
        TestHost.prefs().edit().putString("userId", "t2").putString("emailSaved", "ravi@school.example").commit();
        TeacherSingleGroup activity = start(groupId, "");

        // A member sees the owner's name, read from Teachers/ME, in place of "you".
        assertEquals("Created by Asha Rao," + NL + "12 Jan 24", text(activity, R.id.sub_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inner2).getVisibility());
        // Code editing and the pager are hidden from a member.
        assertEquals(View.GONE, activity.findViewById(R.id.edit_code).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_pager).getVisibility());

        ((Switch) activity.findViewById(R.id.switch1)).performClick();
        assertEquals("Do you want to leave this group?", dialogMessage());
        // A positive answer removes only this member, both its Members entry and its own copy.
        // Other members stay.
        answer(AlertDialog.BUTTON_POSITIVE);

        assertFalse(doc("Teachers/" + ME + "/Groups/" + groupId + "/Members/t2").exists());
        assertFalse(doc("Teachers/t2/Groups/" + groupId).exists());
        assertTrue(doc("Teachers/" + ME + "/Groups/" + groupId + "/Members/s1").exists());
        // After leaving, the screen opens GroupsCreated and finishes itself, so the user cannot
        // navigate back into the group they left.
        assertEquals(GroupsCreated.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadsCopiesAndRegeneratesTheCodes() throws Exception {
        // No AllGroups entry is seeded, so the screen must create one while loading.
        String groupId = seedGroup(false);
        TeacherSingleGroup activity = start(groupId, "");

        // No AllGroups entry yet: one is written, with the read & write code in its own field.
        final QuerySnapshot[] found = new QuerySnapshot[1];
        // The created entry's id is not known in advance, so the entry is found by querying on
        // groupId.
        FirebaseFirestore.getInstance().collection("AllGroups").whereEqualTo("groupId", groupId).get().addOnSuccessListener(s -> found[0] = s);
        idle();
        assertEquals(1, found[0].size());
        DocumentSnapshot mapping = found[0].getDocuments().get(0);
        assertEquals(ME, mapping.getString("teacherId"));
        assertEquals("8AB54321", mapping.getString("groupCodeRw"));
        assertEquals("AB", mapping.getString("groupCodePrefix"));
        assertEquals("Read only access (2AB12345)", text(activity, R.id.gr_code));
        assertEquals("Read & write (8AB54321)", text(activity, R.id.gr_code_rw));

        // Copying builds the invite with the read-only code and signs it with the userName saved
        // in prefs.
        activity.findViewById(R.id.copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Dear Student," + NL + "Pls join my group on Hello Teacher Android app available at download.example/hello-teacher by "
                + "creating a student account for yourself and Group code - 2AB12345." + NL + "Asha Rao",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code (read only) copied", ShadowToast.getTextOfLatestToast());

        // Regeneration: "2" + prefix + 5 digits, and "82" + prefix + 5 digits for read & write.
        activity.findViewById(R.id.edit_code).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        String code = doc("AllGroups/" + mapping.getId()).getString("groupCode");
        // With prefix AB the code is 2AB followed by five digits, the first of them non-zero, for
        // example 2AB40317.
        assertTrue(code, code.matches("2AB[1-9][0-9]{4}"));
        assertEquals(code, doc("Teachers/" + ME + "/Groups/" + groupId).getString("groupCode"));
        assertEquals("Read only access (" + code + ")", text(activity, R.id.gr_code));
        assertEquals(code, AppState.INSTANCE.groupCode);

        activity.findViewById(R.id.edit_code_rw).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        String codeRw = doc("AllGroups/" + mapping.getId()).getString("groupCodeRw");
        // The read and write code uses 82 before the prefix, for example 82AB40317.
        assertTrue(codeRw, codeRw.matches("82AB[1-9][0-9]{4}"));
        assertEquals(codeRw, doc("Teachers/" + ME + "/Groups/" + groupId).getString("groupCodeRw"));
        assertEquals("Read & write (" + codeRw + ")", text(activity, R.id.gr_code_rw));
        assertEquals(codeRw, AppState.INSTANCE.groupCodeRw);

        // The new entry's id serves auto-accept and deactivation alike.
        activity.findViewById(R.id.switch3).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        activity.findViewById(R.id.switch2).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("yes", doc("AllGroups/" + mapping.getId()).getString("extra1"));
        assertEquals("deactivated", doc("AllGroups/" + mapping.getId()).getString("status"));
    }

    @Test
    public void autoAcceptAndDeactivationAreWrittenToEveryCopyOnce() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroup activity = start(groupId, "");
        Switch autoAccept = activity.findViewById(R.id.switch3);

        // Turning auto-accept on shows a confirmation that ends with the permission question.
        autoAccept.performClick();
        assertTrue(dialogMessage().endsWith("Do you want to grant this permission?"));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(autoAccept.isChecked());
        assertEquals("yes", AppState.INSTANCE.autoAccept);
        assertEquals("yes", doc("Teachers/" + ME + "/Groups/" + groupId).getString("tag1"));
        assertEquals("yes", doc("AllGroups/" + MAPPING).getString("extra1"));

        activity.findViewById(R.id.switch2).performClick();
        assertTrue(dialogMessage().endsWith("Do you want to deactivate this group?"));
        answer(AlertDialog.BUTTON_POSITIVE);
        // Every copy is set to deactivated, including the inactive staff member and the pending
        // request, each in its own collection.
        for (String copy : new String[]{"Teachers/" + ME, "Students/s1", "Teachers/t2", "Staff/f1", "Students/s2"}) {
            assertEquals(copy, "deactivated", doc(copy + "/Groups/" + groupId).getString("status"));
        }
        assertEquals("deactivated", doc("AllGroups/" + MAPPING).getString("status"));
        assertEquals(GroupsCreated.class.getName(), started(activity));
        assertTrue(activity.isFinishing());

        // The members were read once: a later member does not write the status again.
        FirebaseFirestore.getInstance().collection("AllGroups").document(MAPPING).update("status", "active");
        member(groupId, "s3", "Zoya Khan", "student", "active", 500);
        idle();
        assertEquals("active", doc("AllGroups/" + MAPPING).getString("status"));
        // started() already took the first navigation, so null here means there was no second one.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusingASwitchPutsItBackWithoutAnotherDialog() throws Exception {
        String groupId = seedGroup(true);
        // Starting with tag1 "yes" shows auto-accept as already on.
        TeacherSingleGroup activity = start(groupId, "yes");
        Switch autoAccept = activity.findViewById(R.id.switch3);
        assertTrue(autoAccept.isChecked());

        autoAccept.performClick();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // Refusing puts the switch back. Putting it back must not fire the click handler again, so
        // the latest dialog is still the one just answered.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(autoAccept.isChecked());
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
        // Nothing was written: extra1 keeps its seeded empty value.
        assertEquals("", doc("AllGroups/" + MAPPING).getString("extra1"));
    }

    @Test
    public void okOnLoadGroupCodeFirstPutsTheActiveSwitchBack() throws Exception {
        String groupId = seedGroup(true);
        // There is no network while the screen starts, so the codes never load. The network is
        // restored afterwards, so only the missing codes block deactivation.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TeacherSingleGroup activity = start(groupId, "");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Switch active = activity.findViewById(R.id.switch2);

        active.performClick();
        // Confirming deactivation before the codes have loaded shows a notice instead of writing
        // anything.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Load group code first.", dialogMessage());
        // OK on the notice turns the switch back off.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(active.isChecked());

        // The next click asks again, so the failed attempt left no state that skips the
        // confirmation.
        active.performClick();
        assertTrue(dialogMessage().endsWith("Do you want to deactivate this group?"));
    }

    @Test
    public void deletesTheGroupWithEveryCopyAndItsMappingOnce() throws Exception {
        String groupId = seedGroup(true);
        TeacherSingleGroup activity = start(groupId, "");

        activity.findViewById(R.id.delete).performClick();
        // Deletion asks first and warns that the group's contents will be lost.
        assertTrue(dialogMessage().startsWith("If deleted, all contents of this group will be lost permanently."));
        answer(AlertDialog.BUTTON_POSITIVE);

        // Every copy is removed, including the inactive and requested members' copies, and the
        // AllGroups entry goes too.
        for (String copy : new String[]{"Teachers/" + ME, "Students/s1", "Teachers/t2", "Staff/f1", "Students/s2"}) {
            assertFalse(copy, doc(copy + "/Groups/" + groupId).exists());
        }
        assertFalse(doc("AllGroups/" + MAPPING).exists());
        assertEquals(GroupsCreated.class.getName(), started(activity));
        assertTrue(activity.isFinishing());

        // The members were read once: a later member does not run the deletion again.
        FirebaseFirestore.getInstance().collection("AllGroups").document(MAPPING).set(map("groupId", groupId));
        member(groupId, "s3", "Zoya Khan", "student", "active", 500);
        idle();
        assertTrue(doc("AllGroups/" + MAPPING).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
