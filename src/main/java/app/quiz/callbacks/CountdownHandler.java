package app.quiz.callbacks;

public final class CountdownHandler implements q7.g_2 {
    @Override
    public final void a(Object result) {
        q7.b_2.a_2 eventResult = (q7.b_2.a_2) result;
        long newPoints = eventResult.b;
        long currentPoints = eventResult.this$0.p;
    }
}
