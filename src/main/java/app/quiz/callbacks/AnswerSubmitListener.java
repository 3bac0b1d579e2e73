/*
 * Handles the lookup of the student's answer document for the current quiz and, when none exists,
 * grades and saves a new answer. An existing document switches the screen to show the stored
 * response and marks. A failed lookup sets the state to "refresh" and shows a retry alert. For a
 * new answer it computes the score, builds a copy of the quiz fields with the response and marks,
 * and commits one Firestore batch that stores the answer and raises the student's group totals.
 * AnswerSavedListener then updates the screen when that commit ends.
 */
package app.quiz.callbacks;

import util.AppUtils;

import android.app.AlertDialog;
import android.view.View;

import com.renlatia.fgsonlinec.model.MessageQuiz;
import com.renlatia.fgsonlinec.student.quiz_group.StudentQuizGroup;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.firebase.firestore.WriteBatch;

public final class AnswerSubmitListener implements OnCompleteListener<DocumentSnapshot> {
    /**
     * Response text that is stored as responseAns and handed on to AnswerSavedListener.
     */
    public final String answer;
    public final StudentQuizGroup activity;
    public AnswerSubmitListener(StudentQuizGroup activity, String answer) {
        this.activity = activity;
        this.answer = answer;
    }

    @Override
    public final void onComplete(Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot documentSnapshot = task.getResult();
            // The lookup found a saved answer, so the quiz is treated as answered and no score is
            // computed or written again.
            if (documentSnapshot.exists()) { //answer exists
                activity.appState.quizAnswered = "yes";
                String ans = documentSnapshot.getString("responseAns");
                activity.messageAdapter.responseView.setVisibility(View.VISIBLE);
                activity.messageAdapter.responseView.setText(ans + " (your ans)");
                String points = documentSnapshot.getString("marksObtained");
                activity.messageAdapter.pointsView.setVisibility(View.VISIBLE);
                activity.messageAdapter.pointsView.setText(points + " points awarded");
                activity.sendingDialog.dismiss();
            } else {
                // No earlier answer: the response and points rows stay hidden until the save
                // succeeds.
                activity.appState.quizAnswered = "no";
                activity.messageAdapter.responseView.setVisibility(View.GONE);
                activity.messageAdapter.pointsView.setVisibility(View.GONE);

                final MessageQuiz quiz = activity.appState.messageQuiz;

                String points = "0";
/** Evaluation Scheme 1 Calculations **/
                String finalPoints = String.valueOf(Double.parseDouble(points));
                if (quiz.getEvalName().equals("Evaluation scheme I")) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    /** Comparing Timestamp of System and Posted Time */
                    Timestamp posted = quiz.getQuizTimestamp();
                    Timestamp user = Timestamp.now();
                    //Timestamp --> Date conversion
                    Date postedDate = posted != null ? new Date(posted.getSeconds() * 1000L) : null;
                    Date userDate = posted != null ? new Date(user.getSeconds() * 1000L) : null;
                    String posted_date = df.format(postedDate);
                    String user_date = df.format(userDate);
                    postedDate = null;
                    try {
                        postedDate = df.parse(posted_date);
                        userDate = df.parse(user_date);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                        userDate = null;
                    }

                    // Grading uses the trimmed text of the input field, while the stored
                    // responseAns uses the answer field.
                    String userAnswer = activity.messageInput.getText().toString().trim();
                    if (userAnswer.toLowerCase().equals(quiz.getQuizAnswer().toLowerCase())) {
                        // Correct answers earn 10 within five minutes of the posted time, fall
                        // linearly from 10 to 0 between five and twenty minutes, and earn 0 after
                        // that; wrong answers always earn 0.
                        if (StudentQuizGroup.minutesBetween(postedDate, userDate) <= 5) {
                            points = "10"; // updated points
                            finalPoints = String.valueOf(Double.parseDouble(points));
                        } else if (StudentQuizGroup.minutesBetween(postedDate, userDate) > 5 && StudentQuizGroup.minutesBetween(postedDate, userDate) <= 20) {
                            // Each minute past five costs 10/15 of a point: at 11 minutes the
                            // deduction is 6 * 10 / 15 = 4.0, giving a score of "6.00".
                            float deduction = (StudentQuizGroup.minutesBetween(postedDate, userDate) - 5) * 10.0f / 15;
                            float score = 10.0f - deduction;
                            // US symbols force a dot as the decimal separator, so the string
                            // parses back with Double.parseDouble below and in AnswerSavedListener
                            // under any device locale.
                            DecimalFormat f = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                            points = f.format(score);
                            finalPoints = points;
                        } else {
                            points = "0"; // updated points
                            finalPoints = String.valueOf(Double.parseDouble(points));
                        }
                    } else {
                        points = "0"; // updated points
                        finalPoints = String.valueOf(Double.parseDouble(points));
                    }
                }
                // The answer document repeats the quiz's message and evaluation fields and adds
                // the response, the marks and quizOrAns "answer"; the server sets the timestamp.
                Map<String, Object> values = new HashMap<>();
                values.put("timestamp", FieldValue.serverTimestamp());
                values.put("message", quiz.getMessage());
                values.put("fileExtention", "png");
                values.put("pdfFile", "");
                values.put("imageFile", "");
                values.put("videoFile", "");
                values.put("postedByName", activity.prefs.getString("userName", ""));
                values.put("postedById", quiz.getPostedById());
                values.put("postedByType", "student");
                values.put("status", "active");
                values.put("studentVisibility", "yes");
                values.put("extra1", "");
                values.put("extra2", "");
                values.put("textImage", quiz.getTextImage());
                values.put("quizText", quiz.getQuizText());
                values.put("quizAnswer", quiz.getQuizAnswer());
                values.put("evalName", quiz.getEvalName());
                values.put("evalDesc", quiz.getEvalDesc());
                values.put("evalMaxPoint", quiz.getEvalMaxPoint());
                values.put("evalMaxPointInterval", quiz.getEvalMaxPointInterval());
                values.put("evalMinPoint", quiz.getEvalMinPoint());
                values.put("evalMinPointInterval", quiz.getEvalMinPointInterval());
                values.put("evalDipFunction", quiz.getEvalDipFunction());
                values.put("evalDipInterval", quiz.getEvalDipInterval());
                values.put("evalDipFinalPoint", quiz.getEvalDipFinalPoint());
                values.put("quizDate", quiz.getQuizDate());
                values.put("quizTime", quiz.getQuizTime());
                values.put("quizOrAns", "answer");
                values.put("responseAns", answer);
                values.put("marksObtained", finalPoints);
                values.put("currentStatus", "");
                values.put("quizDateTime", quiz.getQuizDateTime());
                values.put("quizTimestamp", quiz.getQuizTimestamp());
                values.put("quizExtra1", "");
                values.put("quizExtra2", "");
                values.put("quizExtra3", "");
                values.put("quizExtra4", "");
                final FirebaseFirestore db = FirebaseFirestore.getInstance();
                // A batch makes the answer write and the totals update commit together or not at
                // all, so the saved answer and the stored totals move in step.
                final WriteBatch writeBatch = db.batch();

                // Saving in Messages
                final CollectionReference teacherGroups = db.collection("Teachers").
                        document(activity.getIntent().getStringExtra("groupCreatedById")).
                        collection("Groups");
                // The path is
                // Teachers/{groupCreatedById}/Groups/{groupId}/Messages/{quizMessageId}/Answers/{userId}.
                // Using the user id as the document id keeps one answer per student per quiz, and
                // set replaces any earlier one.
                final DocumentReference group = teacherGroups.document(activity.getIntent().getStringExtra("groupId"));
                CollectionReference groupMessages = group.collection("Messages");
                DocumentReference quizMessage = groupMessages.document(activity.appState.quizMessageId);
                CollectionReference answers = quizMessage.collection("Answers");
                DocumentReference answerRef = answers.document(activity.prefs.getString("userId", ""));
                writeBatch.set(answerRef, values);

                CollectionReference studentReference = db.collection("Students");
                // Unlike set, update fails when Students/{userId}/Groups/{groupId} does not exist,
                // which makes the whole batch fail and leads to the retry alert.
                DocumentReference studentGroup = studentReference.document(activity.prefs.getString("userId", "")).
                        collection("Groups").document(activity.getIntent().getStringExtra("groupId"));
                // The new totals are the current running values plus this answer: quizTime "12.5"
                // plus "6.00" gives "18.5", and quizId "3" becomes "4". The activity's own fields
                // change only after the commit succeeds.
                double totalPoints = Double.parseDouble(activity.quizTime) + Double.parseDouble(finalPoints);
                String matchCount = String.valueOf(Integer.parseInt(activity.quizId) + 1);

                writeBatch.update(studentGroup, "tag4", String.valueOf(totalPoints),
                        "tag5", matchCount);

                // The same score string goes to AnswerSavedListener, so the screen and the local
                // totals match what was written.
                writeBatch.commit().addOnCompleteListener(new AnswerSavedListener(activity, answer, finalPoints, quiz));
            }
        } else {
            // The lookup itself failed, so whether the quiz was answered is unknown and is marked
            // "refresh".
            activity.appState.quizAnswered = "refresh";
            activity.messageAdapter.responseView.setVisibility(View.GONE);
            activity.messageAdapter.pointsView.setVisibility(View.GONE);
            activity.sendingDialog.dismiss();
            AppUtils.showAlert(new AlertDialog.Builder(activity), "Please try again.", true, "Close", null);
        }
    }

}
