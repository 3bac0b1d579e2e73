package app.groups;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;

/**
 * Holds the messages screen so the callback can reach its list and adapter.
 */
public final class MessagesScrollListener extends RecyclerView.g_2 {
    public final TeacherGroupMessages messages;

    // Keeps the message list scrolled to the last item
    @Override
    public final void c(int i) {
        this.messages.recyclerView.i0(this.messages.adapter.k());
    }

    public MessagesScrollListener(TeacherGroupMessages teacherGroupMessages) {
        this.messages = teacherGroupMessages;
    }
}
