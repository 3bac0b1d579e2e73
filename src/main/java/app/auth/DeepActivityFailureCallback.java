/*
 * Handles a failed task by reaching the activity through the creator's parent, showing a retry
 * message and re-enabling its inputs.
 */
package app.auth;

public final class DeepActivityFailureCallback implements com.google.android.gms.tasks.OnFailureListener {
    public final StudentMemberCreator host;

    public DeepActivityFailureCallback(StudentMemberCreator host) {
        this.host = host;
    }

    @Override
    public final void onFailure(Exception e) {
        host.parent.activity.showMessage("An error occured. Please try again.");
        // Without this step the inputs stay disabled after the failure.
        host.parent.activity.enableInputs();
    }
}
