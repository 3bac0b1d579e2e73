package app.group.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.student.StudentGroupMessages;

/**
 * newState is ignored. Every call passes adapter.k() to recyclerView.i0.
 */
public final class MessagesScrollListener extends RecyclerView.AdapterDataObserver {
    public final StudentGroupMessages messages;

    @Override
    public final void onItemRangeInserted(int newState, int itemCount) {
        messages.recyclerView.smoothScrollToPosition(messages.adapter.getItemCount());
    }

    public MessagesScrollListener(StudentGroupMessages messages) {
        super();
        this.messages = messages;
    }
}
