package app.auth;

public final class HostedFailureCallback implements a5.e_2 {
    public final TeacherDefaultGroupLoader host;

    public HostedFailureCallback(TeacherDefaultGroupLoader host1) {
        this.host = host1;
    }

    @Override
    public final void d(Exception e) {
        host.activity.showAlert("An error occured. Please try again.");
        host.activity.enableForm();
    }
}
