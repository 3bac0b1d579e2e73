package app.auth;

import com.renlatia.fgsonlinec.TeacherLogin2;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * First step of teacher sign-up. It reads the default group, then fetches
 * DefaultGroupMessage/defaultm1 to get the welcome text.
 */
public final class TeacherDefaultGroupLoader implements a5.f_2 {

    public final TeacherLogin2 activity;

    public TeacherDefaultGroupLoader(TeacherLogin2 activity) {
        this.activity = activity;
    }

    @Override
    public void c(Object result) {
        v6.h snapshot = (v6.h) result;

        if (snapshot.a()) {
            // defaultGroupId is snapshot.c(), and the other four are named fields passed on
            // unchanged to TeacherMemberCreator.
            String defaultGroupId = snapshot.c(),
                    name = snapshot.e("name"),
                    description = snapshot.e("description"),
                    createdByEmail = snapshot.e("createdByEmail"),
                    createdById = snapshot.e("createdById");

            FirebaseFirestore.d()
                    .b("DefaultGroupMessage")
                    .p("defaultm1")
                    .c()
                    .h(new TeacherMemberCreator(this,
                            defaultGroupId,
                            name,
                            description,
                            createdByEmail,
                            createdById))
                    .f(new HostedFailureCallback(this));
        }

        else {
            activity.showAlert("An error occured. Please try again.");
            activity.enableForm();
        }
    }
}
