package app.groups;

import android.widget.EditText;

import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.teacher.NewGroup;
import com.google.firebase.firestore.FirebaseFirestore;

import text.GroupCodeGenerator;
import util.AppUtils;

/**
 * Uses the shared "index" counter to number a new group. It writes index+1 and the group in one
 * request, and the value read becomes the group's prefix.
 */
public final class NewGroupIndexListener implements a5.f_2<v6.h> {
  public final NewGroup group;

  public NewGroupIndexListener(final NewGroup group) {
    this.group = group;
  }

  @Override
  public final void c(v6.h snap_shot) {
    // A missing counter document stops creation with the retry error.
    if (snap_shot.a()) {
      String v = snap_shot.e("index");

      EditText nameInput = group.nameInput;
      EditText descriptionInput = group.descriptionInput;

      FirebaseFirestore database = FirebaseFirestore.d();
      v6.a0_2 newGroupRequest = database.a();
      v6.c_2 indexingCollection = database.b("Indexing");
      com.google.firebase.firestore.a_2 idx_doc = indexingCollection.p("SXJcNdEXZmLe91RErvXO");
      // The counter is stored as text, so "41" is written back as "42". A non-numeric value makes
      // parseInt throw.
      int q = Integer.parseInt(v) + 1;
      newGroupRequest.i(idx_doc, "index", String.valueOf(q));
      v6.c_2 teachersCollection = database.b("Teachers");
      v6.c_2 teacherRef = teachersCollection.p(group.preferences.getString("userId",
          "")).a("Groups");
      com.google.firebase.firestore.a_2 document_ref = teacherRef.o();
      // GroupMappingListener builds its codes from the same "2"/"8", v and code parts, so the two
      // places must change together.
      Group newGroup = new Group(AppUtils.textOf(nameInput), AppUtils.textOf(descriptionInput),
          group.preferences.getString("emailSaved", ""),
          group.preferences.getString("userId", ""),
          GroupCodeGenerator.generateCode("2", v).append(group.groupCode).toString(),
          GroupCodeGenerator.generateCode("8", v).append(group.groupCodeRw).toString(),
          v, "created", "active", "", "", group.groupType, "", "", "");
      newGroupRequest.h(document_ref, newGroup);
      newGroupRequest.c().c(new GroupMappingListener(group, document_ref, v));
    } else {
      group.showRetryError();
    }
  }
}
