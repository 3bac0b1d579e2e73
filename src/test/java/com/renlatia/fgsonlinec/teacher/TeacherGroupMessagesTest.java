/*
 * Drives the teacher's group chat the way a user reaches it. Each test seeds messages under
 * Teachers/t1/Groups/<groupId>/Messages, writes the group, builds GroupsCreated and taps its first
 * row. It then builds TeacherGroupMessages from the intent that tap started. Assertions read the
 * adapter, the latest dialog, the pushes recorded by LocalServer, stored objects, media-store rows
 * and started activities. setUp signs in anonymously and gives the teacher document the same
 * loggedInCode as the preferences, so the chat's session check passes unless a test overwrites
 * that document.
 */
package com.renlatia.fgsonlinec.teacher;

import static com.renlatia.fgsonlinec.ChatFiles.attach;
import static com.renlatia.fgsonlinec.ChatFiles.fields;
import static com.renlatia.fgsonlinec.ChatFiles.lastPush;
import static com.renlatia.fgsonlinec.TestHost.map;
import static com.renlatia.fgsonlinec.ChatFiles.pick;
import static com.renlatia.fgsonlinec.ChatFiles.send;
import static com.renlatia.fgsonlinec.ChatFiles.text;
import static com.renlatia.fgsonlinec.TestHost.dialogMessage;
import static com.renlatia.fgsonlinec.TestHost.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import app.auth.AppState;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renlatia.fgsonlinec.ChatFiles;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.model.Message;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.Map;

import standin.LocalServer;

/** The teacher's group chat, opened from the teacher's group list. */
@RunWith(RobolectricTestRunner.class)
public class TeacherGroupMessagesTest {
    /**
     * Static, because JUnit creates a new instance for every test; setUp increments it and builds
     * groupId from it.
     */
    static int groups;
    String groupId;
    TeacherGroupMessages chat;

    @Before
    public void setUp() throws Exception {
        TestHost.freshStore();
        ChatFiles.install();
        ChatFiles.pushSettings();
        // A pre-increment, so the first id built is "chat1".
        groupId = "chat" + (++groups);
        // clear() runs first so that no key left by an earlier test reaches the screen. "code1"
        // must equal the loggedInCode written by teacher() for the session check to pass.
        TestHost.prefs().edit().clear().putString("userId", "t1").putString("userName", "Mrs Rao").putString("schoolId", "school1")
                .putString("emailSaved", "t1@school.example").putString("loggedInCode", "code1").commit();
        teacher("active", "code1");
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
    }

    /**
     * set() replaces the whole Teachers/t1 document, so every call decides the status and
     * loggedInCode the chat will compare against.
     */
    static void teacher(String status, String loggedInCode) {
        FirebaseFirestore.getInstance().collection("Teachers").document("t1").set(map("name", "Mrs Rao", "status", status, "loggedInCode", loggedInCode));
    }

    /** A message as its sender's screen writes it, with an attachment of extension ext ("" for none). */
    String message(String text, String ext, String byName, String byId, String byType, long seconds) {
        // ext sets exactly one type flag: "pdf" fills the pdf slot, "png" the image slot and "mp4"
        // the video slot, and "" leaves all three empty. The tenth argument is "yes" for a teacher
        // sender and the sender's id otherwise, which matches the "yes" expected in the fields of
        // sent teacher messages.
        Message m = new Message(text, ext, ext.equals("pdf") ? "pdf" : "", ext.equals("png") ? "image" : "", ext.equals("mp4") ? "video" : "",
                byName, byId, byType, "active", byType.equals("teacher") ? "yes" : byId, "", "");
        // Whole seconds give each message a distinct, ordered time, so list positions are
        // predictable (message i gets 1000 + i).
        m.setTimestamp(new Timestamp(seconds, 0));
        // document() assigns a random id. The id is returned because the attachment's storage
        // object is named after it.
        DocumentReference doc = FirebaseFirestore.getInstance().collection("Teachers").document("t1").collection("Groups").document(groupId)
                .collection("Messages").document();
        doc.set(m);
        return doc.getId();
    }

