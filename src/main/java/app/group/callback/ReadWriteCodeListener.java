/*
 * Handles the query for the group's AllGroups entry when a new read & write code is requested. For
 * each document returned, it builds a new code from the group's prefix and random digits. It then
 * commits one batch that writes the code to the groupCodeRw field of that entry and of the
 * teacher's own record of the group, and GroupEditListener receives the batch result.
 */
package app.group.callback;

import android.app.AlertDialog;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Random;

import text.GroupCodeGenerator;
import util.AppUtils;

public final class ReadWriteCodeListener implements OnCompleteListener<QuerySnapshot> {
    public final TeacherSingleGroup group;

    @Override
    public final void onComplete(Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            Iterator<QueryDocumentSnapshot> iterator = task.getResult().iterator();
            while (iterator.hasNext()) {
                DocumentSnapshot next = iterator.next();
                String documentId = next.getId();
                Random random = new SecureRandom();
                // read & write code: "8" followed by a code of the read-only layout with its own five random digits, 10000..99999
                String randomDigits = String.valueOf(random.nextInt(90000) + 10000);
                // The code is built in a local first and stored in newGroupCodeRw before the
                // commit, so the completion listener can read it from the activity; groupCodeRw
                // itself is not changed here.
                String newCode = GroupCodeGenerator.buildPath(AppUtils.newBuilder("82"), this.group.appState.groupCodePrefix, randomDigits);
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firestore.batch();
                this.group.newGroupCodeRw = newCode;
                // Both updates sit in one batch, so the entry and the teacher's copy get the same
                // code or neither changes.
                batch.update(firestore.collection("AllGroups").document(documentId), "groupCodeRw", this.group.newGroupCodeRw);
                CollectionReference teachers = firestore.collection("Teachers");
                batch.update(AppUtils.userCollection(this.group.prefs, "userId", "", teachers, "Groups").document(this.group.getIntent().getStringExtra("groupId")), "groupCodeRw", this.group.newGroupCodeRw);
                batch.commit().addOnCompleteListener(new GroupEditListener(this.group));
            }
            return;
        }
        // A failed query closes the progress dialog and writes nothing.
        this.group.progressDialog.dismiss();
        AppUtils.showAlert(new AlertDialog.Builder(this.group), "Please try again.", false, "Ok", null);
    }

    public ReadWriteCodeListener(TeacherSingleGroup teacherSingleGroup) {
        this.group = teacherSingleGroup;
    }
}
