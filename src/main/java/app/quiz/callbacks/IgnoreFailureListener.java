/*
 * Failure callback that discards the exception without taking any action.
 */
package app.quiz.callbacks;

import com.google.android.gms.tasks.OnFailureListener;

public final class IgnoreFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) { }
}
