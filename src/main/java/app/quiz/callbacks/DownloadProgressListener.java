/*
 * Progress callback for a Firebase Storage file download, reading from each snapshot the bytes
 * received so far and the total byte count.
 */
package app.quiz.callbacks;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;

public final class DownloadProgressListener implements OnProgressListener<FileDownloadTask.TaskSnapshot> {
    @Override
    public final void onProgress(FileDownloadTask.TaskSnapshot result) {
        long bytesTransferred = result.getBytesTransferred();
        long totalBytes = result.getTotalByteCount();
    }
}
