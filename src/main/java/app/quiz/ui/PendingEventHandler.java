package app.quiz.ui;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;

public final class PendingEventHandler implements OnProgressListener<FileDownloadTask.TaskSnapshot> {
    @Override
    public final void onProgress(FileDownloadTask.TaskSnapshot result) {
        long timestamp = result.getBytesTransferred();
        long pendingCount = result.getTotalByteCount();
    }
}
