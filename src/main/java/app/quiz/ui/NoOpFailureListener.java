/*
 * Ignores task failures: onFailure receives the exception and does nothing with it.
 */
package app.quiz.ui;

import com.google.android.gms.tasks.OnFailureListener;

public final class NoOpFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(final Exception ex) {
    }
}
