/*
 * Observes the message adapter and, whenever items are inserted, smoothly scrolls the message list
 * to the index equal to the adapter's current item count, whatever range was inserted.
 */
package app.quiz.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.student.quiz_group.StudentQuizGroup;

public final class QuizScrollListener extends RecyclerView.AdapterDataObserver {
    public final StudentQuizGroup activity;
    public QuizScrollListener(StudentQuizGroup activity) {
        this.activity = activity;
    }
    // Scrolls the message list to the position reported by the adapter
    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) { activity.messageList.smoothScrollToPosition(activity.messageAdapter.getItemCount()); }
}
