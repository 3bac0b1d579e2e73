// Stand-in for the Firebase class com.google.firebase.storage.StorageTask: an upload or download
// as a Task of the served gms tasks library. Its work runs on the main looper after the caller's
// call returns; progress listeners see each chunk moved, then the success or failure listeners
// run. The listener methods return the StorageTask, so callers can chain them.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import standin.MainLooper;

public abstract class StorageTask<ResultT> extends Task<ResultT> {
    private static final int CHUNK = 256 * 1024;

    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<>();

    StorageTask() {
    }

    /** A state of the transfer: the bytes moved so far of the total. */
    public class SnapshotBase {
        private final long bytesTransferred;
        private final long totalByteCount;

        SnapshotBase(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    /** The transfer; it reports progress through progress(...) and returns the final snapshot. */
    abstract ResultT run() throws Exception;

    /** The snapshot after this many of the total bytes. */
    abstract ResultT snapshot(long bytesTransferred, long totalByteCount);

    void start() {
        // The transfer runs on the main looper here, where Firebase runs it on background threads
        // and only delivers listener calls on the main thread.
        MainLooper.post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(StorageTask.this.run());
                } catch (StorageException e) {
                    source.setException(e);
                } catch (Exception e) {
                    source.setException(new StorageException(StorageException.ERROR_UNKNOWN, 0, "An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
                }
            }
        });
    }

    /** Copies the bytes in chunks, telling the progress listeners after each one. */
    void copy(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buffer = new byte[CHUNK];
        long done = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            for (OnProgressListener<? super ResultT> listener : progressListeners) {
                listener.onProgress(snapshot(done, total));
            }
        }
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        source.getTask().addOnCompleteListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(Activity activity, OnCompleteListener<ResultT> listener) {
        source.getTask().addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(Executor executor, OnCompleteListener<ResultT> listener) {
        source.getTask().addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @Override
    public ResultT getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        return source.getTask().getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        // Always false here, since this stub has no cancel; Firebase's StorageTask reports true
        // once cancel() has stopped the transfer.
        return false;
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }
}
