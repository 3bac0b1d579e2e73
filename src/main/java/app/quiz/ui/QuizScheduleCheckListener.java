/*
 * Decides whether a quiz can be sent once a query for existing quiz times returns. With no times
 * it sends at once. Otherwise it compares the owner's quiz time with each existing time and, two
 * seconds later, either sends or shows a clash message in the status panel. The send type depends
 * on the owner's picked images and the question text. A failed query dismisses the owner's sending
 * dialog and shows a retry alert that cannot be cancelled.
 */
package app.quiz.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class QuizScheduleCheckListener implements OnCompleteListener<QuerySnapshot> {
    private final TeacherQuizGroup owner;
    private final String question;
    private final String answer;
    private final RelativeLayout statusLayout;
    private final TextView statusText;

    public QuizScheduleCheckListener(TeacherQuizGroup owner, String question, String answer, RelativeLayout statusLayout, TextView statusText) {
        this.owner = owner;
        this.question = question;
        this.answer = answer;
        this.statusLayout = statusLayout;
        this.statusText = statusText;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        ArrayList<String> timeArray = new ArrayList<>();
        if (task.isSuccessful())
        {
            // Each document adds one entry, in result order; a document without the field adds
            // null.
            for (QueryDocumentSnapshot document : task.getResult())
                timeArray.add(document.getString("quizTime"));
            if (timeArray.size() == 0)
            {
                // Send type: no images gives "text", images with an empty question give "image",
                // anything else gives "both". The same choice is repeated in the delayed branch,
                // so keep the two in step.
                if (owner.imageUris.size() == 0)
                    owner.sendQuiz("text", question, answer);
                else if (question.equals(""))
                    owner.sendQuiz("image", question, answer);
                else
                    owner.sendQuiz("both", question, answer);
            }
            else
            {
                Date date1 = null;
                // Holds one "yes" or "no" per existing time, in the same order as timeArray; a
                // single "no" blocks sending.
                final List<String> availability = new ArrayList<>();
                try {
                    // The pattern holds only hour (1-12), minutes and AM/PM. Only the time of day
                    // is compared, never a date.
                    date1 = new SimpleDateFormat("h:mm a", Locale.ENGLISH).parse(owner.quizTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Because the pattern is time-only, each parsed value is that time of day on a
                // shared base date, so two parsed times compare directly.
                long time1 = date1.getTime(); //This is the time in milliseconds
                for (int count=0; count<timeArray.size(); count++)
                {
                    Date date2 = null;
                    try {
                        date2 = new SimpleDateFormat("h:mm a", Locale.ENGLISH).parse(timeArray.get(count));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long time2 = date2.getTime();
                    // date4 and date3 mark a window from 30 minutes before to 30 minutes after the
                    // existing time.
                    Date date3 = new Date(time2+1800000); //30*60*1000
                    Date date4 = new Date(time2-1800000); //30*60*1000
                    long diff1 = time1 - date4.getTime();
                    long diff2 = time1 - date3.getTime();
                    String availabilityStatus = "yes";
                    // The clash test is strict at both ends. With an existing 3:00 PM, a new 3:20
                    // PM gives diff1 = 50 minutes and diff2 = -10 minutes, so the result is "no";
                    // a new 3:30 PM gives diff2 = 0 and stays "yes".
                    if (diff1 > 0 && diff2 < 0)
                        availabilityStatus = "no";
                    availability.add(availabilityStatus);
                }
                // The Handler binds to the Looper of the thread running this callback, and the
                // runnable fires after 2000 ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!availability.contains("no"))
                        {
                            if (owner.imageUris.size() == 0)
                                owner.sendQuiz("text", question, answer);
                            else if (question.equals(""))
                                owner.sendQuiz("image", question, answer);
                            else
                                owner.sendQuiz("both", question, answer);
                        }
                        else
                        {
                            // On a clash the sending dialog is dismissed and nothing is sent; the
                            // owner's quiz time is left for the user to change.
                            owner.sendingDialog.dismiss();
                            statusLayout.setVisibility(View.VISIBLE);
                            statusText.setText("A quiz has already been scheduled during the the chosen date and time. Change the time by one hour ahead or behind and try again.");
                        }
                    }
                }, 2000);
            }
        }
        else
        {
            // Unlike a clash, which is shown in the status panel, a failed query is reported in a
            // dialog that must be closed with its button.
            owner.sendingDialog.dismiss();
            new AlertDialog.Builder(owner)
                    .setMessage("Please try again.")
                    .setCancelable(false)
                    .setPositiveButton("Ok", null)
                    .show();
        }
    }
}
