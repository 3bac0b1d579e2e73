/*
 * Checks the teacher's quiz group screen: which quizzes it lists and in what order, how it shows
 * release state, and where its Results button and info menu lead. It also covers deleting a quiz
 * by long press and the copy of a file into Documents. The static open helper builds the screen
 * with a group's full extras and waits until the store listener has filled the list. The other
 * test class in this package reuses open and text. Each test starts from an empty store and seeds
 * its own documents before the screen is opened.
 */
package com.renlatia.fgsonlinec.teacher.quiz_group;

import static app.quiz.QuizTestData.SCHEME_I;
import static app.quiz.QuizTestData.done;
import static app.quiz.QuizTestData.id;
import static app.quiz.QuizTestData.layout;
import static app.quiz.QuizTestData.messages;
import static app.quiz.QuizTestData.quiz;
import static app.quiz.QuizTestData.row;
import static app.quiz.QuizTestData.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.renlatia.fgsonlinec.ChatFiles;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.TestHost;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

/** Job 1: the teacher's quiz group lists the newest 10 quizzes, oldest first, with their release state. */
@RunWith(RobolectricTestRunner.class)
public class TeacherQuizGroupTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty store, so list counts and row positions depend only on
        // what that test writes.
        TestHost.freshStore();
    }

    /** Opens the screen with the extras GroupListAdapter.openGroup passes. */
    static TeacherQuizGroup open(String teacherId, String groupId) {
        // These are the extras a group screen is opened with. They are needed even where a test
        // checks only the list, because the screen reads them at startup.
        Intent intent = new Intent().putExtra("groupId", groupId).putExtra("groupName", "Maths 7A")
                .putExtra("groupDescription", "Weekly quiz").putExtra("groupCreatedByEmail", "asha@school.example")
                .putExtra("groupCreatedById", teacherId).putExtra("groupCode", "G1").putExtra("groupCodeRw", "G1rw")
                .putExtra("groupCodePrefix", "P").putExtra("status", "active").putExtra("time", "01 Mar 24 at 10:00 AM")
                .putExtra("tag1", "").putExtra("tag2", "admin").putExtra("tag3", "quiz");
        // An Intent built with no arguments has no component, so the target class is set before
        // Robolectric builds the activity from it.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), TeacherQuizGroup.class);
        TeacherQuizGroup activity = Robolectric.buildActivity(TeacherQuizGroup.class, intent).setup().get();
        // Lets the pending store listener deliver its first snapshot, so callers find the list
        // already filled.
        TestHost.idle();
        return activity;
    }

    @Test
    public void listsNewestTenOldestFirstWithReleaseStateAndResults() {
        String teacher = id("t"), group = id("g");
        signIn("Teachers", teacher, "Asha Rao");
        long now = System.currentTimeMillis();
        // Worked order: quiz i is 20 - i minutes old, so Q0 is oldest and Q10 newest. Keeping the
        // newest ten drops Q0, which makes Q1 row 0 and Q10 row 9.
        for (int i = 0; i < 11; i++) {
            // Q10 is released an hour from now; Q9 is another teacher's text question.
            Map<String, Object> q = quiz(teacher, "Q" + i, "a" + i, SCHEME_I, new Date(now + (i == 10 ? 3600000 : -3600000)));
            // Replaces the timestamp that quiz() supplied, so the list order follows the loop
            // index.
            q.put("timestamp", new Timestamp(new Date(now - (20 - i) * 60000L)));
            // Q9 is posted by someone other than the signed-in teacher; its row must still show
            // the text and the teacher letter "T".
            if (i == 9) {
                q.put("postedById", "other-teacher");
                q.put("postedByName", "Ravi Kumar");
            }
            messages(teacher, group).add(q);
        }
        // An answer document in the same collection; the assertions below expect only quiz texts
        // in the rows, so it must not be listed as a quiz.
        Map<String, Object> answer = quiz(teacher, "Q0", "a0", SCHEME_I, new Date(now));
        answer.put("quizOrAns", "answer");
        messages(teacher, group).add(answer);

        TeacherQuizGroup activity = open(teacher, group);
        RecyclerView list = layout(activity.findViewById(R.id.lv));

        // Eleven quizzes were written, and the list is capped at ten.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Q1", text(row(list, 0), R.id.message));
        assertEquals("Q9", text(row(list, 8), R.id.message));
        assertEquals(View.VISIBLE, row(list, 8).findViewById(R.id.message).getVisibility());
        assertEquals("T", text(row(list, 8), R.id.who));
        // The stored answer is shown followed by " (ans)".
        assertEquals("a1 (ans)", text(row(list, 0), R.id.answer));
        // Q1's release time is in the past, so it reads as released and keeps the Results button.
        assertEquals(true, text(row(list, 0), R.id.release_time).startsWith("Released on "));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.results).getVisibility());
        // Q10 is released an hour from now, so it reads as not yet released and its Results button
        // is gone.
        assertEquals(true, text(row(list, 9), R.id.release_time).startsWith("To be released on "));
        assertEquals(View.GONE, row(list, 9).findViewById(R.id.results).getVisibility());

        row(list, 0).findViewById(R.id.results).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleQuizStatistics.class.getName(), started.getComponent().getClassName());
        assertEquals(group, started.getStringExtra("groupId"));
        // The docId extra is the id of the snapshot behind row 0, so the results screen opens on
        // the quiz that was pressed.
        assertEquals(((TeacherQuizGroupAdapter) list.getAdapter()).getSnapshots().getSnapshot(0).getId(),
                started.getStringExtra("docId"));

        // The info menu item leads to the group's details screen for the same group id.
        shadowOf(activity).clickMenuItem(R.id.info);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherSingleGroup.class.getName(), info.getComponent().getClassName());
        assertEquals(group, info.getStringExtra("groupId"));
    }

    /** A quiz with no stored release time lists as not yet released; "Delete quiz?" deletes the pressed quiz though the list changed meanwhile. */
    @Test
    public void listsAQuizWithoutReleaseTimeAndDeletesThePressedQuiz() {
        String teacher = id("t"), group = id("g");
        signIn("Teachers", teacher, "Asha Rao");
        long now = System.currentTimeMillis();
        // A raw generic array; each slot receives a quiz map below.
        Map<String, Object>[] quizzes = new Map[3];
        for (int i = 0; i < 3; i++) {
            quizzes[i] = quiz(teacher, "Q" + i, "a", SCHEME_I, new Date(now - 60000));
            // Quiz i is 10 - i minutes old, so Q0 is oldest, then Q1, then Q2.
            quizzes[i].put("timestamp", new Timestamp(new Date(now - (10 - i) * 60000L)));
        }
        // Q2 has no release time stored, and the screen must list it as not yet released.
        quizzes[2].put("quizTimestamp", null);
        // Only Q1 and Q2 are stored at first, so Q2 is row 1 when the screen opens.
        messages(teacher, group).add(quizzes[1]);
        messages(teacher, group).add(quizzes[2]);
        TeacherQuizGroup activity = open(teacher, group);
        RecyclerView list = layout(activity.findViewById(R.id.lv));
        assertEquals(true, text(row(list, 1), R.id.release_time).startsWith("To be released on "));

        // The long press is made on Q2 at row 1.
        row(list, 1).performLongClick();
        // Q0 is older than both, so it is listed first and moves Q2 to row 2 while the dialog is
        // still open.
        messages(teacher, group).add(quizzes[0]);
        // Lays the list out again so the inserted row is bound before the dialog is answered.
        layout(list);
        // Confirms the delete. Q2 must go even though row 1 now holds Q1, so the delete must use
        // the document that was pressed, not its position.
        TestHost.answer(DialogInterface.BUTTON_POSITIVE);
        StringBuilder left = new StringBuilder();
        // done waits for the query task and gives its result; ordering by timestamp makes the
        // joined texts predictable.
        for (DocumentSnapshot quiz : done(messages(teacher, group).orderBy("timestamp").get()).getDocuments()) {
            left.append(quiz.getString("quizText"));
        }
        assertEquals("Q0Q1", left.toString());
    }

    /** A copy into Documents whose read fails midway is reported, and its partial entry is removed. */
    @Test
    public void copyToDocumentsFailingMidwayIsReportedAndRemoved() {
        String teacher = id("t");
        signIn("Teachers", teacher, "Asha Rao");
        TeacherQuizGroup activity = open(teacher, id("g"));
        // ChatFiles.install comes before the copy, so the entries the copy makes can be counted in
        // ChatFiles.media.
        ChatFiles.install();
        // A stream whose first bulk read reports a full buffer and whose second bulk read throws,
        // so the copy fails after it has started writing.
        InputStream failing = new InputStream() {
            int reads;

            @Override
            public int read() {
                return 0;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                // reads counts bulk reads; the check is made before the increment, so only the
                // first call passes.
                if (reads++ > 0) throw new IOException("read failed");
                return length;
            }
        };
        TeacherQuizGroupAdapter adapter = (TeacherQuizGroupAdapter) ((RecyclerView) activity.findViewById(R.id.lv)).getAdapter();
        // The IOException must reach the caller rather than be swallowed.
        assertThrows(IOException.class, () -> adapter.saveToDownloads(activity, failing, "image/png", "q1.png"));
        // No media entry may remain after the failed copy, so the partly written entry must have
        // been removed.
        assertEquals(0, ChatFiles.media.size());
    }

    /**
     * Reads a TextView of a row as a plain string; the results screen test in this package uses it
     * too.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
