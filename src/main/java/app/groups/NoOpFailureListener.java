/*
 * Failure listener that ignores the exception and does nothing.
 */
package app.groups;

import com.google.android.gms.tasks.OnFailureListener;

public final class NoOpFailureListener implements OnFailureListener
{
    @Override public final void onFailure(Exception e)
    {
    }
}
