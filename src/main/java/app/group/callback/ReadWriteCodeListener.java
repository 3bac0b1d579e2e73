package app.group.callback;

import android.app.AlertDialog;

import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.google.firebase.firestore.FirebaseFirestore;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Random;

import a5.d;
import a5.i_2;
import codes.GroupCodeGenerator;
import util.AppUtils;
import v6.a0_2;
import v6.c_2;
import v6.h;
import v6.s_2;
import v6.t_2;

/**
 * Works like ReadOnlyCodeListener, but writes field groupCodeRw and hands completion to
 * GroupEditListener.
 */
public final class ReadWriteCodeListener implements d<t_2> {
    public final TeacherSingleGroup group;

    @Override
    public final void a(i_2<t_2> task) {
        if (task.q()) {
            // Each returned document gets its own random digits. newGroupCodeRw ends holding the
            // last one built.
            Iterator<s_2> iterator = task.m().iterator();
            while (iterator.hasNext()) {
                h next = (h) iterator.next();
                TeacherSingleGroup teacherSingleGroup = this.group;
                String documentId = next.c();
                Random random = new SecureRandom();
                // read & write code: "8" followed by a code of the read-only layout with its own five random digits, 10000..99999
                String randomDigits = String.valueOf(random.nextInt(90000) + 10000);
                String sb = GroupCodeGenerator.build(AppUtils.newBuilder("82"), teacherSingleGroup.groupInfo.codePrefix, randomDigits);
                FirebaseFirestore firestore = FirebaseFirestore.d();
                a0_2 batch = firestore.a();
                // Only newGroupCodeRw is set here; groupCodeRw itself is left unchanged.
                this.group.newGroupCodeRw = sb;
                batch.i(firestore.b("AllGroups").p(documentId), "groupCodeRw", this.group.newGroupCodeRw);
                c_2 teachers = firestore.b("Teachers");
                TeacherSingleGroup teacherSingleGroup2 = this.group;
                // The teacher's entry is keyed by the intent's groupId, not by the AllGroups
                // document id.
                batch.i(AppUtils.userCollection(teacherSingleGroup2.prefs, "userId", "", teachers, "Groups").p(this.group.getIntent().getStringExtra("groupId")), "groupCodeRw", this.group.newGroupCodeRw);
                batch.c().c(new GroupEditListener(this.group));
            }
            return;
        }
        this.group.progressDialog.dismiss();
        AppUtils.showAlert(new AlertDialog.Builder(this.group), "Please try again.", false, "Ok", null);
    }

    public ReadWriteCodeListener(TeacherSingleGroup teacherSingleGroup) {
        this.group = teacherSingleGroup;
    }
}
