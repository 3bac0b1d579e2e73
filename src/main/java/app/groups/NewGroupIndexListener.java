/*
 * Continues group creation after the index document is read. It takes the current code prefix and,
 * in one batch, increments the stored index and writes a new Group under the user's Groups
 * collection. The batch result goes to GroupMappingListener along with the group's reference and
 * the prefix. If the index document is missing, the retry error is shown instead.
 */
package app.groups;

import com.google.android.gms.tasks.OnSuccessListener;
import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.teacher.NewGroup;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import text.GroupCodeGenerator;
import util.AppUtils;

public final class NewGroupIndexListener implements OnSuccessListener<DocumentSnapshot> {
  public final NewGroup activity;

  public NewGroupIndexListener(final NewGroup activity) {
    this.activity = activity;
  }

  @Override
  public final void onSuccess(DocumentSnapshot snapshot) {
    if (snapshot.exists()) {
      // The prefix is the index value at the time of reading; the new group is stored with this
      // value, not the incremented one.
      String groupCodePrefix = snapshot.getString("index");

      FirebaseFirestore database = FirebaseFirestore.getInstance();
      WriteBatch newGroupRequest = database.batch();
      CollectionReference indexingCollection = database.collection("Indexing");
      DocumentReference indexDocument = indexingCollection.document("SXJcNdEXZmLe91RErvXO");
      // The index is a decimal string: "41" becomes "42" and is stored back as a string. A missing
      // or non-numeric value makes parseInt throw.
      int nextIndex = Integer.parseInt(groupCodePrefix) + 1;
      // Because the index update and the group write share one batch, either both are applied or
      // neither is.
      newGroupRequest.update(indexDocument, "index", String.valueOf(nextIndex));
      CollectionReference teachersCollection = database.collection("Teachers");
      CollectionReference teacherRef = teachersCollection.document(activity.preferences.getString("userId",
          "")).collection("Groups");
      // document() assigns the id before the commit, so the reference can be passed on to
      // GroupMappingListener.
      DocumentReference groupReference = teacherRef.document();
      // GroupMappingListener builds its codes from the same "2"/"8", prefix and code parts, so the
      // two places must change together.
      Group newGroup = new Group(AppUtils.textOf(activity.gname), AppUtils.textOf(activity.gdesc),
          activity.preferences.getString("emailSaved", ""),
          activity.preferences.getString("userId", ""),
          GroupCodeGenerator.generateCode("2", groupCodePrefix).append(activity.groupCode).toString(),
          GroupCodeGenerator.generateCode("8", groupCodePrefix).append(activity.groupCodeRw).toString(),
          groupCodePrefix, "created", "active", "", "", activity.groupType, "", "", "");
      newGroupRequest.set(groupReference, newGroup);
      newGroupRequest.commit().addOnCompleteListener(new GroupMappingListener(activity, groupReference, groupCodePrefix));
    } else {
      activity.showRetryError();
    }
  }
}
