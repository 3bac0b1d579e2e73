/*
 * Handles the query for the group's entry in the AllGroups collection. With no match it writes a
 * new entry built from the activity's intent extras and the saved userId, and
 * GroupMappingCreatedListener finishes the screen update once that write completes; with a match
 * it updates the screen at once. A match, or a successful write, leaves both code rows showing
 * copy icons and labels, with both icon modes set to "copy".
 */
package app.group.callback;

import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.GroupMapping;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

import util.AppUtils;

public final class GroupCodeLookupListener implements OnSuccessListener<QuerySnapshot> {
    public final TeacherSingleGroup group;

    @Override
    public final void onSuccess(QuerySnapshot querySnapshot) {
        // An empty result means the group has no AllGroups entry yet, so one is created here; the
        // early return keeps the spinners running until GroupMappingCreatedListener reacts to the
        // write.
        if (querySnapshot.getDocuments().size() == 0) {
            GroupMapping groupMapping = new GroupMapping(this.group.getIntent().getStringExtra("groupId"), this.group.prefs.getString("userId", ""), this.group.getIntent().getStringExtra("groupCode"), this.group.getIntent().getStringExtra("groupCodeRw"), this.group.getIntent().getStringExtra("groupCodePrefix"), this.group.getIntent().getStringExtra("status"), "", "");
            // The reference is passed to GroupMappingCreatedListener, which takes allGroupsDocId
            // from it.
            DocumentReference docRef = FirebaseFirestore.getInstance().collection("AllGroups").document();
            docRef.set(groupMapping).addOnCompleteListener(new GroupMappingCreatedListener(this.group, docRef));
            return;
        }
        // Only the first matching document is used; any further matches are ignored.
        this.group.codeDocId = querySnapshot.getDocuments().get(0).getId();
        this.group.readOnlyProgress.setVisibility(View.GONE);
        this.group.readOnlyIcon.setVisibility(View.VISIBLE);
        this.group.readOnlyIcon.setImageResource(R.drawable.copy_icon_blue);
        this.group.readWriteProgress.setVisibility(View.GONE);
        this.group.readWriteIcon.setVisibility(View.VISIBLE);
        this.group.readWriteIcon.setImageResource(R.drawable.copy_icon_blue);
        this.group.showCodeActions();
        // The labels read groupCode and groupCodeRw from the activity, not from the matched
        // document. Example: groupCode "ABC" gives "Read only access (ABC)".
        StringBuilder readOnlyLabel = AppUtils.newBuilder("Read only access (");
        readOnlyLabel.append(this.group.groupCode);
        readOnlyLabel.append(")");
        this.group.groupCodeText.setText(readOnlyLabel.toString());
        StringBuilder readWriteLabel = AppUtils.newBuilder("Read & write (");
        readWriteLabel.append(this.group.groupCodeRw);
        readWriteLabel.append(")");
        this.group.groupCodeRwText.setText(readWriteLabel.toString());
        this.group.readOnlyIconMode = "copy";
        this.group.readWriteIconMode = "copy";
        // After a match, codeDocId and allGroupsDocId hold the same id.
        this.group.allGroupsDocId = this.group.codeDocId;
    }

    public GroupCodeLookupListener(TeacherSingleGroup teacherSingleGroup) {
        this.group = teacherSingleGroup;
    }
}
