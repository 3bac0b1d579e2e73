/*
 * Third step of student sign-up. Given the welcome-message document, it builds a Member from the
 * values LoginActivity holds and adds it to the collection chosen earlier. The new member gets the
 * fixed values active and yes, plus this device's loggedInCode from prefs, or "" when none is
 * stored. Success continues in StudentRegistrationHandler and failure goes to
 * DeepActivityFailureCallback.
 */
package app.auth;

import com.renlatia.fgsonlinec.model.Member;
import com.google.firebase.firestore.FirebaseFirestore;

public final class StudentMemberCreator implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.firestore.DocumentSnapshot> {

    public final StudentDefaultGroupLoader parent;
    public final String defaultGroupId;
    public final String groupName;
    public final String description;
    public final String createdByEmail;
    public final String createdById;

    public StudentMemberCreator(StudentDefaultGroupLoader parent,
                                String defaultGroupId,
                                String groupName,
                                String description,
                                String createdByEmail,
                                String createdById) {
        this.parent = parent;
        this.defaultGroupId = defaultGroupId;
        this.groupName = groupName;
        this.description = description;
        this.createdByEmail = createdByEmail;
        this.createdById = createdById;
    }

    @Override
    public void onSuccess(com.google.firebase.firestore.DocumentSnapshot snapshot) {
        if (snapshot.exists()) {
            // The welcome text is only captured here; StudentRegistrationHandler writes it once
            // the member document exists and has an id.
            String welcomeMessage=snapshot.getString("message");
            // Member takes its values by position: classValue fills the fourth slot, which
            // TeacherMemberCreator leaves empty, and the role is passed as given.
            Member member = new Member(parent.activity.name,
                    parent.activity.email,
                    parent.activity.mobile,
                    parent.activity.classValue,
                    parent.role,
                    parent.activity.schoolId,
                    "active",
                    "yes",
                    parent.activity.preferences.getString("loggedInCode", ""),
                    "", "");
            // add() lets Firestore generate the document id, which the handler then uses as userId
            // and as the parent path of the group.
            FirebaseFirestore.getInstance()
                    .collection(parent.collection)
                    .add(member)
                    .addOnSuccessListener(new StudentRegistrationHandler(this, welcomeMessage))
                    .addOnFailureListener(new DeepActivityFailureCallback(this));
        }

        else {
            // When the document does not exist the chain stops here and the inputs are re-enabled for
            // another try.
            parent.activity.showMessage("An error occured. Please try again.");
            parent.activity.enableInputs();
        }
    }
}
