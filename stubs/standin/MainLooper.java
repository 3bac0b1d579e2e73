// Part of this project's stand-ins for outside services (stubs/): runs a stand-in's work on the
// main looper, after the caller's call has returned, and hands back a Task of the served
// com.google.android.gms.tasks library, as the Firebase SDKs complete their tasks.
package standin;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public final class MainLooper {
    private MainLooper() {
    }

    /** Posts the work to the main looper; its result or exception completes the task. */
    public static <T> Task<T> task(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        // The work itself runs on the main thread here; Firebase SDKs do theirs on background
        // threads.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
