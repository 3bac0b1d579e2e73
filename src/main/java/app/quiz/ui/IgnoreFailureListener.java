/*
 * Failure callback that discards the exception, so a failed task produces no visible reaction.
 */
package app.quiz.ui;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public final class IgnoreFailureListener implements OnFailureListener {
    @Override
    public void onFailure(@NonNull Exception e) {

    }
}
