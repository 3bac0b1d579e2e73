package app.group.listeners;

import com.renlatia.fgsonlinec.student.StudentGroupMessagesAdapter;

public final class DownloadProgressListener implements q7.g_2 {
    public final StudentGroupMessagesAdapter adapter;

    @Override
    public final void a(Object result) {
        q7.b_2.a_2 imageResult = (q7.b_2.a_2) result;
        // Percent of b over the owner's p, cut to an int. For example, 300 of 1200 shows "25%
        // downloaded" in the adapter's progressText.
        double percent = (100.0 * (double) imageResult.b) /
                (double) imageResult.this$0.p;
        double progress = percent;
        adapter.progressText.setText((int) progress + "% downloaded");
    }

    public DownloadProgressListener(StudentGroupMessagesAdapter adapter) {
        this.adapter = adapter;
    }
}
