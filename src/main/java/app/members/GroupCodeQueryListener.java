/*
 * Handles a successful group-code query. An empty result means no mapping exists yet, so a
 * GroupMapping is built from the activity's intent extras and written to a new AllGroups document,
 * and the UI update is left to GroupMappingWriteListener. Otherwise the first document's id is
 * taken as the mapping id, and both codes are shown with copy buttons. That is the same end state
 * GroupMappingWriteListener reaches on success.
 */
package app.members;

import android.view.View;

import util.AppUtils;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.GroupMapping;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QuerySnapshot;

public final class GroupCodeQueryListener implements OnSuccessListener<QuerySnapshot> {

    public final TeacherSingleGroupSubAdmin activity;

    public GroupCodeQueryListener(TeacherSingleGroupSubAdmin activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(QuerySnapshot documentSnapshots) {
        // A failed query never reaches this listener, so zero documents here means the mapping is
        // absent, not that loading failed.
        if (documentSnapshots.getDocuments().size() == 0) {
            // The teacher id is the group's creator, not this sub-admin, and each code argument
            // gets its own extra.
            GroupMapping gm = new GroupMapping(activity.getIntent().getStringExtra("groupId"), activity.getGroupCreatedById(),
                    activity.getIntent().getStringExtra("groupCode"), activity.getIntent().getStringExtra("groupCodeRw"),
                    activity.getIntent().getStringExtra("groupCodePrefix"), activity.getIntent().getStringExtra("status"),
                    "", "");

            // document() with no argument makes a reference with a generated id, so the id is
            // known before the write and is passed on to become allGroupsId.
            DocumentReference gmDocumentReference = FirebaseFirestore.getInstance().collection("AllGroups").document();

            gmDocumentReference.set(gm).addOnCompleteListener(new GroupMappingWriteListener(activity, gmDocumentReference));
        } else {
            // If several documents match, only the first is used.
            activity.tempCode = documentSnapshots.getDocuments().get(0).getId();

            activity.codeLoader.setVisibility(View.GONE);
            activity.copyCodeButton.setVisibility(View.VISIBLE);
            activity.copyCodeButton.setImageResource(R.drawable.copy_icon_blue);
            activity.editCodeButton.setVisibility(View.GONE);

            activity.codeLoaderRw.setVisibility(View.GONE);
            activity.copyCodeRwButton.setVisibility(View.VISIBLE);
            activity.copyCodeRwButton.setImageResource(R.drawable.copy_icon_blue);
            activity.editCodeRwButton.setVisibility(View.GONE);

            // The labels come from the activity's groupCode and groupCodeRw fields, not from the
            // query result; for example, a groupCode of ABC gives "Read only access (ABC)".
            activity.codeReadOnlyView.setText(AppUtils.newBuilder("Read only access (").append(activity.groupCode).
                    append(")").toString());
            activity.codeReadWriteView.setText(AppUtils.newBuilder("Read & write (").append(activity.groupCodeRw).
                    append(")").toString());

            // Both actions become "copy" to match the copy icons set above.
            activity.readOnlyAction = "copy";
            activity.readWriteAction = "copy";

            // tempCode and allGroupsId end up holding the same document id.
            activity.allGroupsId = activity.tempCode;
        }
    }

}
