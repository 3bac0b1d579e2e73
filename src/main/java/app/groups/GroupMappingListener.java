package app.groups;

import com.renlatia.fgsonlinec.model.GroupMapping;
import com.renlatia.fgsonlinec.teacher.NewGroup;
import com.google.firebase.firestore.FirebaseFirestore;

import util.AppUtils;

/**
 * After the group and counter are written, adds an AllGroups entry linking the new document to its
 * codes.
 */
public final class GroupMappingListener implements a5.d<Void> {
  public final NewGroup group;
  public final com.google.firebase.firestore.a_2 docRef;
  public final String groupId;

  public GroupMappingListener(final NewGroup group, final com.google.firebase.firestore.a_2 docRef, final String groupId) {
    this.group = group;
    this.docRef = docRef;
    this.groupId = groupId;
  }

  @Override
  public final void a(final a5.i_2<Void> task) {
    if (task.q()) {
      String key = docRef.d();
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
      database.b("AllGroups").o().e(mapping).h(new GroupsCreatedListener(group)).
          f(new GroupMappingFailureListener(group));
    } else {
      group.showRetryError();
    }
  }
}
