package app.group.callback;

import android.view.View;
import android.widget.TextView;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.GroupMapping;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

import util.AppUtils;

/**
 * Handles the AllGroups query for this group. With no match, it writes a new mapping document and
 * leaves the UI update to GroupMappingCreatedListener. With a match, it uses that document
 * directly.
 */
public final class GroupCodeLookupListener implements OnSuccessListener<QuerySnapshot> {
    public final TeacherSingleGroup group;

    @Override
    public final void onSuccess(QuerySnapshot querySnapshot) {
        if (querySnapshot.getDocuments().size() == 0) {
            TeacherSingleGroup teacherSingleGroup = this.group;
            // groupId, the codes, prefix and status come from the launching intent; the stored
            // userId pref is included too.
            GroupMapping groupMapping = new GroupMapping(teacherSingleGroup.getIntent().getStringExtra("groupId"), teacherSingleGroup.prefs.getString("userId", ""), teacherSingleGroup.getIntent().getStringExtra("groupCode"), teacherSingleGroup.getIntent().getStringExtra("groupCodeRw"), teacherSingleGroup.getIntent().getStringExtra("groupCodePrefix"), teacherSingleGroup.getIntent().getStringExtra("status"), "", "");
            // The reference is passed to GroupMappingCreatedListener, which takes allGroupsDocId
            // from it.
            DocumentReference docRef = FirebaseFirestore.getInstance().collection("AllGroups").document();
            docRef.set(groupMapping).addOnCompleteListener(new GroupMappingCreatedListener(teacherSingleGroup, docRef));
            return;
        }
        // Only the first matching document is used; any others are ignored.
        this.group.codeDocId = querySnapshot.getDocuments().get(0).getId();
        this.group.readOnlyProgress.setVisibility(View.GONE);
        this.group.readOnlyIcon.setVisibility(View.VISIBLE);
        this.group.readOnlyIcon.setImageResource(R.drawable.copy_icon_blue);
        this.group.readWriteProgress.setVisibility(View.GONE);
        this.group.readWriteIcon.setVisibility(View.VISIBLE);
        this.group.readWriteIcon.setImageResource(R.drawable.copy_icon_blue);
        // These UI steps match GroupMappingCreatedListener's success branch, so keep the two in
        // step.
        this.group.showCodeActions();
        TextView textView = this.group.groupCodeText;
        StringBuilder readOnlyLabel = AppUtils.newBuilder("Read only access (");
        readOnlyLabel.append(this.group.groupCode);
        readOnlyLabel.append(")");
        textView.setText(readOnlyLabel.toString());
        TextView textView2 = this.group.groupCodeRwText;
        StringBuilder readWriteLabel = AppUtils.newBuilder("Read & write (");
        readWriteLabel.append(this.group.groupCodeRw);
        readWriteLabel.append(")");
        textView2.setText(readWriteLabel.toString());
        TeacherSingleGroup teacherSingleGroup2 = this.group;
        teacherSingleGroup2.readOnlyIconMode = "copy";
        teacherSingleGroup2.readWriteIconMode = "copy";
        // After a match, codeDocId and allGroupsDocId hold the same id.
        teacherSingleGroup2.allGroupsDocId = teacherSingleGroup2.codeDocId;
    }

    public GroupCodeLookupListener(TeacherSingleGroup teacherSingleGroup) {
        this.group = teacherSingleGroup;
    }
}
