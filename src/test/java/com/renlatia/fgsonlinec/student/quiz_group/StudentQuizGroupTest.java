/*
 * Robolectric tests of the student's quiz screen. Each test writes quiz documents into the
 * teacher's group messages and opens StudentQuizGroup with the extras a joined group carries. It
 * then types an answer and checks the saved answer document, the membership totals, the row views
 * and the screen started next. setUp empties the store and signs in a fresh teacher and student
 * whose ids the helpers share, so every test works on its own data. Release times are set relative
 * to the clock when each quiz is written, which is why cases sit half a minute away from each
 * rule's boundary.
 */
package com.renlatia.fgsonlinec.student.quiz_group;

import static app.quiz.QuizTestData.SCHEME_I;
import static app.quiz.QuizTestData.done;
import static app.quiz.QuizTestData.id;
import static app.quiz.QuizTestData.layout;
import static app.quiz.QuizTestData.messages;
import static app.quiz.QuizTestData.quiz;
import static app.quiz.QuizTestData.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.renlatia.fgsonlinec.student.StudentGroupInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Job 3: the student sees the newest released quiz, answers it once, and gets it scored and saved. */
@RunWith(RobolectricTestRunner.class)
public class StudentQuizGroupTest {
    /**
     * One minute in milliseconds, used to place release times relative to now.
     */
    private static final long MINUTE = 60000;
    private String teacher;
    private String student;

    @Before
    public void setUp() throws Exception {
        // The store is emptied before the ids are drawn, so no quiz or membership left by an
        // earlier test can show up in this one's lists.
        TestHost.freshStore();
        teacher = id("t");
        student = id("s");
        signIn("Teachers", teacher, "Asha Rao");
        signIn("Students", student, "Meera Iyer");
    }

    /** A group the student joined, with its running totals, as GroupsAdapter.openGroup opens it. */
    private Intent joined(String group, String tag4, String tag5) {
        // The membership document holds the same totals as the extras; the answer path updates
        // this document, so a test that deletes it makes the save fail.
        Map<String, Object> membership = new HashMap<>();
        membership.put("tag4", tag4);
        membership.put("tag5", tag5);
        FirebaseFirestore.getInstance().collection("Students").document(student).collection("Groups").document(group).set(membership);
        return new Intent(RuntimeEnvironment.getApplication(), StudentQuizGroup.class).putExtra("groupId", group)
                .putExtra("groupName", "Maths 7A").putExtra("groupDescription", "Weekly quiz")
                .putExtra("groupCreatedByEmail", "asha@school.example").putExtra("groupCreatedById", teacher)
                .putExtra("status", "active").putExtra("time", "01 Mar 24 at 10:00 AM").putExtra("tag3", "quiz")
                .putExtra("tag4", tag4).putExtra("tag5", tag5);
    }

    private StudentQuizGroup open(Intent intent) {
        // setup() runs the activity through create, start and resume; the list is then laid out so
        // view holders exist for findViewHolderForAdapterPosition.
        StudentQuizGroup activity = Robolectric.buildActivity(StudentQuizGroup.class, intent).setup().get();
        layout(activity.findViewById(R.id.lv));
        return activity;
    }

    private static void answer(StudentQuizGroup activity, String text) {
        ((EditText) activity.findViewById(R.id.type_text)).setText(text);
        activity.findViewById(R.id.insert).performClick();
        TestHost.idle();
    }

    /**
     * The answer is stored under the quiz's own message document, in an Answers collection keyed
     * by the student's id.
     */
    private DocumentSnapshot answerOf(String group, String quizId) {
        return done(messages(teacher, group).document(quizId).collection("Answers").document(student).get());
    }

