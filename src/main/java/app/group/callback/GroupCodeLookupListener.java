package app.group.callback;

import android.widget.TextView;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.GroupMapping;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.a_2;

import java.util.ArrayList;

import a5.f_2;
import util.AppUtils;
import v6.h;
import v6.t_2;

/**
 * Handles the AllGroups query for this group. With no match, it writes a new mapping document and
 * leaves the UI update to GroupMappingCreatedListener. With a match, it uses that document
 * directly.
 */
public final class GroupCodeLookupListener implements f_2 {
    public final TeacherSingleGroup group;

    @Override
    public final void c(Object obj) {
        t_2 querySnapshot = (t_2) obj;
        if (((ArrayList) querySnapshot.p()).size() == 0) {
            TeacherSingleGroup teacherSingleGroup = this.group;
            // groupId, the codes, prefix and status come from the launching intent; the stored
            // userId pref is included too.
            GroupMapping groupMapping = new GroupMapping(teacherSingleGroup.getIntent().getStringExtra("groupId"), teacherSingleGroup.prefs.getString("userId", ""), teacherSingleGroup.getIntent().getStringExtra("groupCode"), teacherSingleGroup.getIntent().getStringExtra("groupCode"), teacherSingleGroup.getIntent().getStringExtra("groupCodePrefix"), teacherSingleGroup.getIntent().getStringExtra("status"), "", "");
            // The reference is passed to GroupMappingCreatedListener, which takes groupDocumentId
            // from it.
            a_2 docRef = FirebaseFirestore.d().b("AllGroups").o();
            docRef.e(groupMapping).c(new GroupMappingCreatedListener(teacherSingleGroup, docRef));
            return;
        }
        // Only the first matching document is used; any others are ignored.
        this.group.foundDocumentId = ((h) ((ArrayList) querySnapshot.p()).get(0)).c();
        this.group.readOnlyProgress.setVisibility(8);
        this.group.readOnlyIcon.setVisibility(0);
        this.group.readOnlyIcon.setImageResource(R.drawable.copy_icon_blue);
        this.group.readWriteProgress.setVisibility(8);
        this.group.readWriteIcon.setVisibility(0);
        this.group.readWriteIcon.setImageResource(R.drawable.copy_icon_blue);
        // These UI steps match GroupMappingCreatedListener's success branch, so keep the two in
        // step.
        this.group.showCodeActions();
        TextView textView = this.group.readOnlyText;
        StringBuilder readOnlyLabel = AppUtils.newBuilder("Read only access (");
        readOnlyLabel.append(this.group.groupCode);
        readOnlyLabel.append(")");
        textView.setText(readOnlyLabel.toString());
        TextView textView2 = this.group.readWriteText;
        StringBuilder readWriteLabel = AppUtils.newBuilder("Read & write (");
        readWriteLabel.append(this.group.groupCodeRw);
        readWriteLabel.append(")");
        textView2.setText(readWriteLabel.toString());
        TeacherSingleGroup teacherSingleGroup2 = this.group;
        teacherSingleGroup2.readOnlyIconMode = "copy";
        teacherSingleGroup2.readWriteIconMode = "copy";
        // After a match, foundDocumentId and groupDocumentId hold the same id.
        teacherSingleGroup2.groupDocumentId = teacherSingleGroup2.foundDocumentId;
    }

    public GroupCodeLookupListener(TeacherSingleGroup teacherSingleGroup) {
        this.group = teacherSingleGroup;
    }
}
