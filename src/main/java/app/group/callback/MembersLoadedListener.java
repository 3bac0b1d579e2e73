package app.group.callback;

import android.app.AlertDialog;

import com.renlatia.fgsonlinec.model.Member;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;

import java.util.List;

import util.AppUtils;

/**
 * Snapshot callback that collects the group's members, then commits one batch covering the
 * creator's entry, each member's entry and the AllGroups document.
 */
public final class MembersLoadedListener implements v6.i_2 {
    public final TeacherSingleGroup group;

    public MembersLoadedListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void h(Object snapshot, com.google.firebase.firestore.b_2 e) {
        v6.t_2 querySnapshot = (v6.t_2) snapshot;
        // An error only shows the dialog; the snapshot is still checked below, so a non-null
        // snapshot goes on to the batch.
        if (e != null) {
            // Error
            group.progressDialog.dismiss();
            AlertDialog dialog = new AlertDialog.Builder(group)
                    .setMessage("Please try again.")
                    .setPositiveButton("Ok", null)
                    .create();
            dialog.show();
        }
        if (querySnapshot != null) {
            for (v6.d documentChange : (List<v6.d>) querySnapshot.h(1)) {
                // Matching changes are appended to group.members, which is never cleared here, so
                // repeated snapshots add to the same list.
                if (documentChange.a == 1) {
                    String key = documentChange.b.c();
                    Member model = (Member) documentChange.b.f(
                            Member.class).withID(key);
                    group.members.add(model);
                }
            }

            TeacherSingleGroup activity = group;

            v6.a0_2 batch = activity.firestore.a();

            v6.c_2 instituteRef = activity.firestore.b(
                    "Teachers");

            // remove this group from the 'Groups' list of user
            // that created this group
            batch.e(AppUtils.userGroupRef(
                    activity.currentUserId, "userId", "",
                    instituteRef, "Groups")
                    .p(activity.getIntent().getStringExtra(
                            "groupId")));

            for (int i = 0; i < activity.members.size(); i++) {

                v6.c_2 memberRef;

                // The collection is picked by substring of the lowercased type, checked in order
                // student, teacher, staff; "Staff Teacher" goes to Teachers. Any other type is
                // skipped.
                if (((Member) activity.members.get(i)).getType().toLowerCase().contains("student")) {
                    memberRef = activity.firestore.b(
                            "Students");
                } else if (((Member) activity.members.get(i)).getType().toLowerCase().contains("teacher")) {
                    memberRef = activity.firestore.b(
                            "Teachers");
                } else if (((Member) activity.members.get(i)).getType().toLowerCase().contains("staff")) {
                    memberRef = activity.firestore.b(
                            "Staff");
                } else {
                    continue;
                }

                // remove this group from the 'Groups' list
                // of all members of this group
                batch.e(memberRef.p(
                        ((Member) activity.members.get(i)).userID)
                        .a("Groups")
                        .p(activity.getIntent().getStringExtra(
                                "groupId")));
            }

            v6.c_2 collectionRef = activity.firestore.b(
                    "AllGroups");

            // groupDocId keys the AllGroups document, while the per-user entries use the groupId
            // intent extra.
            batch.e(collectionRef.
                    p(activity.groupDocId));

            // commit the batch
            batch.c().c(new GroupSavedListener(activity));
        }
    }
}
