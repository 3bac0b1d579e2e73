package app.auth;

import com.renlatia.fgsonlinec.TeacherLogin2;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Objects;

public final class StaffMobileCheckCallback implements a5.d<v6.t_2> {
    public final TeacherLogin2 login;

    public StaffMobileCheckCallback(TeacherLogin2 login1) {
        login = login1;
    }

    @Override
    public final void a(a5.i_2<v6.t_2> task) {
        if (task.q()) {
            v6.t_2 result = task.m();
            if (result.isEmpty()) {
                TeacherLogin2 login1 = login;
                Objects.requireNonNull(login1);
                FirebaseFirestore.getInstance().b("Staff").l("mobileNo", login1.mobile).d()
                        .c(new TeacherMobileCheckCallback(login1));
            } else {
                login.showAlert("The entered mobile number is already registered.");
                login.enableForm();
            }
        } else {
            login.showAlert("An error occured. Please try again.");
            login.enableForm();
        }
    }
}