    private String addQuiz(String group, Map<String, Object> quiz) {
        String quizId = id("q");
        messages(teacher, group).document(quizId).set(quiz);
        // Idling lets the write land before the screen opens and queries the messages.
        TestHost.idle();
        return quizId;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void answersTheNewestReleasedQuizOnceScoredAndSaved() {
        String group = id("g");
        long now = System.currentTimeMillis();
        // Quizzes released 90 and 2 minutes ago plus one due in an hour: only the 2-minute one may
        // show, as the newest released quiz.
        addQuiz(group, quiz(teacher, "Capital of Italy?", "Rome", SCHEME_I, new Date(now - 90 * MINUTE)));
        String quizId = addQuiz(group, quiz(teacher, "Capital of France?", "Paris", SCHEME_I, new Date(now - 2 * MINUTE)));
        addQuiz(group, quiz(teacher, "Not yet released", "x", SCHEME_I, new Date(now + 60 * MINUTE)));
        StudentQuizGroup activity = open(joined(group, "5.5", "2"));

        RecyclerView list = activity.findViewById(R.id.lv);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Capital of France?", text(row, R.id.message));
        // Two minutes after release, the correct answer is still hidden from a student who has not
        // answered.
        assertEquals(View.GONE, row.findViewById(R.id.answer).getVisibility());
        activity.attachButton.performClick();
        assertEquals("Answer to a quiz can't be changed later.", TestHost.dialogMessage());

        // Surrounding spaces are dropped before saving; 2 minutes is within the first 5, so the
        // score is the full 10.0.
        answer(activity, "  paris ");
        DocumentSnapshot saved = answerOf(group, quizId);
        assertEquals("10.0|paris", saved.getString("marksObtained") + "|" + saved.getString("responseAns"));
        DocumentSnapshot totals = done(FirebaseFirestore.getInstance().collection("Students").document(student).collection("Groups").document(group).get());
        // Totals before were 5.5 and 2; adding 10.0 points and one answer gives 15.5 and 3.
        assertEquals("15.5|3", totals.getString("tag4") + "|" + totals.getString("tag5"));
        assertEquals("10.0 points awarded", text(row, R.id.points));
        // A correct response is drawn in this green and paired with the tick icon.
        assertEquals(Color.parseColor("#27ba73"), ((TextView) row.findViewById(R.id.response)).getCurrentTextColor());
        assertEquals(R.drawable.ic_tick_g, shadowOf(((ImageButton) row.findViewById(R.id.tick_cross)).getDrawable()).getCreatedFromResId());

        // The screen reopens with the new totals; the answer, the tick and the chart show there.
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals("15.5|3", reopened.getStringExtra("tag4") + "|" + reopened.getStringExtra("tag5"));
        StudentQuizGroup again = open(reopened);
        View shown = ((RecyclerView) again.findViewById(R.id.lv)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("paris (your ans)", text(shown, R.id.response));
        assertEquals("Paris (ans)", text(shown, R.id.answer));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tick_cross).getVisibility());
        // An answer scored the full 10.0 shows as a full chart.
        assertEquals(100f, ((SectorProgressView) shown.findViewById(R.id.chart)).getPercent(), 0.01f);
        answer(again, "Paris");
        assertEquals("You have already answered this quiz.", TestHost.dialogMessage());
    }

