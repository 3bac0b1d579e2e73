package app.group.listeners;

import com.renlatia.fgsonlinec.student.StudentGroupMessages;

public final class UploadProgressListener implements q7.g_2 {
    public final StudentGroupMessages messages;

    @Override
    public final void a(Object result) {
        q7.u_2.b_2 downloadResult = (q7.u_2.b_2) result;
        // Percent of b over the owner's n, cut to an int for display. For example, 512 of 2048
        // shows "25% uploaded".
        double percent = (100.0 * (double) downloadResult.b) /
                (double) downloadResult.this$0.n;
        double progress = percent;
        messages.loadingText.setText(((int)progress) + "% uploaded");
    }

    public UploadProgressListener(StudentGroupMessages messages) {
        this.messages = messages;
    }
}
