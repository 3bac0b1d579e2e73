package app.auth;

public final class DeepHostFailureCallback implements a5.e_2 {
    public final TeacherMemberCreator host;

    public DeepHostFailureCallback(TeacherMemberCreator host1) {
        host = host1;
    }

    @Override
    public final void d(Exception e) {
        host.parent.activity.showAlert("An error occured. Please try again.");
        host.parent.activity.enableForm();
    }
}
