/*
 * Shows a generic retry message through the loader's activity when a task fails, then re-enables
 * that activity's inputs so the user can try again.
 */
package app.auth;

public final class ActivityHostFailureCallback implements com.google.android.gms.tasks.OnFailureListener {
    public final StudentDefaultGroupLoader host;

    public ActivityHostFailureCallback(StudentDefaultGroupLoader host) {
        this.host = host;
    }

    @Override
    public final void onFailure(Exception e) {
        host.activity.showMessage("An error occured. Please try again.");
        host.activity.enableInputs();
    }
}
