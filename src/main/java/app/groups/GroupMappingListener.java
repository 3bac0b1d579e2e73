/*
 * Continues group creation once the batch that wrote the new group has completed. On success it
 * adds a document to AllGroups linking the group id, the creator's user id and both group codes.
 * Saving that mapping moves on to GroupsCreatedListener. A failed batch or a failed mapping write
 * shows the activity's retry error.
 */
package app.groups;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.renlatia.fgsonlinec.model.GroupMapping;
import com.renlatia.fgsonlinec.teacher.NewGroup;
import com.google.firebase.firestore.FirebaseFirestore;

import util.AppUtils;

public final class GroupMappingListener implements OnCompleteListener<Void> {
  public final NewGroup activity;
  public final DocumentReference docRef;
  public final String groupCodePrefix;

  public GroupMappingListener(final NewGroup activity, final DocumentReference docRef, final String groupCodePrefix) {
    this.activity = activity;
    this.docRef = docRef;
    this.groupCodePrefix = groupCodePrefix;
  }

  @Override
  public final void onComplete(final Task<Void> task) {
    if (task.isSuccessful()) {
      // The key is the id of the group document that the batch just wrote under the teacher.
      String key = docRef.getId();
      FirebaseFirestore database = activity.database;
      // Each code is a leading "2" or "8", then the prefix, then the activity's code. For example,
      // prefix "17" and code "AB" give "217AB".
      String groupCode = AppUtils.newBuilder("2").append(groupCodePrefix).append(activity.groupCode)
          .toString();
      String groupCodeRw = AppUtils.newBuilder("8").append(groupCodePrefix).append(activity.groupCodeRw)
          .toString();

      GroupMapping mapping = new GroupMapping(key,
          activity.preferences.getString("userId", ""),
          groupCode, groupCodeRw, groupCodePrefix,
          "active", "", "");
      // document() with no id gets a new generated id, so each call adds a separate mapping
      // document.
      database.collection("AllGroups").document().set(mapping).addOnSuccessListener(new GroupsCreatedListener(activity)).
          addOnFailureListener(new GroupMappingFailureListener(activity));
    } else {
      activity.showRetryError();
    }
  }
}
