package app.groups;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.renlatia.fgsonlinec.model.GroupMapping;
import com.renlatia.fgsonlinec.teacher.NewGroup;
import com.google.firebase.firestore.FirebaseFirestore;

import util.AppUtils;

/**
 * After the group and counter are written, adds an AllGroups entry linking the new document to its
 * codes.
 */
public final class GroupMappingListener implements OnCompleteListener<Void> {
  public final NewGroup group;
  public final DocumentReference docRef;
  public final String groupId;

  public GroupMappingListener(final NewGroup group, final DocumentReference docRef, final String groupId) {
    this.group = group;
    this.docRef = docRef;
    this.groupId = groupId;
  }

  @Override
  public final void onComplete(final Task<Void> task) {
    if (task.isSuccessful()) {
      String key = docRef.getId();
      FirebaseFirestore database = group.database;
      // Codes are the prefix digit, the index and the chosen code. Index "42" with code "ab" gives
      // "242ab".
      String groupCode = AppUtils.newBuilder("2").append(groupId).append(group.groupCode)
          .toString();
      String groupCodeRw = AppUtils.newBuilder("8").append(groupId).append(group.groupCodeRw)
          .toString();

      GroupMapping mapping = new GroupMapping(key,
          group.preferences.getString("userId", ""),
          groupCode, groupCodeRw, groupId,
          "active", "", "");
      database.collection("AllGroups").document().set(mapping).addOnSuccessListener(new GroupsCreatedListener(group)).
          addOnFailureListener(new GroupMappingFailureListener(group));
    } else {
      group.showRetryError();
    }
  }
}
