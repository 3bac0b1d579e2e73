/*
 * Runs with the reference of the newly added student document; every value comes from the two
 * earlier steps or from LoginActivity. The prefs are applied before the batch is built, so they
 * stay written even if the batch fails. HomeStudent opens when the commit completes, whether it
 * succeeded or not.
 */
package app.auth;

import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.model.Message;
import com.google.firebase.firestore.FirebaseFirestore;

import util.AppUtils;

/**
 * Last step of student sign-up. It writes the session keys to prefs, then adds the default group
 * and welcome message under the id of the new document.
 */
public final class StudentRegistrationHandler implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.firestore.DocumentReference> {

    public final StudentMemberCreator parent;
    public final String welcomeMessage;

    public StudentRegistrationHandler(StudentMemberCreator parent, String welcomeMessage) {
        this.parent = parent;
        this.welcomeMessage = welcomeMessage;
    }

    @Override
    public void onSuccess(com.google.firebase.firestore.DocumentReference reference) {
        parent.parent.activity.preferences
                .edit()
                .putString(
                        "emailSaved",
                        parent.parent.activity.email)
                .apply();
        // The role is stored in lower case, so for example a role of Student is saved as student.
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
        AppUtils.putString(
                parent.parent.activity.preferences, "loggedIn", "yes");
        // userId is the id Firestore generated in add(), the same id used as the parent path of
        // the batch writes below.
        parent.parent.activity.preferences
                .edit()
                .putString("userId", reference.getId())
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
        String userId = reference.getId();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        com.google.firebase.firestore.WriteBatch batch = firestore.batch();
        // The first four Group slots come from the default group document; the remaining slots are
        // fixed values and empty strings.
        Group group = new Group(parent.groupName, parent.description, parent.createdByEmail, parent.createdById,
                "", "", "", "invited", "inactive", "", "", "", "", "", "");
        // The member's copy of the group is stored under the default group's own id.
        batch.set(firestore.collection(parent.parent.collection).document(userId).collection("Groups").document(parent.defaultGroupId), group);
        // Only the message text comes from the defaultm1 document; the other slots are fixed
        // values such as Admin and teacher, or empty strings.
        Message message = new Message(welcomeMessage, "", "", "", "", "Admin", "", "teacher", "active", "yes", "", "");
        // document() with no argument creates a new random id for the welcome message inside that
        // group's Messages subcollection.
        batch.set(firestore.collection(parent.parent.collection).document(userId).collection("Groups").document(parent.defaultGroupId).collection("Messages").document(), message);
        // Both writes commit together or not at all; StudentHomeNavigator runs on completion
        // regardless of the outcome.
        batch.commit().addOnCompleteListener(new StudentHomeNavigator(parent.parent.activity));
    }
}
