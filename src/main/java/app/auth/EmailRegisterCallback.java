package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

import u4.dd;
import u4.gb;
import u4.ib;

public final class EmailRegisterCallback implements a5.d<k6.r_2> {
    public final LoginActivity activity;

    public EmailRegisterCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(a5.i_2<k6.r_2> task) {
        if (task.q()) {
            if (task.m().a().isEmpty()) {
                // No account exists for this email yet: create one with the entered email and password.
                FirebaseAuth auth = FirebaseAuth.getInstance();
                String email = activity.email;
                String password = activity.password;
                j4.a_2.u(email);
                j4.a_2.u(password);
                gb backend = auth.e;
                i6.d app = auth.a;
                String tenant = auth.i;
                k6.i0_2 resultCallback = new k6.i0_2(auth);
                dd<Object, m6.y_2> createRequest = new ib(email, password, tenant);
                createRequest.d(app);
                createRequest.f(resultCallback);
                backend.b(createRequest).d(activity, new LoginSignInCallback(activity));
                return;
            } else {
                activity.showMessage("The entered email is already registered. You can login with " +
                        "this email.");
            }
        } else {
            activity.showMessage("Please try again.");
        }
        activity.enableInputs();
    }
}
