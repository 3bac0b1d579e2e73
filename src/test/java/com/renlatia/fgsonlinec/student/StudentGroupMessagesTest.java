/*
 * Exercises StudentGroupMessages, a student's chat in one teacher group: which messages a student
 * sees, sending texts and quoted replies, size limits and uploads of attachments, downloading and
 * opening files, and the info menu. setUp resets the store, installs the ChatFiles helpers and
 * push settings, signs in student s1 "Asha" through preferences, and picks a new group id. message
 * writes a Message straight into Teachers/t1/Groups/<groupId>/Messages with a fixed timestamp, so
 * history is seeded before open starts the activity with the group list's extras. Rows are then
 * read from chat.recyclerView by adapter position.
 */
package com.renlatia.fgsonlinec.student;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.AppState;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renlatia.fgsonlinec.ChatFiles;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.renlatia.fgsonlinec.model.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.LocalServer;

/** The student's group chat, started with the extras the student's group list gives it. */
@RunWith(RobolectricTestRunner.class)
public class StudentGroupMessagesTest {
    /**
     * Static, so it keeps counting across the tests of a run and no two tests write to the same
     * group path.
     */
    static int groups;
    String groupId;
    StudentGroupMessages chat;

    @Before
    public void setUp() throws Exception {
        TestHost.freshStore();
        ChatFiles.install();
        ChatFiles.pushSettings();
        // Pre-increment, so the first test uses class1, the next class2.
        groupId = "class" + (++groups);
        // clear() drops preferences left by earlier tests; loggedInCode code1 matches the one on
        // the Students document written next.
        TestHost.prefs().edit().clear().putString("member", "student").putString("userId", "s1").putString("userName", "Asha")
                .putString("loggedInCode", "code1").commit();
        FirebaseFirestore.getInstance().collection("Students").document("s1").set(map("name", "Asha", "status", "active", "loggedInCode", "code1"));
        // The chat reads this teacher's name; the app-state test expects "Mrs Rao" from it.
        FirebaseFirestore.getInstance().collection("Teachers").document("t1").set(map("name", "Mrs Rao"));
        // Lets the seed writes settle before a test starts.
        idle();
    }

    /** A message as its sender's screen writes it; extra1 quotes a message ("" for none). */
    String message(String text, String ext, String byName, String byId, String byType, String visibility, String extra1, long seconds) {
        // Fields go in Message's constructor order: ext "pdf" fills the third with "pdf", "mp4"
        // the fifth with "video", and extra2 is "quoted" only when extra1 quotes something;
        // fields() later prints this same order joined by "|".
        Message m = new Message(text, ext, ext.equals("pdf") ? "pdf" : "", "", ext.equals("mp4") ? "video" : "", byName, byId, byType,
                "active", visibility, extra1, extra1.isEmpty() ? "" : "quoted");
        // Seconds order the history: 1001 is shown before 1002.
        m.setTimestamp(new Timestamp(seconds, 0));
        DocumentReference doc = FirebaseFirestore.getInstance().collection("Teachers").document("t1").collection("Groups").document(groupId)
                .collection("Messages").document();
        doc.set(m);
        // The auto id is returned because stored attachments are named by it:
        // Groups/<groupId>/<id>.<ext>.
        return doc.getId();
    }

