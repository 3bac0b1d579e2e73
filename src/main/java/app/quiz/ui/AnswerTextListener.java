/*
 * Puts the shared quiz input into answer mode when clicked. The input is emptied, given an Answer
 * hint and focused, the label is cleared, the layout is hidden and the soft keyboard is requested.
 */
package app.quiz.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

public final class AnswerTextListener implements View.OnClickListener {
    public void onClick(final View view) {
        // QuizInputWatcher reads this value, and while it is "ans" it mirrors typing into the
        // answer preview rather than the question preview.
        this.quizGroup.draftText = "ans";
        this.input.setText("");
        this.input.setHint("Answer");
        this.input.requestFocus();
        this.label.setText("");
        this.layout.setVisibility(View.GONE);
        ((InputMethodManager)this.quizGroup.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.input, InputMethodManager.SHOW_IMPLICIT);
    }

    public AnswerTextListener(final TeacherQuizGroup quizGroup, final EditText input, final TextView label, final RelativeLayout layout) {
        super();
        this.quizGroup = quizGroup;
        this.input = input;
        this.label = label;
        this.layout = layout;
    }

    public final RelativeLayout layout;
    public final TextView label;
    public final EditText input;
    public final TeacherQuizGroup quizGroup;
}
