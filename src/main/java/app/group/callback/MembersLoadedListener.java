/*
 * Deletes a group after its members have been read. Each ADDED document becomes a Member in
 * group.members. One WriteBatch then removes the group from the creator's Groups collection, from
 * each member's Groups collection chosen by member type, and from AllGroups. The batch is
 * committed with GroupSavedListener, which handles the outcome. A failed read only closes the
 * progress dialog and shows an alert.
 */
package app.group.callback;

import android.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import com.renlatia.fgsonlinec.model.Member;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import java.util.List;

import util.AppUtils;

public final class MembersLoadedListener implements OnCompleteListener<QuerySnapshot> {
    public final TeacherSingleGroup group;

    public MembersLoadedListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void onComplete(Task<QuerySnapshot> task) {
        // The result is read only on success, because getResult on a failed task throws.
        QuerySnapshot querySnapshot = task.isSuccessful() ? task.getResult() : null;
        Exception e = task.getException();
        // After a failed read the snapshot is null, so the block below is skipped and nothing is
        // deleted.
        if (e != null) {
            // Error
            group.progressDialog.dismiss();
            AlertDialog dialog = new AlertDialog.Builder(group)
                    .setMessage("Please try again.")
                    .setPositiveButton("Ok", null)
                    .create();
            dialog.show();
        }
        if (querySnapshot != null) {
            for (DocumentChange documentChange : querySnapshot.getDocumentChanges()) {
                // Matching changes are appended to group.members, which is never cleared here, so
                // the delete button clears it before the one read.
                if (documentChange.getType() == DocumentChange.Type.ADDED) {
                    String key = documentChange.getDocument().getId();
                    Member model = documentChange.getDocument().toObject(
                            Member.class).withID(key);
                    group.members.add(model);
                }
            }

            // A batch commits atomically: either every delete below takes effect or none does.
            WriteBatch batch = group.firestore.batch();

            // The creator's entry is reached by passing prefs, the userId key and this Teachers
            // reference to AppUtils.userCollection with the Groups subcollection name.
            CollectionReference teachersRef = group.firestore.collection(
                    "Teachers");

            // remove this group from the 'Groups' list of user
            // that created this group
            batch.delete(AppUtils.userCollection(
                    group.prefs, "userId", "",
                    teachersRef, "Groups")
                    .document(group.getIntent().getStringExtra(
                            "groupId")));

            for (int i = 0; i < group.members.size(); i++) {

                CollectionReference memberRef;

                // The type is matched by lowercase substring in the order student, teacher, staff;
                // for example, "Student Teacher" matches student first and goes to Students.
                if (((Member) group.members.get(i)).getType().toLowerCase().contains("student")) {
                    memberRef = group.firestore.collection(
                            "Students");
                } else if (((Member) group.members.get(i)).getType().toLowerCase().contains("teacher")) {
                    memberRef = group.firestore.collection(
                            "Teachers");
                } else if (((Member) group.members.get(i)).getType().toLowerCase().contains("staff")) {
                    memberRef = group.firestore.collection(
                            "Staff");
                } else {
                    // A member whose type contains none of the three words gets no delete, so its
                    // Groups entry is left in place.
                    continue;
                }

                // remove this group from the 'Groups' list
                // of all members of this group
                batch.delete(memberRef.document(
                        ((Member) group.members.get(i)).userID)
                        .collection("Groups")
                        .document(group.getIntent().getStringExtra(
                                "groupId")));
            }

            CollectionReference allGroupsRef = group.firestore.collection(
                    "AllGroups");

            // allGroupsDocId keys the AllGroups document, while the per-user entries use the groupId
            // intent extra.
            batch.delete(allGroupsRef.
                    document(group.allGroupsDocId));

            // commit the batch
            batch.commit().addOnCompleteListener(new GroupSavedListener(group));
        }
    }
}
