/*
 * Discards the draft question when clicked. It clears the shared input and label, hides the text
 * container and the image preview, puts the placeholder drawable back and drops the first queued
 * image URI.
 */
package app.quiz.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

public final class ClearQuestionListener implements View.OnClickListener {
    public final Drawable placeholder;
    public final TextView textView;
    public final EditText editText;
    public final TeacherQuizGroup quizGroup;
    public final RelativeLayout container;

    public ClearQuestionListener(final TeacherQuizGroup quizGroup, final EditText editText, final TextView textView, final RelativeLayout container, final Drawable placeholder) {
        super();
        this.quizGroup = quizGroup;
        this.editText = editText;
        this.textView = textView;
        this.container = container;
        this.placeholder = placeholder;
    }

    @Override
    public final void onClick(final View view) {
        // A blank draftText matches neither "text" nor "ans", so QuizInputWatcher ignores later
        // typing until a mode is chosen again.
        this.quizGroup.draftText = "";
        this.editText.setText("");
        this.editText.setHint("");
        this.textView.setText("");
        this.container.setVisibility(View.GONE);
        this.quizGroup.attachedImage.setImageDrawable(this.placeholder);
        this.quizGroup.imageContainer.setVisibility(View.GONE);
        this.quizGroup.imageUris.remove(0);
        // SubmitQuizListener reports a missing question only while this flag is "no", the image
        // list is empty and the question text is blank.
        this.quizGroup.imageAttachedFlag = "no";
    }
}
