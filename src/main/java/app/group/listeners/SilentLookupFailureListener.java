/*
 * Failure listener with an empty body, so a failed lookup is ignored without feedback.
 */
package app.group.listeners;

import com.google.android.gms.tasks.OnFailureListener;

public final class SilentLookupFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception exception) {
    }
    public SilentLookupFailureListener() {
        super();
    }
}
