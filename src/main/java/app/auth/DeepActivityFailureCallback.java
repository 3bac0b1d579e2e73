package app.auth;

public final class DeepActivityFailureCallback implements a5.e_2 {
    public final StudentMemberCreator host;

    public DeepActivityFailureCallback(StudentMemberCreator host1) {
        host = host1;
    }

    @Override
    public final void d(Exception e) {
        host.parent.activity.showMessage("An error occured. Please try again.");
        host.parent.activity.enableInputs();
    }
}
