package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

import u4.dd;
import u4.gb;
import u4.xb;

/**
 * First login step. An empty task.m().a() list is treated as an unregistered email; otherwise the
 * password sign-in starts.
 */
public final class PasswordLoginListener implements a5.d<k6.r_2> {

    public final LoginActivity activity;

    public PasswordLoginListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(a5.i_2<k6.r_2> task) {
        if (task.q()) {
            if (!task.m().a().isEmpty()) {
                // sign in with the entered email and password
                FirebaseAuth auth = FirebaseAuth.getInstance();
                // Email and password are read from the activity when this callback runs, not when
                // the listener was created.
                String email = activity.email;
                String password = activity.password;
                j4.a_2.u(email);
                j4.a_2.u(password);
                gb api = auth.e;
                i6.d app = auth.a;
                String tenantId = auth.i;
                k6.i0_2 callback = new k6.i0_2(auth);
                dd<Object, m6.y_2> request = new xb(email, password, tenantId);
                request.d(app);
                request.f(callback);
                api.b(request).d(activity, new TeacherLoginChecker(activity));
            }

            else {
                activity.showMessage("The entered email is not registered.");
                activity.enableInputs();
            }
        }

        else {
            activity.showMessage("Please try again.");
            activity.enableInputs();
        }
    }
}
