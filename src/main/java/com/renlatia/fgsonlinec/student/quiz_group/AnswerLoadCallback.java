/*
 * Updates one quiz row once the Firestore read of the student's answer document for that quiz
 * completes. StudentQuizGroupAdapter.onBindViewHolder creates one per bind, passing itself, the
 * row's ViewHolder and the bound MessageQuiz, and registers it with addOnCompleteListener.
 * onComplete therefore runs after the bind has already set the row's default visibility, and it
 * can override that visibility. Each outcome also writes a status string to the adapter's shared
 * AppState: "yes" when an answer exists, "no" when none exists, and "refresh" when the read
 * failed.
 */
package com.renlatia.fgsonlinec.student.quiz_group;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.graphics.Color;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.MessageQuiz;

import com.google.firebase.firestore.DocumentSnapshot;

public final class AnswerLoadCallback implements OnCompleteListener<DocumentSnapshot> {
    /**
     * Used only to reach the shared appState, which receives the answered status.
     */
    public final StudentQuizGroupAdapter adapter;
    /**
     * The row whose views are shown or hidden; it is the holder that was being bound when the read
     * started.
     */
    public final StudentQuizGroupAdapter.ViewHolder holder;
    public final MessageQuiz quiz;

    @Override
    public final void onComplete(Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot answer = task.getResult();
            // An existing document means the student has submitted. Its responseAns, quizAnswer
            // and marksObtained fields are read as strings.
            if (answer.exists()) {
                adapter.appState.quizAnswered = "yes";
                String studentAns = answer.getString("responseAns");
                String correctAns = answer.getString("quizAnswer");
                holder.responseText.setVisibility(View.VISIBLE);
                holder.tickCrossButton.setVisibility(View.VISIBLE);
                holder.responseText.setText(studentAns + " (your ans)");
                String point = answer.getString("marksObtained");
                holder.pointsText.setVisibility(View.VISIBLE);
                holder.pointsText.setText(point + " points awarded");
                holder.scoreChart.setVisibility(View.VISIBLE);
                // The mark is scaled by ten into the chart percent, so "7" fills 70 percent. A
                // null or non-numeric marksObtained makes parseFloat throw.
                holder.scoreChart.setPercent(10.0f * Float.parseFloat(point));
                holder.evalContainer.setVisibility(View.VISIBLE);

                holder.answerText.setVisibility(View.VISIBLE);
                // The correct answer shown here comes from the bound quiz model, while the colour
                // check below uses the answer document's own quizAnswer field.
                holder.answerText.setText(quiz.getQuizAnswer() + " (ans)");
                holder.evaluationButton0.setVisibility(View.GONE);

                // The comparison ignores case, so "Paris" and "paris" count as correct (green
                // tick). Any other difference gives red text and a cross.
                if (correctAns.toLowerCase().equals(studentAns.toLowerCase())) {
                    holder.responseText.setTextColor(Color.parseColor("#27ba73"));
                    holder.tickCrossButton.setImageResource(R.drawable.ic_tick_g);
                } else {
                    holder.responseText.setTextColor(Color.parseColor("#EE3B3B"));
                    holder.tickCrossButton.setImageResource(R.drawable.ic_cross_r);
                }

            } else {
                // With no answer document, the response, tick, points, chart and evaluation
                // container stay hidden, even if the 30-minute rule at bind time showed the
                // container.
                adapter.appState.quizAnswered = "no";
                holder.responseText.setVisibility(View.GONE);
                holder.tickCrossButton.setVisibility(View.GONE);
                holder.pointsText.setVisibility(View.GONE);
                holder.scoreChart.setVisibility(View.GONE);
                holder.evalContainer.setVisibility(View.GONE);

            }

        } else {
            // A failed read also hides the correct answer, overriding whatever visibility the bind
            // chose.
            adapter.appState.quizAnswered = "refresh";
            holder.responseText.setVisibility(View.GONE);
            holder.tickCrossButton.setVisibility(View.GONE);
            holder.pointsText.setVisibility(View.GONE);
            holder.scoreChart.setVisibility(View.GONE);
            holder.evalContainer.setVisibility(View.GONE);
            holder.answerText.setText(quiz.getQuizAnswer() + " (ans)");
            holder.answerText.setVisibility(View.GONE);
        }

    }

    public AnswerLoadCallback(StudentQuizGroupAdapter quizGroupAdapter, StudentQuizGroupAdapter.ViewHolder quizHolder, MessageQuiz messageQuiz) {
        super();
        this.adapter = quizGroupAdapter;
        this.holder = quizHolder;
        this.quiz = messageQuiz;
    }


}
