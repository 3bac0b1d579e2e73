package app.auth;

import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.model.Message;
import com.google.firebase.firestore.FirebaseFirestore;

import util.AppUtils;

/**
 * Last step of student sign-up. It writes the session keys to prefs, then adds the default group
 * and welcome message under the id from reference.d().
 */
public final class StudentRegistrationHandler implements a5.f_2 {

    public final StudentMemberCreator parent;
    public final String welcomeMessage;

    public StudentRegistrationHandler(StudentMemberCreator parent, String welcomeMessage) {
        this.parent = parent;
        this.welcomeMessage = welcomeMessage;
    }

    @Override
    public void c(Object result) {
        com.google.firebase.firestore.a_2 reference = (com.google.firebase.firestore.a_2) result;

        parent.parent.activity.preferences
                .edit()
                .putString(
                        "emailSaved",
                        parent.parent.activity.email)
                .apply();
        // The role is stored lowercased, so a role of "Student" is saved as "student", while the
        // Member document keeps the case passed in.
        parent.parent.activity.preferences
                .edit()
                .putString(
                        "member",
                        parent.parent.role.toLowerCase())
                .apply();

        parent.parent.activity.preferences
                .edit()
                .putString("mobileNo", parent.parent.activity.mobile)
                .apply();
        // loggedIn is already "yes" before the batch below is sent, so a failing batch still
        // leaves it set.
        AppUtils.savePreference(
                parent.parent.activity.preferences, "loggedIn", "yes");
        parent.parent.activity.preferences
                .edit()
                .putString("userId", reference.d())
                .apply();
        parent.parent.activity.preferences
                .edit()
                .putString("schoolId", parent.parent.activity.schoolId)
                .apply();
        parent.parent.activity.preferences
                .edit()
                .putString("userName", parent.parent.activity.name)
                .apply();

        // add the default group and its welcome message to the new student in one batch
        String userId = reference.d();
        FirebaseFirestore firestore = FirebaseFirestore.d();
        v6.a0_2 batch = firestore.a();
        Group group = new Group(parent.groupName, parent.description, parent.createdByEmail, parent.createdById,
                "", "", "", "invited", "inactive", "", "", "", "", "", "");
        // These paths always use "Students", whatever parent.parent.collection the member itself
        // was added to.
        batch.h(firestore.b("Students").p(userId).a("Groups").p(parent.defaultGroupId), group);
        Message message = new Message(welcomeMessage, "", "", "", "", "Admin", "", "teacher", "active", "yes", "", "");
        batch.h(firestore.b("Students").p(userId).a("Groups").p(parent.defaultGroupId).a("Messages").o(), message);
        batch.c().c(new StudentHomeNavigator(parent.parent.activity));
    }
}
