package app.quiz.ui;

import tasks.FailureCallback;

/**
 * Failures reaching this callback are dropped: nothing is logged, shown or retried.
 */
public final class NoOpFailureListener implements FailureCallback {
    @Override
    public final void onFailure(final Exception ex) {
    }
}
