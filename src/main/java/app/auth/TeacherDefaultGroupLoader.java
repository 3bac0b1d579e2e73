/*
 * Teacher sign-up step that runs on TeacherLogin2 after a group document has been read. It takes
 * the document id and four fields, reads the defaultm1 welcome document and hands both to
 * TeacherMemberCreator. Unlike the student chain it carries no role or collection, because
 * teachers are always stored in Teachers. A missing group document shows an alert and re-enables
 * the form.
 */
package app.auth;

import com.renlatia.fgsonlinec.TeacherLogin2;
import com.google.firebase.firestore.FirebaseFirestore;

public final class TeacherDefaultGroupLoader implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.firestore.DocumentSnapshot> {

    public final TeacherLogin2 activity;

    public TeacherDefaultGroupLoader(TeacherLogin2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(com.google.firebase.firestore.DocumentSnapshot snapshot) {
        if (snapshot.exists()) {
            // defaultGroupId is the document id, and the other four are named fields passed on
            // unchanged to TeacherMemberCreator.
            String defaultGroupId = snapshot.getId(),
                    name = snapshot.getString("name"),
                    description = snapshot.getString("description"),
                    createdByEmail = snapshot.getString("createdByEmail"),
                    createdById = snapshot.getString("createdById");

            // A failed read goes to HostedFailureCallback with this loader as its host.
            FirebaseFirestore.getInstance()
                    .collection("DefaultGroupMessage")
                    .document("defaultm1")
                    .get()
                    .addOnSuccessListener(new TeacherMemberCreator(this,
                            defaultGroupId,
                            name,
                            description,
                            createdByEmail,
                            createdById))
                    .addOnFailureListener(new HostedFailureCallback(this));
        }

        else {
            activity.showAlert("An error occured. Please try again.");
            activity.enableForm();
        }
    }
}
