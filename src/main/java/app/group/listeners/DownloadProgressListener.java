package app.group.listeners;

import com.renlatia.fgsonlinec.student.StudentGroupMessagesAdapter;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;

public final class DownloadProgressListener implements OnProgressListener<FileDownloadTask.TaskSnapshot> {
    public final StudentGroupMessagesAdapter adapter;

    @Override
    public final void onProgress(FileDownloadTask.TaskSnapshot imageResult) {
        // Transferred/total bytes as a percent, cut to an int. For example, 300 of 1200 shows "25%
        // downloaded" in the adapter's progressText.
        double percent = (100.0 * (double) imageResult.getBytesTransferred()) /
                (double) imageResult.getTotalByteCount();
        adapter.progressText.setText((int) percent + "% downloaded");
    }

    public DownloadProgressListener(StudentGroupMessagesAdapter adapter) {
        this.adapter = adapter;
    }
}
