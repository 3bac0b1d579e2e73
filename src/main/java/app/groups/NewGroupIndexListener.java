package app.groups;

import android.widget.EditText;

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

/**
 * Uses the shared "index" counter to number a new group. It writes index+1 and the group in one
 * request, and the value read becomes the group's prefix.
 */
public final class NewGroupIndexListener implements OnSuccessListener<DocumentSnapshot> {
  public final NewGroup group;

  public NewGroupIndexListener(final NewGroup group) {
    this.group = group;
  }

  @Override
  public final void onSuccess(DocumentSnapshot snap_shot) {
    // A missing counter document stops creation with the retry error.
    if (snap_shot.exists()) {
      String v = snap_shot.getString("index");

      EditText nameInput = group.gname;
      EditText descriptionInput = group.gdesc;

      FirebaseFirestore database = FirebaseFirestore.getInstance();
      WriteBatch newGroupRequest = database.batch();
      CollectionReference indexingCollection = database.collection("Indexing");
      DocumentReference idx_doc = indexingCollection.document("SXJcNdEXZmLe91RErvXO");
      // The counter is stored as text, so "41" is written back as "42". A non-numeric value makes
      // parseInt throw.
      int q = Integer.parseInt(v) + 1;
      newGroupRequest.update(idx_doc, "index", String.valueOf(q));
      CollectionReference teachersCollection = database.collection("Teachers");
      CollectionReference teacherRef = teachersCollection.document(group.preferences.getString("userId",
          "")).collection("Groups");
      DocumentReference document_ref = teacherRef.document();
      // GroupMappingListener builds its codes from the same "2"/"8", v and code parts, so the two
      // places must change together.
      Group newGroup = new Group(AppUtils.textOf(nameInput), AppUtils.textOf(descriptionInput),
          group.preferences.getString("emailSaved", ""),
          group.preferences.getString("userId", ""),
          GroupCodeGenerator.generateCode("2", v).append(group.groupCode).toString(),
          GroupCodeGenerator.generateCode("8", v).append(group.groupCodeRw).toString(),
          v, "created", "active", "", "", group.groupType, "", "", "");
      newGroupRequest.set(document_ref, newGroup);
      newGroupRequest.commit().addOnCompleteListener(new GroupMappingListener(group, document_ref, v));
    } else {
      group.showRetryError();
    }
  }
}
