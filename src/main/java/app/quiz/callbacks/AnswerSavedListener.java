/*
 * Runs after the batched answer write finishes. On success it fills the answer row of the message
 * adapter with the student's response and points, and marks it with a tick or a cross. It then
 * adds the points and one answered quiz to the running totals held in the activity's quizTime and
 * quizId, and starts a fresh StudentQuizGroup carrying the group extras and the new totals. On
 * failure it only closes the progress dialog and shows a retry alert, leaving the totals
 * untouched.
 */
package app.quiz.callbacks;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.MessageQuiz;
import com.renlatia.fgsonlinec.student.quiz_group.StudentQuizGroup;

import util.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class AnswerSavedListener implements OnCompleteListener<Void> {
    public final String answer;
    /**
     * Score already formatted by the submitter, such as "10.0", "6.00" or "0.0"; it must parse as
     * a double for the total update below.
     */
    public final String points;
    public final MessageQuiz quiz;
    public final StudentQuizGroup activity;
    public AnswerSavedListener(StudentQuizGroup activity, String answer, String points, MessageQuiz quiz) {
        this.activity = activity;
        this.answer = answer;
        this.points = points;
        this.quiz = quiz;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            activity.sendingDialog.dismiss();
            activity.messageInput.setText("");
            activity.messageAdapter.answerView.setVisibility(View.VISIBLE);
            activity.messageAdapter.evalContainer.setVisibility(View.VISIBLE);
            activity.messageAdapter.responseView.setVisibility(View.VISIBLE);
            activity.messageAdapter.responseView.setText(answer + " (your ans)");
            activity.messageAdapter.pointsView.setVisibility(View.VISIBLE);
            activity.messageAdapter.pointsView.setText(points + " points awarded");

            /** Setting the tick or cross button */
            if (quiz.getQuizAnswer().toLowerCase().equals(answer.toLowerCase())) {
                activity.messageAdapter.responseView.setTextColor(Color.parseColor("#27ba73"));
                activity.messageAdapter.tickCrossButton.setImageResource(R.drawable.ic_tick_g);
            } else {
                activity.messageAdapter.responseView.setTextColor(Color.parseColor("#EE3B3B"));
                activity.messageAdapter.tickCrossButton.setImageResource(R.drawable.ic_cross_r);
            }
            // Mirrors the totals already written to the student's group document: with quizTime
            // "12.5" and points "6.00" this gives "18.5", and quizId "3" becomes "4". A
            // non-numeric value throws NumberFormatException.
            activity.quizTime = String.valueOf(Double.parseDouble(activity.quizTime) + Double.parseDouble(points));
            activity.quizId = String.valueOf(Integer.parseInt(activity.quizId) + 1);
            // The screen's own extras carry the new totals on to the reopened screen.
            activity.getIntent().putExtra("tag4", activity.quizTime);
            activity.getIntent().putExtra("tag5", activity.quizId);

            Intent intent = new Intent(activity, StudentQuizGroup.class);
            intent.putExtra("groupId", activity.getIntent().getStringExtra("groupId"));
            intent.putExtra("groupName", activity.getIntent().getStringExtra("groupName"));
            intent.putExtra("groupDescription", activity.getIntent().getStringExtra("groupDescription"));
            intent.putExtra("groupCreatedByEmail", activity.getIntent().getStringExtra("groupCreatedByEmail"));
            intent.putExtra("groupCreatedById", activity.getIntent().getStringExtra("groupCreatedById"));
            intent.putExtra("status", activity.getIntent().getStringExtra("status"));
            intent.putExtra("time", activity.getIntent().getStringExtra("time"));
            intent.putExtra("tag3", activity.getIntent().getStringExtra("tag3"));
            // tag4 and tag5 are read back from the extras updated just above, so the new screen
            // starts from the new totals.
            intent.putExtra("tag4", activity.getIntent().getStringExtra("tag4"));
            intent.putExtra("tag5", activity.getIntent().getStringExtra("tag5"));
            activity.startActivity(intent);
        } else {
            // The batch failed as a whole, so neither document changed and the local totals stay
            // as they were.
            activity.sendingDialog.dismiss();
            AppUtils.showAlert(new AlertDialog.Builder(activity), "Please try again.", true, "Close", null);
        }
    }
}
