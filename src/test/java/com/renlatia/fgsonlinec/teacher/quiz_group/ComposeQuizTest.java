/*
 * Runs the quiz-compose dialog of TeacherQuizGroup from opening to push. setUp loads the push
 * endpoint and key from the Control document into NotificationRequest, signs a new teacher in,
 * opens the quiz group and taps add so quizDialog is showing. The helpers view, type, pick and
 * attachImage all act on that dialog. Tests cover the default release time, a full save with image
 * upload and push, the order of validation errors, the permission flow and the 30-minute clash
 * rule.
 */
package com.renlatia.fgsonlinec.teacher.quiz_group;

import static app.quiz.QuizTestData.SCHEME_I;
import static app.quiz.QuizTestData.done;
import static app.quiz.QuizTestData.id;
import static app.quiz.QuizTestData.messages;
import static app.quiz.QuizTestData.quiz;
import static app.quiz.QuizTestData.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.renlatia.fgsonlinec.NotificationRequest;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.LocalServer;

/** Job 2: compose a quiz in the dialog, check it, schedule it, write it, upload its image and push it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeQuizTest {
    /**
     * id() builds fresh teacher and group ids, so each test writes to its own paths.
     */
    private String teacher;
    private String group;
    private TeacherQuizGroup activity;

    @Before
    public void setUp() throws Exception {
        TestHost.freshStore();
        // As OnLaunch does: the push endpoint and key come from the Control document.
        DocumentSnapshot control = done(FirebaseFirestore.getInstance().collection("Control").document("Version1_0").get());
        // NotificationRequest's static url and serverKey must be set before a quiz is saved, or
        // the push would have no endpoint.
        NotificationRequest.url = control.getString("pushUrl");
        NotificationRequest.serverKey = control.getString("pushKey");
        teacher = id("t");
        group = id("g");
        signIn("Teachers", teacher, "Asha Rao");
        activity = TeacherQuizGroupTest.open(teacher, group);
        // Tapping add opens quizDialog, and every view() lookup below depends on it.
        activity.findViewById(R.id.add).performClick();
    }

    private View view(int id) {
        return activity.quizDialog.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Each add button opens the input for its part of the quiz, and type_text is then filled in
     * that input.
     */
    private void type(int button, String value) {
        view(button).performClick();
        ((EditText) view(R.id.type_text)).setText(value);
    }

    private void chooseFirstScheme() {
        view(R.id.add_evaluation).performClick();
        // The idle lets the evaluation dialog load its schemes before the first one is selected.
        TestHost.idle();
        activity.evaluationDialog.findViewById(R.id.select).performClick();
    }

    /**
     * Time pickers take hour and minute, and date pickers take year, a zero-based month and day,
     * the same order Calendar.get returns. The positive button then applies the choice.
     */
    private void pick(int button, int... values) {
        view(button).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        if (picker instanceof TimePickerDialog) {
            ((TimePickerDialog) picker).updateTime(values[0], values[1]);
        } else {
            ((DatePickerDialog) picker).updateDate(values[0], values[1], values[2]);
        }
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    /** Add image with the permissions granted: the gallery pick (request 10), then uCrop on the picked picture. */
    private void attachImage() throws Exception {
        // Both permissions are granted first, so add image goes straight to the gallery without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_MEDIA_LOCATION);
        view(R.id.add_image).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " 10", pick.intent.getAction() + " " + pick.requestCode);
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 1600x1200 PNG is written (GraphicsMode NATIVE), so uCrop has a real image to
            // decode.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // create() is enough for the cropper to produce its result, which is fed back as request
        // UCrop.REQUEST_CROP.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private List<DocumentSnapshot> quizzes() {
        return done(messages(teacher, group).get()).getDocuments();
    }

    /**
     * Builds the label the dialog shows for a release time, with the same date and time patterns.
     */
    private static String releaseLabel(long time) {
        return "It will be released on " + new SimpleDateFormat("EEE, d MMM, yyyy").format(new Date(time))
                + " at " + new SimpleDateFormat("h:mm a").format(new Date(time));
    }

    @Test
    public void composesSchedulesWritesUploadsAndPushesAQuiz() throws Exception {
        // The default release is an hour after the dialog opened (in setUp, a few seconds ago).
        String label = text(R.id.date_text);
        long now = System.currentTimeMillis();
        // The label has minute precision, and setUp ran a few seconds before. Either now + 3600 s
        // or now + 3595 s matches, which covers a minute boundary crossed in between.
        assertTrue(label, label.equals(releaseLabel(now + 3600000)) || label.equals(releaseLabel(now + 3595000)));

        attachImage();
        assertEquals(View.VISIBLE, view(R.id.img_container).getVisibility());
        // Leading spaces are expected to be trimmed from the question text.
        type(R.id.add_text, "  What is 6 x 7?");
        assertEquals("What is 6 x 7?", text(R.id.text));
        type(R.id.add_answer, "42");
        chooseFirstScheme();
        assertEquals(SCHEME_I, text(R.id.add_evaluation));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow is chosen so the release time is always in the future.
        pick(R.id.edit_date, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        pick(R.id.edit_time, 14, 45);
        // The Calendar is set to the picked day at 14:45:00, so it gives the exact timestamp the
        // quiz should store.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 14, 45, 0);
        assertEquals(releaseLabel(day.getTimeInMillis()), text(R.id.date_text));
        String quizDate = new SimpleDateFormat("EEE, d MMM, yyyy").format(day.getTime());

        view(R.id.insert).performClick();
        // The sending dialog closes only when the save has finished, so the write, upload and push
        // can be checked after it.
        TestHost.waitFor(() -> !activity.sendingDialog.isShowing());
        DocumentSnapshot quiz = quizzes().get(0);
        // With both an image and text, textImage is "both". The other fields are the trimmed text,
        // the answer and the chosen scheme.
        assertEquals("both|What is 6 x 7?|42|" + SCHEME_I + "|quiz", quiz.getString("textImage") + "|" + quiz.getString("quizText")
                + "|" + quiz.getString("quizAnswer") + "|" + quiz.getString("evalName") + "|" + quiz.getString("quizOrAns"));
        assertEquals(day.getTimeInMillis() / 1000, ((Timestamp) quiz.get("quizTimestamp")).getSeconds());
        // The image is stored as Groups/<group>/<quizId>.png, and the downloaded file must not be
        // empty.
        assertTrue(new File(done(FirebaseStorage.getInstance().getReference().child("Groups").child(group)
                .child(quiz.getId() + ".png").getDownloadUrl()).getPath()).length() > 0);
        // The push is found by its topic, the group id, among all pushes recorded.
        LocalServer.Push push = LocalServer.pushes().stream().filter(p -> p.topic.equals(group)).findFirst().get();
        assertEquals("Quiz on " + quizDate + " at 2:45 PM.",
                new JSONArray(push.body.getJSONObject("data").getString("extra")).getJSONObject(0).getString("message"));
    }

    @Test
    public void dialogChecksEachPartInOrder() throws Exception {
        // Errors appear one at a time in this order: content, then answer, then answer length,
        // then scheme.
        view(R.id.insert).performClick();
        assertEquals("Select an image and/or type text", text(R.id.error));
        // An image added and removed again leaves nothing to ask.
        attachImage();
        view(R.id.delete).performClick();
        view(R.id.insert).performClick();
        assertEquals("Select an image and/or type text", text(R.id.error));

        type(R.id.add_text, "Capital of France?");
        view(R.id.insert).performClick();
        assertEquals("Add answer", text(R.id.error));
        // This answer has 31 characters, one more than the limit.
        type(R.id.add_answer, "Paris is the answer, says the b");
        view(R.id.insert).performClick();
        assertEquals("Answer exceeds 30 characters", text(R.id.error));
        type(R.id.add_answer, "Paris");
        // The about_eval button shows its hint in the error field; insert then reports the missing
        // scheme.
        view(R.id.about_eval).performClick();
        assertEquals("Select a evaluation scheme", text(R.id.error));
        view(R.id.insert).performClick();
        assertEquals("Add evaluation scheme", text(R.id.error));
        // No failed check opens the sending dialog or writes a quiz.
        assertFalse(activity.sendingDialog.isShowing());
        assertTrue(quizzes().isEmpty());
    }

    @Test
    public void addImageAsksForMissingPermissionsThenOpensTheGallery() {
        view(R.id.add_image).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Request code 100 carries the result back to onRequestPermissionsResult below.
        assertEquals(100, request.requestCode);

        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows a dialog and no gallery; a later grant opens the gallery with request
        // code 10.
        assertEquals("You need to grant the permissions to upload files.", TestHost.dialogMessage());
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(10, shadow.getNextStartedActivityForResult().requestCode);
    }

    /** Another quiz that day at 10:00 AM: 10:29 and 9:31 are refused after 2 s, exactly 30 minutes (10:30) is allowed. */
    @Test
    public void clashCheckRefusesLessThanThirtyMinutesApart() throws Exception {
        Map<String, Object> other = quiz(teacher, "Earlier quiz", "x", SCHEME_I, new Date());
        // The other quiz uses the dialog's own quizDate, so only the times decide the clash.
        other.put("quizDate", activity.quizDate);
        other.put("quizTime", "10:00 AM");
        messages(teacher, group).add(other);
        type(R.id.add_text, "2 + 2?");
        type(R.id.add_answer, "4");
        chooseFirstScheme();

        for (int[] time : new int[][]{{10, 29}, {9, 31}, {10, 30}}) {
            pick(R.id.edit_time, time);
            view(R.id.insert).performClick();
            TestHost.idle();
            // While the clash check runs, the sending dialog shows and the error stays hidden.
            assertTrue(activity.sendingDialog.isShowing());
            assertEquals(View.GONE, view(R.id.error_container).getVisibility());
            // Moving the main looper forward 2 s lets the delayed clash result arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            TestHost.idle();
            if (time[1] != 30) {
                assertEquals(View.VISIBLE, view(R.id.error_container).getVisibility());
                assertEquals("A quiz has already been scheduled during the the chosen date and time. Change the time by one hour"
                        + " ahead or behind and try again.", text(R.id.error));
                assertFalse(activity.sendingDialog.isShowing());
            }
            // Each refused time leaves the count at 1; the accepted 10:30 adds the second quiz and
            // closes the dialog.
            assertEquals(time[1] == 30 ? 2 : 1, quizzes().size());
        }
        assertFalse(activity.quizDialog.isShowing());
    }
}
