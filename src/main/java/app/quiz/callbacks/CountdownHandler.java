package app.quiz.callbacks;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;

public final class CountdownHandler implements OnProgressListener<FileDownloadTask.TaskSnapshot> {
    @Override
    public final void onProgress(FileDownloadTask.TaskSnapshot result) {
        long newPoints = result.getBytesTransferred();
        long currentPoints = result.getTotalByteCount();
    }
}