    void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentGroupMessages.class);
        String[] extras = {"groupId", groupId, "groupName", "Maths", "groupDescription", "Algebra", "groupCreatedByEmail", "t1@school.example",
                "groupCreatedById", "t1", "status", "active", "time", "01 Jan 24 at 10:00 AM", "tag3", "", "tag4", "", "tag5", ""};
        // Keys sit at even indexes and their values right after, so the array must have an even
        // length.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        chat = Robolectric.buildActivity(StudentGroupMessages.class, intent).setup().get();
        idle();
    }

    View row(int i) {
        return ChatFiles.row(chat.recyclerView, i);
    }

    @Test
    public void aStudentSeesHisOwnTheTeachersAndRepliesQuotingHimOrATeacher() {
        // Visibility "s1" is the sender's own, "yes" a teacher's to all; extra1 quotes a sender as
        // name,type,null,id,visibility.
        message("My answer is 42", "", "Asha", "s1", "student", "s1", "", 1001);
        message("Homework for Monday", "", "Mrs Rao", "t1", "teacher", "yes", "", 1002);
        message("Well done Asha", "", "Mrs Rao", "t1", "teacher", "yes", "Asha,student,null,s1,s1", 1003);
        message("As Mr Das said", "", "Mrs Rao", "t1", "teacher", "yes", "Mr Das,teacher,null,t2,yes", 1004);
        message("Not quite, Ravi", "", "Mrs Rao", "t1", "teacher", "yes", "Ravi,student,null,s2,s2", 1005);
        message("Ravi's own question", "", "Ravi", "s2", "student", "s2", "", 1006);
        // Six messages are seeded but only five reach the adapter, since Ravi's own s2 message is
        // absent; the reply quoting Ravi is bound but its row is hidden, leaving four shown.
        open();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < chat.adapter.getItemCount(); i++) {
            View row = row(i);
            TextView by = row.findViewById(R.id.message_by);
            if (row.getVisibility() == View.VISIBLE) {
                // Own messages hide message_by and are labelled "me"; others show the sender line
                // and the who label.
                shown.add((by.getVisibility() == View.VISIBLE ? by.getText() + " " + text(row, R.id.who) : "me") + ": " + text(row, R.id.message));
            }
        }
        assertEquals(Arrays.asList("me: My answer is 42", "~Mrs Rao A: Homework for Monday", "~Mrs Rao A: Well done Asha",
                "~Mrs Rao A: As Mr Das said"), shown);
        assertEquals(5, chat.adapter.getItemCount());
    }

    @Test
    public void aStudentSendsATextAndAReplyQuotingTheTeachersMessage() throws Exception {
        message("Bring the atlas", "", "Mrs Rao", "t1", "teacher", "yes", "", 1001);
        open();
        // Baseline count; waitForPush waits until the pushes pass it, so each send is matched to
        // one push.
        int pushes = LocalServer.pushes().size();
        send(chat, "Thank you");
        // The sent text lands at position 1 after the seeded message, typed student and visible to
        // s1 only.
        assertEquals("Thank you|||||Asha|s1|student|active|s1||", fields((Message) chat.adapter.getItem(1)));
        ChatFiles.waitForPush(pushes, chat.loadingDialog);
        // The push goes to the group's topic with the group name as title, the text, the group id,
        // "StoT" and the sender id.
        assertEquals("/topics/" + groupId + "|Maths|Thank you|" + groupId + "|StoT|s1", lastPush());

        // A long press offers to reply; yes fills replyWho with the quoted sender.
        row(0).performLongClick();
        assertEquals("Reply message?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Mrs Rao  T", chat.replyWho.getText().toString());
        send(chat, "Which atlas?");
        Message reply = (Message) chat.adapter.getItem(2);
        // The reply carries the quoted sender's fields in extra1 and the quoted text in extra2,
        // and sending closes the reply menu.
        assertEquals("Mrs Rao,teacher,null,t1,yes|Bring the atlas", reply.getExtra1() + "|" + reply.getExtra2());
        assertEquals(View.GONE, chat.replyMenu.getVisibility());
        assertEquals("Mrs Rao  T|Bring the atlas", text(row(2), R.id.who_old) + "|" + text(row(2), R.id.text_old));
        ChatFiles.waitForPush(pushes + 1, chat.loadingDialog);
    }

    @Test
    public void aVideoWithinTheLimitIsWrittenUploadedAndPushedOnceThePermissionIsGiven() throws Exception {
        open();
        attach(chat, R.id.image_file);
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only the third permission is granted, yet with CAMERA granted the picker is launched
        // with request code 10.
        chat.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{-1, -1, 0});
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " 10", picker.intent.getAction() + " " + picker.requestCode);
        attach(chat, R.id.pdf_file);
        // Exactly 50 MB is refused for a PDF and exactly 100 MB for a video, so sizes must stay
        // below the limits.
        pick(chat, ChatFiles.picked("big.pdf", new byte[10], 50L * 1024 * 1024));
        assertEquals("File size exceeds 50 MB.", dialogMessage());
        attach(chat, R.id.video_file);
        pick(chat, ChatFiles.picked("big.mp4", new byte[10], 100L * 1024 * 1024));
        assertEquals("File size exceeds 100 MB.", dialogMessage());

        attach(chat, R.id.video_file);
        byte[] video = {7, 7, 7, 7};
        // The declared size is 100 MB - 1 = 104857599 bytes while the content is 4 bytes, so the
        // limit check goes by the declared size.
        pick(chat, ChatFiles.picked("lab.mp4", video, 100L * 1024 * 1024 - 1));
        AlertDialog upload = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Video file", text(upload.getWindow().getDecorView(), R.id.name));
        int pushes = LocalServer.pushes().size();
        ((EditText) upload.findViewById(R.id.type_text)).setText("Our experiment");
        upload.findViewById(R.id.insert).performClick();
        idle();
        assertEquals("Our experiment|mp4|||video|Asha|s1|student|active|s1||", fields((Message) chat.adapter.getItem(0)));
        ChatFiles.waitForPush(pushes, chat.loadingDialog);
        // The push is sent after the upload reaches 100% and prefixes the caption with "(File) ".
        assertEquals("100% uploaded", chat.loadingText.getText().toString());
        assertTrue(lastPush().contains("|(File) Our experiment|"));
        // The stored object is named by the message's document id plus its extension.
        String object = "Groups/" + groupId + "/" + ((DocumentSnapshot) chat.adapter.getSnapshots().getSnapshot(0)).getId() + ".mp4";
        assertArrayEquals(video, ChatFiles.stored(object));
        ((EditText) chat.findViewById(R.id.type_text)).setText("Is it clear?");
        chat.findViewById(R.id.insert).performClick();
        // A text send shows "Sending..." before the write completes.
        assertEquals("Sending...", chat.loadingText.getText().toString());
        idle();
        ChatFiles.waitForPush(pushes + 1, chat.loadingDialog);

        attach(chat, R.id.pdf_file);
        Uri notes = ChatFiles.picked("notes.pdf", new byte[10], -1);
        pick(chat, notes);
        // Deleting the picked file before insert makes the upload fail with an error dialog.
        ChatFiles.file(notes).delete();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.insert).performClick();
        idle();
        assertEquals("Files was not uploaded.", dialogMessage());
    }

    @Test
    public void aFileIsDownloadedWithProgressAndOpenedAndAVideoIsPlayedFromItsUrl() throws Exception {
        byte[] pdf = "%PDF-1.4 worksheet".getBytes();
        String sheet = message("Worksheet", "pdf", "Mrs Rao", "t1", "teacher", "yes", "", 1001);
        // Stored under the same name an upload would use, so the download finds it.
        ChatFiles.store("Groups/" + groupId + "/" + sheet + ".pdf", pdf);
        String clip = message("Experiment", "mp4", "Mrs Rao", "t1", "teacher", "yes", "", 1002);
        ChatFiles.store("Groups/" + groupId + "/" + clip + ".mp4", new byte[]{1, 2});
        open();
        row(0).findViewById(R.id.file).performClick();
        idle();
        // The download reports progress on the adapter's text.
        assertEquals("100% downloaded", chat.adapter.progressText.getText().toString());
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        // The PDF opens in FullScreenPDF with position "2" and a local file holding the stored
        // bytes.
        assertEquals("com.renlatia.fgsonlinec.FullScreenPDF 2", viewer.getComponent().getClassName() + " " + viewer.getStringExtra("position"));
        assertArrayEquals(pdf, ChatFiles.bytes(new File(viewer.getStringExtra("imageUri"))));
        assertTrue(ChatFiles.media.isEmpty());
        row(0).findViewById(R.id.file).performClick();
        // A second click opens the same local path again.
        assertEquals(viewer.getStringExtra("imageUri"), shadowOf(chat).getNextStartedActivity().getStringExtra("imageUri"));

        row(1).findViewById(R.id.file).performClick();
        idle();
        Intent player = shadowOf(chat).getNextStartedActivity();
        // A video opens in FullScreenVideo marked "urlBased", with a URI whose path holds the
        // stored bytes.
        assertEquals("com.renlatia.fgsonlinec.FullScreenVideo urlBased", player.getComponent().getClassName() + " " + player.getStringExtra("position"));
        assertArrayEquals(new byte[]{1, 2}, ChatFiles.bytes(new File(Uri.parse(player.getStringExtra("imageUri")).getPath())));
    }

    @Test
    public void theGroupCreatorsNameIsKeptInTheAppState() {
        // Cleared first, so the assertion proves opening the chat sets it.
        AppState.INSTANCE.userName = null;
        open();
        assertEquals("Mrs Rao", AppState.INSTANCE.userName);
    }

    @Test
    public void aRowReusedAfterAnAttachmentWithoutTextShowsTheNextMessagesText() {
        message("", "pdf", "Mrs Rao", "t1", "teacher", "yes", "", 1001);
        message("Read page 4", "", "Mrs Rao", "t1", "teacher", "yes", "", 1002);
        open();
        RecyclerView.ViewHolder holder = chat.adapter.createViewHolder(chat.recyclerView, 0);
        chat.adapter.bindViewHolder(holder, 0);
        // Binding a text-less attachment and then a text message into one holder must make the
        // message view visible again.
        chat.adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void aPickedFileWithoutASizeIsReportedAsAnError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open();
        // A file picked without a size yields error results and selects nothing.
        assertEquals("Error|Error|", ChatFiles.pickUnsized(chat));
        assertTrue(chat.selectedUris.isEmpty());
    }

    @Test
    public void theInfoItemOpensTheGroupInfoWithTheGroupsExtras() {
        open();
        shadowOf(chat).clickMenuItem(R.id.info);
        Intent info = shadowOf(chat).getNextStartedActivity();
        assertEquals(StudentGroupInfo.class.getName(), info.getComponent().getClassName());
        // The group's extras pass through unchanged; the empty tag3 leaves the trailing "|".
        assertEquals(groupId + "|Maths|Algebra|t1@school.example|t1|01 Jan 24 at 10:00 AM||",
                ChatFiles.extras(info, "groupId", "groupName", "groupDescription", "groupCreatedByEmail", "groupCreatedById", "time", "tag3"));
    }
}
