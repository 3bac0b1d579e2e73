/*
 * Failure callback for Task results that does nothing, so the failure is dropped.
 */
package app.groups;

import com.google.android.gms.tasks.OnFailureListener;

public final class IgnoreErrorListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception exception) {
    }
}
