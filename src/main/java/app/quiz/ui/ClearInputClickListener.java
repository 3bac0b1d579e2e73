/*
 * Resets the quiz compose area on a click: the owner's draft text, the input field's text and
 * hint, and the status message, whose panel is then hidden.
 */
package app.quiz.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

public final class ClearInputClickListener implements View.OnClickListener {
    private final TeacherQuizGroup owner;
    private final  EditText editText;
    private final  TextView statusText;
    private final  RelativeLayout statusLayout;

    public ClearInputClickListener(TeacherQuizGroup owner, EditText editText, TextView statusText, RelativeLayout statusLayout) {
        this.owner = owner;
        this.editText = editText;
        this.statusText = statusText;
        this.statusLayout = statusLayout;
    }

    @Override
    public void onClick(View view)
    {
        // The draft is held on the owner apart from the field, so both are cleared to keep them in
        // step.
        owner.draftText = "";
        editText.setText("");
        editText.setHint("");
        statusText.setText("");
        statusLayout.setVisibility(View.GONE);
    }
}
