/*
 * Adapter observer that smoothly scrolls the owner's list toward its end whenever items are
 * inserted.
 */
package app.quiz.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

public final class ScrollPositionListener extends RecyclerView.AdapterDataObserver {
    private final TeacherQuizGroup owner;

    public ScrollPositionListener(TeacherQuizGroup owner) {
        this.owner = owner;
    }

    @Override
    public void onItemRangeInserted(final int positionStart, final int itemCount) {
        // The inserted range is ignored; the target is the adapter's item count at the moment of
        // the call.
        owner.recyclerView.smoothScrollToPosition(owner.adapter.getItemCount());
    }
}
