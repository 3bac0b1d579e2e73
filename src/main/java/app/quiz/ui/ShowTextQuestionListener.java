/*
 * Reopens the saved question text for editing. On click it switches draftText to "text", loads the
 * text of source into the shared input and focuses it, clears target, hides the layout and
 * requests the soft keyboard.
 */
package app.quiz.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

public final class ShowTextQuestionListener implements View.OnClickListener {
    public void onClick(final View view) {
        this.quizGroup.draftText = "text";
        // Unlike QuestionTextListener, which starts from an empty input, the current text of
        // source becomes the starting point of the edit.
        this.input.setText(this.source.getText().toString());
        this.input.requestFocus();
        this.target.setText("");
        this.layout.setVisibility(View.GONE);
        ((InputMethodManager)this.quizGroup.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.input, InputMethodManager.SHOW_IMPLICIT);
    }

    public ShowTextQuestionListener(final TeacherQuizGroup quizGroup, final EditText input, final TextView source, final TextView target, final RelativeLayout layout) {
        super();
        this.quizGroup = quizGroup;
        this.input = input;
        this.source = source;
        this.target = target;
        this.layout = layout;
    }

    public final RelativeLayout layout;
    public final TextView target;
    public final TextView source;
    public final EditText input;
    public final TeacherQuizGroup quizGroup;
}
