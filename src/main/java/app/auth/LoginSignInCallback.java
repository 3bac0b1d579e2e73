package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

public final class LoginSignInCallback implements a5.d<Object> {
    public final LoginActivity activity;

    public LoginSignInCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(a5.i_2<Object> t) {
        if (t.q()) {
            // Send the verification mail to the newly created user.
            k6.i_2 user = FirebaseAuth.getInstance().f;
            a5.i_2<k6.j_2> userTask = FirebaseAuth.getInstance(user.v()).k(user, false);
            w0.n_2 continuation = new w0.n_2(user, 9);
            a5.u_2 taskImpl = (a5.u_2) userTask;
            taskImpl.k(a5.k_2.a, continuation).c(new AccountCreatedCallback(activity));
        } else {
            boolean isAuthException = t.l() instanceof k6.g_2;
            activity.showMessage("Please try again.");
            activity.enableInputs();
        }
    }
}
