/*
 * Observes the message adapter and, whenever items are inserted, smooth-scrolls the messages
 * RecyclerView, using the adapter's current item count as the target position.
 */
package app.groups;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;

public final class MessagesScrollListener extends RecyclerView.AdapterDataObserver {
    public final TeacherGroupMessages messages;

    // Keeps the message list scrolled to the last item
    @Override
    public final void onItemRangeInserted(int i, int itemCount) {
        this.messages.recyclerView.smoothScrollToPosition(this.messages.adapter.getItemCount());
    }

    public MessagesScrollListener(TeacherGroupMessages teacherGroupMessages) {
        this.messages = teacherGroupMessages;
    }
}
