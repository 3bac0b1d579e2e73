/*
 * Watches the messages adapter and scrolls the list when items are inserted, so newly added
 * messages come into view without the user scrolling.
 */
package app.group.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.student.StudentGroupMessages;

/**
 * positionStart is ignored. Every call passes adapter.getItemCount() to recyclerView.smoothScrollToPosition.
 */
public final class MessagesScrollListener extends RecyclerView.AdapterDataObserver {
    /**
     * The owner of recyclerView and adapter. Both must be set before the first insert.
     */
    public final StudentGroupMessages messages;

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        messages.recyclerView.smoothScrollToPosition(messages.adapter.getItemCount());
    }

    public MessagesScrollListener(StudentGroupMessages messages) {
        super();
        this.messages = messages;
    }
}
