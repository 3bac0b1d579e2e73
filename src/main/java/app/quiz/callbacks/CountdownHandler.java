package app.quiz.callbacks;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;

public final class CountdownHandler implements OnProgressListener {
    @Override
    public final void onProgress(Object result) {
        FileDownloadTask.TaskSnapshot eventResult = (FileDownloadTask.TaskSnapshot) result;
        long newPoints = eventResult.getBytesTransferred();
        long currentPoints = eventResult.getTotalByteCount();
    }
}
