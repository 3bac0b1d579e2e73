/*
 * Failure listener whose callback is empty, so the error is dropped with no feedback.
 */
package app.group.listeners;

import com.google.android.gms.tasks.OnFailureListener;

public final class SilentJoinFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception exception) {
    }
    public SilentJoinFailureListener() {
        super();
    }
}
