package app.quiz.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

public final class ScrollPositionListener extends RecyclerView.g_2 {
    private final TeacherQuizGroup owner;

    /**
     * Keeps the owner so each callback reads its current recyclerView and adapter fields.
     */
    public ScrollPositionListener(TeacherQuizGroup owner) {
        this.owner = owner;
    }

    @Override
    public void c(final int i) {
        owner.recyclerView.i0(owner.adapter.k());
    }
}
