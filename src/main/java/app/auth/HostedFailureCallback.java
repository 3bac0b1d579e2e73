/*
 * On a failed task, alerts the loader's activity with a generic retry message and re-enables its
 * form for another attempt.
 */
package app.auth;

public final class HostedFailureCallback implements com.google.android.gms.tasks.OnFailureListener {
    public final TeacherDefaultGroupLoader host;

    public HostedFailureCallback(TeacherDefaultGroupLoader host) {
        this.host = host;
    }

    @Override
    public final void onFailure(Exception e) {
        host.activity.showAlert("An error occured. Please try again.");
        host.activity.enableForm();
    }
}
