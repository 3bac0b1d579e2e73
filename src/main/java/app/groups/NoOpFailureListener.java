package app.groups;

/**
 * Ignores the failure, so the user sees no message.
 */
public final class NoOpFailureListener implements a5.e_2
{
    @Override public final void d(Exception e)
    {
    }
}
