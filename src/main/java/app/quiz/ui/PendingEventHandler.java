package app.quiz.ui;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;

public final class PendingEventHandler implements OnProgressListener {
    @Override
    public final void onProgress(Object obj) {
        // The event must be an ImageLoader.ImageResult; anything else fails this cast.
        FileDownloadTask.TaskSnapshot result = (FileDownloadTask.TaskSnapshot)obj;
        long timestamp = result.getBytesTransferred();
        long pendingCount = result.getTotalByteCount();
    }
}
