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
 * Regenerates the read-only code for each AllGroups document the query returned. It writes the
 * code there and to the teacher's own group entry.
 */
public final class ReadOnlyCodeListener implements d<t_2> {
    public final TeacherSingleGroup group;

    @Override
    public final void a(i_2<t_2> task) {
        if (task.q()) {
            // With no documents the loop writes nothing. progressDialog is then dismissed only by
            // ReadOnlyCodeSavedListener or by the failure branch below.
            Iterator<s_2> iterator = task.m().iterator();
            while (iterator.hasNext()) {
                h next = (h) iterator.next();
                TeacherSingleGroup teacherSingleGroup = this.group;
                String documentId = next.c();
                Random random = new SecureRandom();
                // five random digits, 10000..99999
                String randomDigits = String.valueOf(random.nextInt(90000) + 10000);
                FirebaseFirestore firestore = FirebaseFirestore.d();
                a0_2 batch = firestore.a();
                // newGroupCode is stored before the write. groupCode changes only after
                // ReadOnlyCodeSavedListener sees the write succeed.
                teacherSingleGroup.newGroupCode = GroupCodeGenerator.build(AppUtils.newBuilder("2"), teacherSingleGroup.groupInfo.codePrefix, randomDigits);
                batch.i(firestore.b("AllGroups").p(documentId), "groupCode", this.group.newGroupCode);
                c_2 teachers = firestore.b("Teachers");
                TeacherSingleGroup teacherSingleGroup3 = this.group;
                // The teacher's entry is keyed by the intent's groupId, not by the AllGroups
                // document id.
                batch.i(AppUtils.userCollection(teacherSingleGroup3.prefs, "userId", "", teachers, "Groups").p(this.group.getIntent().getStringExtra("groupId")), "groupCode", this.group.newGroupCode);
                batch.c().c(new ReadOnlyCodeSavedListener(this.group));
            }
            return;
        }
        this.group.progressDialog.dismiss();
        AppUtils.showAlert(new AlertDialog.Builder(this.group), "Please try again.", false, "Ok", null);
    }

    public ReadOnlyCodeListener(TeacherSingleGroup teacherSingleGroup) {
        this.group = teacherSingleGroup;
    }
}
