/*
 * Runs once the teacher's Member document exists and uses its generated id both for prefs and as
 * the path of the nested writes. The prefs are applied first, so they stay written even if the
 * batch fails. GroupsCreatedNavigator then opens GroupsCreated on completion, whatever the
 * outcome. The values come from TeacherLogin2, its intent and the two earlier steps.
 */
package app.auth;

import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.model.Message;
import com.google.firebase.firestore.FirebaseFirestore;

import util.AppUtils;

/**
 * Last step of teacher sign-up. It writes the session keys to prefs, then adds the default group
 * and welcome message under the id of the new document.
 */
public final class TeacherRegistrationHandler implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.firestore.DocumentReference> {

    public final TeacherMemberCreator parent;
    public final String welcomeMessage;

    public TeacherRegistrationHandler(TeacherMemberCreator parent, String welcomeMessage) {
        this.parent = parent;
        this.welcomeMessage = welcomeMessage;
    }

    @Override
    public void onSuccess(com.google.firebase.firestore.DocumentReference reference) {
        // emailSaved is read from the intent extra rather than an activity field, so it matches
        // the email stored on the Member.
        parent.parent.activity.prefs
                .edit()
                .putString(
                        "emailSaved",
                        parent.parent.activity.getIntent().getStringExtra("emailSaved"))
                .apply();
        AppUtils.putString(
                parent.parent.activity.prefs, "member", "teacher");
        parent.parent.activity.prefs
                .edit()
                .putString("mobileNo", parent.parent.activity.mobile)
                .apply();
        AppUtils.putString(
                parent.parent.activity.prefs, "loggedIn", "yes");
        parent.parent.activity.prefs
                .edit()
                .putString("userId", reference.getId())
                .apply();
        parent.parent.activity.prefs
                .edit()
                .putString("schoolId", parent.parent.activity.schoolId)
                .apply();
        parent.parent.activity.prefs
                .edit()
                .putString("userName", parent.parent.activity.name)
                .apply();

        // add the default group and its welcome message to the new teacher in one batch
        String userId = reference.getId();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        com.google.firebase.firestore.WriteBatch batch = firestore.batch();
        Group group = new Group(parent.groupName, parent.description, parent.createdByEmail, parent.createdById,
                "", "", "", "invited", "inactive", "", "", "", "", "", "");
        // The group is written to Teachers, then the new userId, then Groups, reusing the default
        // group's id as the document id.
        batch.set(firestore.collection("Teachers").document(userId).collection("Groups").document(parent.defaultGroupId), group);
        Message message = new Message(welcomeMessage, "", "", "", "", "Admin", "", "teacher", "active", "yes", "", "");
        // document() without an id creates a new random id for the welcome message.
        batch.set(firestore.collection("Teachers").document(userId).collection("Groups").document(parent.defaultGroupId).collection("Messages").document(), message);
        // commit() writes both documents atomically, and the navigator does not check whether it
        // succeeded.
        batch.commit().addOnCompleteListener(new GroupsCreatedNavigator(parent.parent.activity));
    }
}
