/*
 * Handles a failed task for the teacher member creator through the parent's activity, using
 * showAlert and enableForm.
 */
package app.auth;

public final class DeepHostFailureCallback implements com.google.android.gms.tasks.OnFailureListener {
    public final TeacherMemberCreator host;

    public DeepHostFailureCallback(TeacherMemberCreator host) {
        this.host = host;
    }

    @Override
    public final void onFailure(Exception e) {
        host.parent.activity.showAlert("An error occured. Please try again.");
        // Unlocks the form so the user can submit again.
        host.parent.activity.enableForm();
    }
}
