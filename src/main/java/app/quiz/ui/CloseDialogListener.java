/*
 * Closes the group's quiz dialog whenever the attached view is clicked, using the dialog held by
 * the TeacherQuizGroup passed in.
 */
package app.quiz.ui;

import android.view.View;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

public final class CloseDialogListener implements View.OnClickListener {
    public void onClick(final View view) {
        this.quizGroup.quizDialog.dismiss();
    }

    public CloseDialogListener(final TeacherQuizGroup quizGroup) {
        super();
        this.quizGroup = quizGroup;
    }

    public final TeacherQuizGroup quizGroup;
}
