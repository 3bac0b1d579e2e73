package app.auth;

public final class ActivityHostFailureCallback implements a5.e_2 {
    public final StudentDefaultGroupLoader host;

    public ActivityHostFailureCallback(StudentDefaultGroupLoader host1) {
        host = host1;
    }

    @Override
    public final void d(Exception e) {
        host.activity.showMessage("An error occured. Please try again.");
        host.activity.enableInputs();
    }
}
