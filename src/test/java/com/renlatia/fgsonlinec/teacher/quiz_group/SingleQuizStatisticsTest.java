/*
 * Checks that the per-quiz results screen lists every student answer stored under a quiz, newest
 * first, with its response, points, correctness colour, poster label and release line. The test
 * writes one released quiz and two answers to it. It then presses Results on the quiz group's only
 * row and builds SingleQuizStatistics from the intent that click started, so the screen gets the
 * same extras the teacher's path gives it. Every test begins with a fresh store, so the "(2)"
 * count sees only this test's answers.
 */
package com.renlatia.fgsonlinec.teacher.quiz_group;

import static app.quiz.QuizTestData.SCHEME_I;
import static app.quiz.QuizTestData.id;
import static app.quiz.QuizTestData.layout;
import static app.quiz.QuizTestData.messages;
import static app.quiz.QuizTestData.quiz;
import static app.quiz.QuizTestData.row;
import static app.quiz.QuizTestData.signIn;
import static com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroupTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Map;

/** Job 4: the Results of a released quiz list each student's answer, points and right/wrong colour. */
@RunWith(RobolectricTestRunner.class)
public class SingleQuizStatisticsTest {
    @Before
    public void setUp() throws Exception {
        // Empties the store so documents from earlier tests can't add rows or change the
        // participant count.
        TestHost.freshStore();
    }

    @Test
    public void listsEachStudentsAnswerPointsAndColour() {
        String teacher = id("t"), group = id("g"), quizId = id("q");
        signIn("Teachers", teacher, "Asha Rao");
        // One reference instant, so the quiz's release time and the answers' timestamps are all
        // measured from the same clock reading.
        long now = System.currentTimeMillis();
        // Release time one hour in the past, so the quiz counts as released and its row offers the
        // Results button.
        messages(teacher, group).document(quizId).set(quiz(teacher, "Capital of France?", "Paris", SCHEME_I, new Date(now - 3600000)));
        // Each entry is answer document id, poster name, response and marks as a string. The
        // response "paris" differs from the stored answer "Paris" only in case, yet it is expected
        // in the right-answer colour, so the comparison must ignore case.
        String[][] answers = {{"s1", "Meera Iyer", "paris", "9.33"}, {"s2", "Kabir Fernandes Rao", "Lyon", "0.0"}};
        for (int i = 0; i < answers.length; i++) {
            // Each answer starts as a full copy of the quiz fields and is then turned into a
            // student answer by the puts below.
            Map<String, Object> a = quiz(teacher, "Capital of France?", "Paris", SCHEME_I, new Date(now - 3600000));
            a.put("quizOrAns", "answer");
            a.put("postedByType", "student");
            a.put("postedByName", answers[i][1]);
            a.put("responseAns", answers[i][2]);
            a.put("marksObtained", answers[i][3]);
            // The first answer is 10 minutes old and the second 9 minutes old, so the second is
            // newer and must come first in the list.
            a.put("timestamp", new Timestamp(new Date(now - (10 - i) * 60000L)));
            // The answers go into the quiz document's own Answers subcollection, keyed by the
            // answering student's id.
            messages(teacher, group).document(quizId).collection("Answers").document(answers[i][0]).set(a);
        }

        // Opened the way the teacher opens it: the Results button of the quiz.
        TeacherQuizGroup quizGroup = TeacherQuizGroupTest.open(teacher, group);
        row(layout(quizGroup.findViewById(R.id.lv)), 0).findViewById(R.id.results).performClick();
        // getNextStartedActivity returns the intent the click recorded; building from it hands the
        // screen the groupId and docId extras that TeacherQuizGroup supplies.
        SingleQuizStatistics statistics = Robolectric.buildActivity(SingleQuizStatistics.class,
                shadowOf(quizGroup).getNextStartedActivity()).setup().get();
        RecyclerView list = layout(statistics.findViewById(R.id.lv));

        // The count in the subtitle equals the number of answer documents written above.
        assertEquals("Participant responses (2)", ((TextView) statistics.findViewById(R.id.sub_title)).getText().toString());
        // Row 0 is the answer with the later timestamp, which is the second entry.
        View newest = row(list, 0), oldest = row(list, 1);
        assertEquals("Lyon (answered)", text(newest, R.id.response_ans));
        // A wrong response gets this colour; the right answer in the older row gets a different
        // one.
        assertEquals(Color.parseColor("#fc0000"), ((TextView) newest.findViewById(R.id.response_ans)).getCurrentTextColor());
        assertEquals("0.0 points awarded", text(newest, R.id.marks));
        // Worked example: the 19-character poster name keeps only its first 12 characters behind a
        // tilde.
        assertEquals("~Kabir Fernan", text(newest, R.id.message_by));
        assertEquals("paris (answered)", text(oldest, R.id.response_ans));
        assertEquals(Color.parseColor("#27ba73"), ((TextView) oldest.findViewById(R.id.response_ans)).getCurrentTextColor());
        assertEquals("9.33 points awarded", text(oldest, R.id.marks));
        // A poster type of "student" is shown as the single letter "S".
        assertEquals("S", text(oldest, R.id.who));
        assertEquals(true, text(oldest, R.id.release_time).startsWith("Released on "));
    }
}
