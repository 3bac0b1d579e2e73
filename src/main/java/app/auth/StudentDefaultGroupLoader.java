/*
 * Second step of student sign-up, run after a group document has been read. It copies that group's
 * id and four descriptive fields, fetches the defaultm1 welcome document and passes everything to
 * StudentMemberCreator. The role and target collection given at construction travel through the
 * chain and decide where the new member is stored. If the group document is missing, sign-up stops
 * with an error and the inputs are re-enabled.
 */
package app.auth;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.firestore.FirebaseFirestore;

public final class StudentDefaultGroupLoader implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.firestore.DocumentSnapshot> {

    public final LoginActivity activity;
    public final String role;
    public final String collection;

    public StudentDefaultGroupLoader(LoginActivity activity, String role, String collection) {
        this.activity = activity;
        this.role = role;
        this.collection = collection;
    }

    @Override
    public void onSuccess(com.google.firebase.firestore.DocumentSnapshot snapshot) {
        if (snapshot.exists()) {
            // defaultGroupId is the document id, and the other four named fields are passed on
            // unchanged. The welcome text comes from the same defaultm1 document teachers use.
            String defaultGroupId = snapshot.getId(),
                    name = snapshot.getString("name"),
                    description = snapshot.getString("description"),
                    createdByEmail = snapshot.getString("createdByEmail"),
                    createdById = snapshot.getString("createdById");

            // The loader passes itself as parent so later steps can reach the activity, role and
            // collection through it. A failed read goes to ActivityHostFailureCallback.
            FirebaseFirestore.getInstance()
                    .collection("DefaultGroupMessage")
                    .document("defaultm1")
                    .get()
                    .addOnSuccessListener(new StudentMemberCreator(this,
                            defaultGroupId,
                            name,
                            description,
                            createdByEmail,
                            createdById))
                    .addOnFailureListener(new ActivityHostFailureCallback(this));

        }

        else {
            activity.showMessage("An error occured. Please try again.");
            activity.enableInputs();
        }
    }
}
