package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * First step of student sign-up. Role and collection are kept here so StudentMemberCreator can
 * read them through its parent.
 */
public final class StudentDefaultGroupLoader implements a5.f_2 {

    public final LoginActivity activity;
    public final String role;
    public final String collection;

    public StudentDefaultGroupLoader(LoginActivity activity, String role, String collection) {
        this.activity = activity;
        this.role = role;
        this.collection = collection;
    }

    @Override
    public void c(Object result) {
        v6.h snapshot = (v6.h) result;

        if (snapshot.a()) {
            // defaultGroupId is snapshot.c(), and the other four named fields are passed on
            // unchanged. The welcome text comes from the same defaultm1 document teachers use.
            String defaultGroupId = snapshot.c(),
                    name = snapshot.e("name"),
                    description = snapshot.e("description"),
                    createdByEmail = snapshot.e("createdByEmail"),
                    createdById = snapshot.e("createdById");

            FirebaseFirestore.d()
                    .b("DefaultGroupMessage")
                    .p("defaultm1")
                    .c()
                    .h(new StudentMemberCreator(this,
                            defaultGroupId,
                            name,
                            description,
                            createdByEmail,
                            createdById))
                    .f(new ActivityHostFailureCallback(this));

        }

        else {
            activity.showMessage("An error occured. Please try again.");
            activity.enableInputs();
        }
    }
}
