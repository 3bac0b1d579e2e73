package app.group.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.student.StudentGroupMessages;

/**
 * newState is ignored. Every call passes adapter.k() to recyclerView.i0.
 */
public final class MessagesScrollListener extends RecyclerView.g_2 {
    public final StudentGroupMessages messages;

    @Override
    public final void c(int newState) {
        messages.recyclerView.i0(messages.adapter.k());
    }

    public MessagesScrollListener(StudentGroupMessages messages) {
        super();
        this.messages = messages;
    }
}