    /** Taps the group's row in the teacher's group list and opens the screen it starts. */
    void open(String status, String tag2) {
        // Only status and tag2 vary between tests, so the chat's behaviour for each status and
        // role can be checked with everything else fixed.
        Group group = new Group("Maths", "Algebra", "t1@school.example", "t1", "2100", "8100", "100", "created", status, "", tag2, "", "", "", "");
        group.setTimestamp(new Timestamp(100, 0));
        FirebaseFirestore.getInstance().collection("Teachers").document("t1").collection("Groups").document(groupId).set(group);
        // The group is written and idled before GroupsCreated is built, so its list already holds
        // the group at row 0.
        idle();
        GroupsCreated home = Robolectric.buildActivity(GroupsCreated.class).setup().get();
        idle();
        ChatFiles.row(home.findViewById(R.id.lv), 0).performClick();
        // The chat is started with the exact intent the row tap produced, so it receives the same
        // extras as in the app.
        chat = Robolectric.buildActivity(TeacherGroupMessages.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
    }

    View row(int i) {
        return ChatFiles.row(chat.recyclerView, i);
    }

    @Test
    public void chatListsTheNewest200OldestFirstAndSendsTextWithTheGroupsPush() throws Exception {
        // The message seconds are 1001 to 1205. The chat is expected to keep the newest 200,
        // dropping m1 to m5, and to show them oldest first: m6 at position 0 and m205 at 199.
        for (int i = 1; i <= 205; i++) message("m" + i, "", "Asha", "s1", "student", 1000 + i);
        open("active", "");
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(200, chat.adapter.getItemCount());
        assertEquals("m6", chat.adapter.getItem(0).getMessage());
        assertEquals("m205", chat.adapter.getItem(199).getMessage());

        // A message of spaces only must add nothing to the list.
        send(chat, "   ");
        assertEquals(200, chat.adapter.getItemCount());
        // The push count is taken before sending, so waitForPush can wait until exactly one more
        // push is recorded.
        int pushes = LocalServer.pushes().size();
        send(chat, " Test on Monday, bring your notebooks please ");
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.type_text));
        Message sent = chat.adapter.getItem(199);
        // The text is trimmed, the attachment fields stay empty, and the sender fields come from
        // the preferences.
        assertEquals("Test on Monday, bring your notebooks please|||||Mrs Rao|t1|teacher|active|yes||", fields(sent));
        assertNotNull(sent.getTimestamp());
        ChatFiles.waitForPush(pushes, chat.sendingDialog);
        // The push body is cut to 30 characters: "Test on Monday, bring your not" is the first 30
        // characters of the trimmed text. It is sent to the group's topic with the group name as
        // title.
        assertEquals("/topics/" + groupId + "|Maths|Test on Monday, bring your not|" + groupId + "|TtoS|t1", lastPush());
    }

    @Test
    public void anotherDevicesCodeOrASuspendedAccountSignsOut() {
        // A loggedInCode different from the one in the preferences must sign the user out and
        // clear the application's data.
        teacher("active", "code-of-another-device");
        open("active", "");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
        // The first open signed the user out, so the user signs in again. Then a suspended status
        // with a matching code must sign out too.
        FirebaseAuth.getInstance().signInAnonymously();
        teacher("suspended", "code1");
        open("active", "");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void deactivatedAndInactiveGroupsShowTheirTextAndHideTheInput() {
        // open() rewrites the same group document, so both statuses run against one group within
        // this test.
        for (String[] status : new String[][]{{"deactivated", "This group is deactivated."}, {"inactive", "You can only view messages."}}) {
            open(status[0], "");
            assertEquals(View.VISIBLE, chat.deactivatedText.getVisibility());
            assertEquals(status[1], chat.deactivatedText.getText().toString());
            assertEquals(View.GONE, chat.fileButton.getVisibility());
            assertEquals(View.GONE, chat.messagesLayout.getVisibility());
        }
    }

    @Test
    public void aReplyCarriesTheQuotedMessageAndLongPressYesDeletesAMessage() throws Exception {
        message("Is the test on Monday?", "", "Asha", "s1", "student", 1001);
        open("active", "");
        row(0).performLongClick();
        assertEquals("Delete message?", dialogMessage());
        // On the long-press dialog the neutral button starts a reply, and the positive button
        // (used below) deletes the message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("Asha  S", chat.replyWhoView.getText().toString());
        int pushes = LocalServer.pushes().size();
        send(chat, "Yes, chapter 5");
        Message reply = chat.adapter.getItem(1);
        // The quoted sender's details go into extra1 and the quoted text into extra2, and the
        // reply bar is hidden once the reply is sent.
        assertEquals("Asha,student,null,s1,s1|Is the test on Monday?", reply.getExtra1() + "|" + reply.getExtra2());
        assertEquals(View.GONE, chat.replyLayout.getVisibility());
        assertEquals("Asha  S|Is the test on Monday?", text(row(1), R.id.who_old) + "|" + text(row(1), R.id.text_old));
        ChatFiles.waitForPush(pushes, chat.sendingDialog);
        send(chat, "See you");
        // A message sent after a reply has an empty extra1, so the reply state is cleared by the
        // send.
        assertEquals("", chat.adapter.getItem(2).getExtra1());
        // Two sends have been made since the count was taken, hence pushes + 1.
        ChatFiles.waitForPush(pushes + 1, chat.sendingDialog);

        row(0).performLongClick();
        // Deleting row 0, the question, leaves two messages, and the reply moves to position 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, chat.adapter.getItemCount());
        assertEquals("Yes, chapter 5", chat.adapter.getItem(0).getMessage());
    }

    @Test
    public void anImageIsPickedOnceThePermissionIsGivenCroppedPreviewedWrittenUploadedAndPushed() throws Exception {
        open("active", "");
        attach(chat, R.id.image_file);
        // The permission request is expected to use request code 100 and to ask for CAMERA first.
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA + " 100", asked.requestedPermissions[0] + " " + asked.requestCode);
        // Robolectric records the permission request as a started activity with this action, so
        // the request has to be taken off that queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is granted at the application level and only the first result is granted. The
        // gallery picker with request code 10 is still expected next.
        chat.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{0, -1, -1, -1});
        // peek leaves the picker intent queued while its action and code are checked.
        ShadowActivity.IntentForResult picker = shadowOf(chat).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " 10", picker.intent.getAction() + " " + picker.requestCode);
        pick(chat, ChatFiles.picked("photo.png", ChatFiles.png(), -1));
        ShadowActivity.IntentForResult crop = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The real UCropActivity runs on the crop intent, and its result goes back to the chat as
        // a real crop would send it.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(chat).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        AlertDialog upload = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Image file", text(upload.getWindow().getDecorView(), R.id.name));
        upload.findViewById(R.id.open).performClick();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        // The preview opens FullScreenImage with position "1" and the cropped file's URI.
        assertEquals("com.renlatia.fgsonlinec.FullScreenImage 1", preview.getComponent().getClassName() + " " + preview.getStringExtra("position"));
        File cropped = new File(Uri.parse(preview.getStringExtra("imageUri")).getPath());
        assertEquals("temp123.png", cropped.getName());

        int pushes = LocalServer.pushes().size();
        ((EditText) upload.findViewById(R.id.type_text)).setText("Chapter 5 diagram");
        upload.findViewById(R.id.insert).performClick();
        idle();
        // The upload dialog's caption becomes the message text, with the png extension and the
        // image flag set.
        assertEquals("Chapter 5 diagram|png||image||Mrs Rao|t1|teacher|active|yes||", fields(chat.adapter.getItem(0)));
        ChatFiles.waitForPush(pushes, chat.sendingDialog);
        assertEquals("100% uploaded", chat.sendingText.getText().toString());
        assertTrue(lastPush().contains("|(File) Chapter 5 diagram|"));
        // The object is stored as Groups/<groupId>/<messageId>.png, where the message id comes
        // from the adapter's first snapshot, and its bytes must equal the cropped file.
        String object = "Groups/" + groupId + "/" + chat.adapter.getSnapshots().getSnapshot(0).getId() + ".png";
        assertArrayEquals(ChatFiles.bytes(cropped), ChatFiles.stored(object));

        ((EditText) chat.findViewById(R.id.type_text)).setText("Did you see it?");
        chat.findViewById(R.id.insert).performClick();
        // "Sending..." must replace the earlier "100% uploaded" as soon as the next send starts.
        assertEquals("Sending...", chat.sendingText.getText().toString());
        idle();
        ChatFiles.waitForPush(pushes + 1, chat.sendingDialog);
    }

    @Test
    public void pdfsFrom50MbAndVideosFrom100MbAreRefusedAndAFailedUploadIsReported() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open("active", "");
        attach(chat, R.id.pdf_file);
        ShadowActivity.IntentForResult picker = shadowOf(chat).peekNextStartedActivityForResult();
        // The PDF picker is a chooser that wraps an ACTION_GET_CONTENT intent for application/pdf,
        // with request code 9.
        Intent inner = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " application/pdf 9", inner.getAction() + " " + inner.getType() + " " + picker.requestCode);
        // Exactly 50 MiB (52428800 bytes) is refused, and 52428799 below is accepted, so the limit
        // is strictly less than 50 MiB. Videos follow the same rule at 100 MiB.
        pick(chat, ChatFiles.picked("big.pdf", new byte[10], 50L * 1024 * 1024));
        assertEquals("File size exceeds 50 MB.", dialogMessage());
        attach(chat, R.id.video_file);
        picker = shadowOf(chat).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT + " video/* 12", picker.intent.getAction() + " " + picker.intent.getType() + " " + picker.requestCode);
        pick(chat, ChatFiles.picked("big.mp4", new byte[10], 100L * 1024 * 1024));
        assertEquals("File size exceeds 100 MB.", dialogMessage());
        attach(chat, R.id.video_file);
        pick(chat, ChatFiles.picked("long.mp4", new byte[10], 100L * 1024 * 1024 - 1));
        assertEquals("Video file", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.name));

        attach(chat, R.id.pdf_file);
        Uri notes = ChatFiles.picked("notes.pdf", new byte[10], 50L * 1024 * 1024 - 1);
        pick(chat, notes);
        AlertDialog upload = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PDF file", text(upload.getWindow().getDecorView(), R.id.name));
        // The picked file is deleted before insert. The message is still written with its pdf
        // flag, and the upload failure is then reported in a dialog.
        ChatFiles.file(notes).delete();
        upload.findViewById(R.id.insert).performClick();
        idle();
        assertEquals("pdf", chat.adapter.getItem(0).getPdfFile());
        assertEquals("Files was not uploaded.", dialogMessage());
    }

    @Test
    public void aPickedFileWithoutASizeIsReportedAsAnError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open("active", "");
        // A picked file with no size is expected to show "Error" and to leave nothing selected.
        assertEquals("Error|Error|", ChatFiles.pickUnsized(chat));
        assertTrue(chat.selectedUris.isEmpty());
    }

    @Test
    public void anAttachmentIsDownloadedWithProgressKeptInDocumentsAndOpened() throws Exception {
        byte[] pdf = "%PDF-1.4 homework".getBytes();
        String homework = message("Homework", "pdf", "Asha", "s1", "student", 1001);
        ChatFiles.store("Groups/" + groupId + "/" + homework + ".pdf", pdf);
        String clip = message("Experiment", "mp4", "Mr Das", "t2", "teacher", 1002);
        ChatFiles.store("Groups/" + groupId + "/" + clip + ".mp4", new byte[]{1, 2, 3});
        // No object is stored for this png message, so its download must fail; row 2 checks that
        // at the end.
        message("Lost", "png", "Asha", "s1", "student", 1003);
        ShadowBuild.setVersionRelease("VanillaIceCream");
        open("active", "");

        row(0).findViewById(R.id.file).performClick();
        idle();
        // The download shows its progress in the adapter's downloadText until it reaches 100%.
        assertEquals("100% downloaded", chat.adapter.downloadText.getText().toString());
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.renlatia.fgsonlinec.FullScreenPDF 2", viewer.getComponent().getClassName() + " " + viewer.getStringExtra("position"));
        String local = viewer.getStringExtra("imageUri");
        // The local copy is named <groupId>_<messageId>.pdf and holds the stored bytes.
        assertTrue(local.endsWith(groupId + "_" + homework + ".pdf"));
        assertArrayEquals(pdf, ChatFiles.bytes(new File(local)));
        Map.Entry<Uri, ContentValues> copy = ChatFiles.media.entrySet().iterator().next();
        // A media-store row is also written with the PDF mime type, a Documents relative path and
        // is_pending 0, which marks it finished.
        assertEquals(homework + ".pdf|application/pdf|Documents/HelloTeacher|0", copy.getValue().getAsString("_display_name") + "|"
                + copy.getValue().getAsString("mime_type") + "|" + copy.getValue().getAsString("relative_path") + "|" + copy.getValue().getAsString("is_pending"));
        assertArrayEquals(pdf, ChatFiles.bytes(ChatFiles.file(copy.getKey())));
        // A second tap reopens the same local file and adds no media-store row, so a file is
        // downloaded only once.
        row(0).findViewById(R.id.file).performClick();
        assertEquals(local, shadowOf(chat).getNextStartedActivity().getStringExtra("imageUri"));
        assertEquals(1, ChatFiles.media.size());

        row(1).findViewById(R.id.file).performClick();
        assertEquals("Do you want to download the video or just play it?", dialogMessage());
        // The positive button plays the video from its URL ("urlBased") without downloading it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent player = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.renlatia.fgsonlinec.FullScreenVideo urlBased", player.getComponent().getClassName() + " " + player.getStringExtra("position"));
        assertArrayEquals(new byte[]{1, 2, 3}, ChatFiles.bytes(new File(Uri.parse(player.getStringExtra("imageUri")).getPath())));
        row(1).findViewById(R.id.file).performClick();
        // The negative button downloads the video, opens the local copy with position "2" and adds
        // a second media-store row of type video/mp4.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        player = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.renlatia.fgsonlinec.FullScreenVideo 2", player.getComponent().getClassName() + " " + player.getStringExtra("position"));
        assertArrayEquals(new byte[]{1, 2, 3}, ChatFiles.bytes(new File(player.getStringExtra("imageUri"))));
        assertEquals("video/mp4", ChatFiles.media.values().toArray(new ContentValues[0])[1].getAsString("mime_type"));

        row(2).findViewById(R.id.file).performClick();
        idle();
        assertTrue(dialogMessage().startsWith("Unable to download file. Please try again."));
    }

    @Test
    public void theInfoItemOpensTheGroupScreenOfTheTeachersRoleWithTheChangedName() {
        // Both roles use the same group: an empty tag2 must open TeacherSingleGroup, and
        // "subAdmin" must open TeacherSingleGroupSubAdmin.
        for (String tag2 : new String[]{"", "subAdmin"}) {
            open("active", tag2);
            // The changed-details flags in AppState are set and onResume() is called directly, so
            // the chat takes up the new name and description before the info item is tapped.
            AppState.INSTANCE.groupDetailsChanged = "yes";
            AppState.INSTANCE.changedGroupName = "Maths 7B";
            AppState.INSTANCE.changedGroupDescription = "Algebra and geometry";
            chat.onResume();
            shadowOf(chat).clickMenuItem(R.id.info);
            Intent info = shadowOf(chat).getNextStartedActivity();
            assertEquals((tag2.isEmpty() ? TeacherSingleGroup.class : TeacherSingleGroupSubAdmin.class).getName(), info.getComponent().getClassName());
            assertEquals(groupId + "|Maths 7B|Algebra and geometry|t1@school.example|t1|2100|8100|100|active|" + tag2 + "||", ChatFiles.extras(info,
                    "groupId", "groupName", "groupDescription", "groupCreatedByEmail", "groupCreatedById", "groupCode", "groupCodeRw", "groupCodePrefix",
                    "status", "tag2", "tag3"));
            assertNotNull(info.getStringExtra("time"));
        }
    }
}
