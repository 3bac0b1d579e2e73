/*
 * Mirrors what is typed into the shared input into a preview for either the question text or the
 * answer, chosen by the group's draftText. With "text" it updates the question views, with "ans"
 * the answer views, and with any other value it does nothing. Each preview takes turns with its
 * placeholder: the preview shows while characters are inserted, and the placeholder comes back on
 * deletions.
 */
package app.quiz.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

public final class QuizInputWatcher implements TextWatcher {
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // draftText is set by the click listeners: "text" by the question ones, "ans" by the
        // answer ones, and "" by the others.
        if (this.quizGroup.draftText.equals("text")) {
            // count is the number of characters this change inserted. Insertions show the trimmed
            // whole text, and pure deletions show the placeholder.
            if (count > 0) {
                this.textPlaceholder.setVisibility(View.GONE);
                this.textContainer.setVisibility(View.VISIBLE);
                // The whole input is read, not only the inserted range, so the preview always
                // holds the full trimmed text. For example, typing "c" after " ab" shows "abc".
                this.textPreview.setText(this.input.getText().toString().trim());
            }
            else {
                // Any deletion hides the preview, even if text remains; for example, going from
                // "abc" to "ab" has count 0 and shows the placeholder.
                this.textPlaceholder.setVisibility(View.VISIBLE);
                this.textContainer.setVisibility(View.GONE);
            }
        }
        else if (this.quizGroup.draftText.equals("ans")) {
            // The same rule as for question text, applied to the answer placeholder, container and
            // preview.
            if (count > 0) {
                this.answerPlaceholder.setVisibility(View.GONE);
                this.answerContainer.setVisibility(View.VISIBLE);
                this.answerPreview.setText(this.input.getText().toString().trim());
            }
            else {
                this.answerPlaceholder.setVisibility(View.VISIBLE);
                this.answerContainer.setVisibility(View.GONE);
            }
        }
    }

    public QuizInputWatcher(final TeacherQuizGroup quizGroup, final TextView textPlaceholder, final RelativeLayout textContainer, final TextView textPreview, final EditText input, final TextView answerPlaceholder, final RelativeLayout answerContainer, final TextView answerPreview) {
        super();
        this.quizGroup = quizGroup;
        this.textPlaceholder = textPlaceholder;
        this.textContainer = textContainer;
        this.textPreview = textPreview;
        this.input = input;
        this.answerPlaceholder = answerPlaceholder;
        this.answerContainer = answerContainer;
        this.answerPreview = answerPreview;
    }

    /**
     * Nothing is needed before or after a change; all the work happens in onTextChanged.
     */
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    public void afterTextChanged(final Editable s) {
    }

    public final TextView answerPreview;
    public final RelativeLayout answerContainer;
    public final TextView answerPlaceholder;
    public final EditText input;
    public final TextView textPreview;
    public final RelativeLayout textContainer;
    public final TextView textPlaceholder;
    public final TeacherQuizGroup quizGroup;
}