    @Test
    public void refusesAnAnswerWhenNoQuizIsReleased() {
        String group = id("g");
        addQuiz(group, quiz(teacher, "Later", "x", SCHEME_I, new Date(System.currentTimeMillis() + 60 * MINUTE)));
        // Empty totals are passed because no answer is expected to be saved.
        StudentQuizGroup activity = open(joined(group, "", ""));
        answer(activity, "x");
        assertEquals("There is no quiz to be answered.", TestHost.dialogMessage());
        shadowOf(activity).clickMenuItem(R.id.info);
        assertEquals(StudentGroupInfo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The answer and the new totals go in one batch: with no membership document to update, nothing is saved. */
    @Test
    public void savesNothingWhenTheTotalsCannotBeUpdated() {
        String group = id("g");
        String quizId = addQuiz(group, quiz(teacher, "Capital of Italy?", "Rome", SCHEME_I, new Date(System.currentTimeMillis() - MINUTE)));
        Intent intent = joined(group, "", "");
        // The membership is deleted after the intent is built, so the extras still carry totals
        // while the document to update is gone.
        FirebaseFirestore.getInstance().collection("Students").document(student).collection("Groups").document(group).delete();
        StudentQuizGroup activity = open(intent);
        answer(activity, "Rome");
        assertEquals("Please try again.", TestHost.dialogMessage());
        assertEquals(false, answerOf(group, quizId).exists());
        // The sending dialog must be dismissed on failure as well as on success.
        assertEquals(false, activity.sendingDialog.isShowing());
    }

    /** Scheme I: 10 points up to 5 whole minutes, falling evenly to 0 at 20, nothing after; other cases 0. */
    @Test
    public void scoresByMinutesSinceReleaseAnswerAndScheme() {
        // Each case is minutes since release, the typed answer, the scheme and the stored marks.
        // 6.5 minutes counts as 6 whole minutes: 10 × (20 − 6) / 15 = 9.33. At 20.5 the formula
        // gives 0 written with two decimals, while past 20 the fixed 0.0 is stored, so both
        // strings are checked.
        Object[][] cases = {
                {5.5, "Rome", SCHEME_I, "10.0"},
                {6.5, "Rome", SCHEME_I, "9.33"},
                {20.5, "Rome", SCHEME_I, "0.00"},
                {21.5, "Rome", SCHEME_I, "0.0"},
                {0.5, "Milan", SCHEME_I, "0.0"},
                {0.5, "Rome", "Evaluation scheme II", "0.0"},
        };
        for (Object[] c : cases) {
            String group = id("g");
            // The release is placed half a minute inside each whole minute, so the count of whole
            // minutes stays stable while the test runs.
            Date release = new Date(System.currentTimeMillis() - (long) ((double) c[0] * MINUTE));
            String quizId = addQuiz(group, quiz(teacher, "Capital of Italy?", "Rome", (String) c[2], release));
            StudentQuizGroup activity = open(joined(group, "1.0", "1"));
            answer(activity, (String) c[1]);
            assertEquals(c[0] + " min, " + c[1] + ", " + c[2], c[3], answerOf(group, quizId).getString("marksObtained"));
            ImageButton tickCross = activity.findViewById(R.id.tick_cross);
            // The icon follows only whether the answer is right, so 21.5 minutes with Rome scores
            // 0.0 and still shows the tick.
            assertEquals(c[1].equals("Rome") ? R.drawable.ic_tick_g : R.drawable.ic_cross_r, shadowOf(tickCross.getDrawable()).getCreatedFromResId());
        }
    }

    /** On a device whose locale writes decimals with a comma, the points are still stored as 9.33. */
    @Test
    public void scoresInACommaDecimalLocale() {
        Locale before = Locale.getDefault();
        // German formatting writes 9,33; the stored value must still use a point, so the score
        // can't depend on the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            String group = id("g");
            // 390000 ms is 6.5 minutes, the same case as the 9.33 row of the scoring table.
            String quizId = addQuiz(group, quiz(teacher, "Capital of Italy?", "Rome", SCHEME_I, new Date(System.currentTimeMillis() - 390000)));
            answer(open(joined(group, "1.0", "1")), "Rome");
            assertEquals("9.33", answerOf(group, quizId).getString("marksObtained"));
        } finally {
            // The default locale is restored even when an assertion fails, so later tests format
            // as before.
            Locale.setDefault(before);
        }
    }

    /** A quiz whose release text is in another format still shows. */
    @Test
    public void showsAQuizWhoseReleaseTextDoesNotParse() {
        String group = id("g");
        Map<String, Object> q = quiz(teacher, "Capital of Spain?", "Madrid", SCHEME_I, new Date(System.currentTimeMillis() - MINUTE));
        // The release Date is replaced with text in another format, which the screen must tolerate
        // without dropping the quiz.
        q.put("quizDateTime", "05/03/2024 10:00");
        addQuiz(group, q);
        View row = ((RecyclerView) open(joined(group, "", "")).findViewById(R.id.lv)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Capital of Spain?", text(row, R.id.message));
    }

    /** The correct answer shows to a student who has not answered once 30 minutes have passed since release. */
    @Test
    public void revealsTheAnswerThirtyMinutesAfterRelease() {
        // Half a minute either side of the 30-minute mark: the answer text is bound in both cases
        // and only its visibility changes.
        for (double minutes : new double[]{29.5, 30.5}) {
            String group = id("g");
            addQuiz(group, quiz(teacher, "Capital of Spain?", "Madrid", SCHEME_I,
                    new Date(System.currentTimeMillis() - (long) (minutes * MINUTE))));
            StudentQuizGroup activity = open(joined(group, "", ""));
            View row = ((RecyclerView) activity.findViewById(R.id.lv)).findViewHolderForAdapterPosition(0).itemView;
            assertEquals(minutes > 30 ? View.VISIBLE : View.GONE, row.findViewById(R.id.answer).getVisibility());
            assertEquals("Madrid (ans)", text(row, R.id.answer));
        }
    }
}
