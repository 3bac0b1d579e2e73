/*
 * Handles the query for the group's AllGroups entry when a new read-only code is requested. For
 * each document returned, it builds a new code from the group's prefix and five random digits. It
 * then commits one batch that writes the code to that entry and to the teacher's own record of the
 * group, and ReadOnlyCodeSavedListener shows the code on screen once the batch succeeds.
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

public final class ReadOnlyCodeListener implements OnCompleteListener<QuerySnapshot> {
    public final TeacherSingleGroup group;

    @Override
    public final void onComplete(Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            Iterator<QueryDocumentSnapshot> iterator = task.getResult().iterator();
            while (iterator.hasNext()) {
                DocumentSnapshot next = iterator.next();
                String documentId = next.getId();
                Random random = new SecureRandom();
                // five random digits, 10000..99999
                String randomDigits = String.valueOf(random.nextInt(90000) + 10000);
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                WriteBatch batch = firestore.batch();
                // newGroupCode is set before the commit because ReadOnlyCodeSavedListener reads it
                // from the activity when the batch completes; groupCode itself stays unchanged
                // until then.
                this.group.newGroupCode = GroupCodeGenerator.buildPath(AppUtils.newBuilder("2"), this.group.appState.groupCodePrefix, randomDigits);
                // The batch makes the two copies of the code change together or not at all.
                batch.update(firestore.collection("AllGroups").document(documentId), "groupCode", this.group.newGroupCode);
                CollectionReference teachers = firestore.collection("Teachers");
                batch.update(AppUtils.userCollection(this.group.prefs, "userId", "", teachers, "Groups").document(this.group.getIntent().getStringExtra("groupId")), "groupCode", this.group.newGroupCode);
                batch.commit().addOnCompleteListener(new ReadOnlyCodeSavedListener(this.group));
            }
            return;
        }
        // A failed query closes the progress dialog and writes nothing.
        this.group.progressDialog.dismiss();
        AppUtils.showAlert(new AlertDialog.Builder(this.group), "Please try again.", false, "Ok", null);
    }

    public ReadOnlyCodeListener(TeacherSingleGroup teacherSingleGroup) {
        this.group = teacherSingleGroup;
    }
}
