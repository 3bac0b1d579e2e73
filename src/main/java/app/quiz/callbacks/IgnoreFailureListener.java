package app.quiz.callbacks;

public final class IgnoreFailureListener implements a5.e_2 {
    @Override
    public final void d(Exception e) { }
}
