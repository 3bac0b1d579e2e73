/*
 * Failure listener that does nothing, so a failed task gives no feedback.
 */
package app.group.listeners;

import com.google.android.gms.tasks.OnFailureListener;

public final class SilentFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception exception) {
    }
    public SilentFailureListener() {
        super();
    }
}
