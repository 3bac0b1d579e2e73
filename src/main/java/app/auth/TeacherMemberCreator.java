/*
 * Third step of teacher sign-up. Given the welcome-message document, it builds a Member for the
 * teacher, adds it to Teachers and passes the welcome text on to TeacherRegistrationHandler. The
 * email comes from the emailSaved extra that LoggedInCodeChecker put on TeacherLogin2's intent;
 * the name, mobile and schoolId come from the activity. The stored loggedInCode is this device's
 * value from prefs, which LoggedInCodeChecker compares against on later logins.
 */
package app.auth;

import com.renlatia.fgsonlinec.model.Member;
import com.google.firebase.firestore.FirebaseFirestore;

public final class TeacherMemberCreator implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.firestore.DocumentSnapshot> {

    public final TeacherDefaultGroupLoader parent;
    public final String defaultGroupId;
    public final String groupName;
    public final String description;
    public final String createdByEmail;
    public final String createdById;

    public TeacherMemberCreator(TeacherDefaultGroupLoader parent,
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
            String welcomeMessage=snapshot.getString("message");
            // The class slot is left empty and the role is the fixed string Teacher, whereas
            // student members take both from the form and the chosen role.
            Member member = new Member(parent.activity.name,
                    parent.activity.getIntent().getStringExtra("emailSaved"),
                    parent.activity.mobile,
                    "",
                    "Teacher",
                    parent.activity.schoolId,
                    "active",
                    "yes",
                    parent.activity.prefs.getString("loggedInCode", ""),
                    "", "");
            // add() generates the document id that TeacherRegistrationHandler stores as userId. A
            // failed add goes to DeepHostFailureCallback.
            FirebaseFirestore.getInstance()
                    .collection("Teachers")
                    .add(member)
                    .addOnSuccessListener(new TeacherRegistrationHandler(this, welcomeMessage))
                    .addOnFailureListener(new DeepHostFailureCallback(this));
        }

        else {
            // When the document does not exist the chain stops here and the form is re-enabled for
            // another try.
            parent.activity.showAlert("An error occured. Please try again.");
            parent.activity.enableForm();
        }
    }
}
