/*
 * Builds the fixtures the quiz tests share. These are ids unique across the JVM, a signed-in user
 * in both preferences and Firestore, quiz message maps shaped as the app writes them, and a list
 * layout that binds every row. Firestore and Storage work completes asynchronously, so callers
 * idle before reading results, either directly or through layout and done.
 */
package app.quiz;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renlatia.fgsonlinec.TestHost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** What the quiz tests share: signed-in users, quiz documents as the app writes them, laid-out lists. */
public final class QuizTestData {
    public static final String SCHEME_I = "Evaluation scheme I";
    private static int next;

    private QuizTestData() {
    }

    /** A fresh id: users, groups and Storage objects live for the whole JVM. */
    public static String id(String prefix) {
        // The counter makes each id unique, and the nanoTime part adds up to five more digits, as
        // in "g1x48213".
        return prefix + (++next) + "x" + System.nanoTime() % 100000;
    }

    /** A signed-in user as the screens' session check wants it: prefs and an active user document. */
    public static void signIn(String collection, String userId, String name) {
        TestHost.prefs().edit().putString("userId", userId).putString("userName", name)
                .putString("loggedInCode", "c1").putString("member", collection.toLowerCase()).commit();
        Map<String, Object> user = new HashMap<>();
        user.put("status", "active");
        // Matches the loggedInCode written to preferences above.
        user.put("loggedInCode", "c1");
        user.put("name", name);
        // The write is not awaited here; the caller's next idle delivers it.
        FirebaseFirestore.getInstance().collection(collection).document(userId).set(user);
    }

    public static CollectionReference messages(String teacherId, String groupId) {
        return FirebaseFirestore.getInstance().collection("Teachers").document(teacherId)
                .collection("Groups").document(groupId).collection("Messages");
    }

    /** A text quiz with the fields TeacherQuizGroup.sendQuiz writes, released at release. */
    public static Map<String, Object> quiz(String teacherId, String text, String answer, String scheme, Date release) {
        Map<String, Object> q = new HashMap<>();
        // These fields are present but empty, as for a text quiz with no files.
        for (String f : new String[]{"message", "pdfFile", "videoFile", "extra1", "extra2", "evalDesc",
                "responseAns", "marksObtained", "currentStatus", "quizDate", "quizTime"}) {
            q.put(f, "");
        }
        // The post time is one hour, 3600000 ms, before release.
        q.put("timestamp", new Timestamp(new Date(release.getTime() - 3600000)));
        q.put("fileExtention", "png");
        q.put("imageFile", "image");
        q.put("postedByName", "Asha Rao");
        q.put("postedById", teacherId);
        q.put("postedByType", "teacher");
        q.put("textImage", "text");
        q.put("quizText", text);
        q.put("quizAnswer", answer);
        q.put("evalName", scheme);
        q.put("quizOrAns", "quiz");
        // HH is the 24-hour clock in the default zone, so a 2 pm release ends in "14:00:00".
        q.put("quizDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(release));
        q.put("quizTimestamp", new Timestamp(release));
        return q;
    }

    /** Lets the stand-ins deliver, then lays the list out tall enough for every row. */
    public static RecyclerView layout(RecyclerView list) {
        // The first idle delivers pending data to the adapter. The 20000-pixel height lets every
        // row bind, and the second idle runs work the layout posted.
        TestHost.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        TestHost.idle();
        return list;
    }

    /** The result of a stand-in task, once the main looper has run it. */
    public static <T> T done(com.google.android.gms.tasks.Task<T> task) {
        TestHost.idle();
        // getResult throws if the task has not completed or has failed, which is why idle runs
        // first.
        return task.getResult();
    }

    public static View row(RecyclerView list, int position) {
        // Gives a null view holder for a row that is not laid out, so call layout first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
