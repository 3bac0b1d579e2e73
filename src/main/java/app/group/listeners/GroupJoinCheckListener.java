/*
 * Finishes a join after the user confirmed a found group. It reads the user's own Groups entry for
 * activity.groupId, then writes the group to the user and the user to the teacher's member list.
 * If the entry already exists, the user is told the group is already joined. Otherwise, a state
 * and a key are chosen from extra1 and the code's first character. A Group and a Member are built,
 * and both writes go into one batch. GroupJoinCompleteListener handles the commit's outcome. Any
 * failed read shows "Please try again".
 */
package app.group.listeners;

import android.view.View;

import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.model.Member;
import com.renlatia.fgsonlinec.student.HomeStudent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import util.AppUtils;

public final class GroupJoinCheckListener implements OnCompleteListener<DocumentSnapshot> {
    public final HomeStudent activity;
    public final String groupCode;

    @Override
    public final void onComplete(Task<DocumentSnapshot> result) {
        // A failed read goes to the else branch. JoinGroupFailureListener is also attached to the
        // same task and shows the same message.
        if (result.isSuccessful()) {
            DocumentSnapshot snapshot = result.getResult();
            // An existing document under the user's Groups for this groupId means the user has
            // already joined.
            if (snapshot.exists()) {
                activity.hideLoading();
                activity.errorText.setVisibility(View.VISIBLE);
                activity.errorText.setText("Group already joined");
            } else {
                // extra1 "yes" gives key "accepted", anything else gives "invitationPending". A
                // code starting with "2" picks the read-only variant. For example, extra1 "yes"
                // with code "2AB3C4D" gives "inactive" and "accepted". extra1 "no" with "5AB3C4D"
                // gives "requestReadWrite" and "invitationPending".
                boolean isYes = activity.extra1.equals("yes");
                boolean startsWith = groupCode.startsWith("2");
                String state;
                String key;
                if (isYes) {
                    if (startsWith) {
                        state = "inactive";
                    } else {
                        state = "active";
                    }
                    key = "accepted";
                } else {
                    if (startsWith) {
                        state = "requestReadOnly";
                    } else {
                        state = "requestReadWrite";
                    }
                    key = "invitationPending";
                }
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                WriteBatch batch = db.batch();
                // The user's copy of the group holds the details the activity stored, plus the
                // chosen key and state. The empty strings fill unused slots.
                Group group = new Group(
                        activity.groupName,
                        activity.groupDescription,
                        activity.createdByEmail,
                        activity.createdById,
                        activity.groupCode,
                        activity.groupCodeRw,
                        activity.groupCodePrefix,
                        key,
                        state,
                        "",
                        "",
                        activity.tag3,
                        "",
                        "",
                        ""
                );
                // Profile fields come from prefs, and a missing key becomes "". The member gets
                // the same state as the group copy, so both sides agree.
                Member member = new Member(
                        activity.prefs.getString("userName", ""),
                        activity.prefs.getString("emailSaved", ""),
                        activity.prefs.getString("mobileNo", ""),
                        "",
                        activity.prefs.getString("member", ""),
                        activity.prefs.getString("schoolId", ""),
                        state,
                        "",
                        "",
                        "",
                        ""
                );
                // The "member" pref picks the collection: "student" uses Students, and any other
                // value, including a missing one, uses Staff.
                CollectionReference students = db.collection(activity.prefs.getString("member", "").equals("student") ? "Students" : "Staff");
                DocumentReference studentWriter = AppUtils.userCollection(activity.prefs, "userId", "", students, "Groups")
                        .document(activity.groupId);
                // Path is Teachers/teacherId/Groups/groupId/Members/userId, which puts the user in
                // the teacher's member list for this group.
                DocumentReference teacherWriter = db.collection("Teachers").document(activity.teacherId).collection("Groups").document(activity.groupId).collection("Members")
                        .document(activity.prefs.getString("userId", ""));
                // Both sets are in one batch, so either the user's group entry and the teacher's
                // member entry are both written or neither is.
                batch.set(studentWriter, group);
                batch.set(teacherWriter, member);
                Task<Void> commit = batch.commit();
                GroupJoinCompleteListener completeListener = new GroupJoinCompleteListener(activity);
                commit.addOnCompleteListener(completeListener);
            }
        } else {
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Please try again");
        }
    }

    public GroupJoinCheckListener(HomeStudent activity, String groupCode) {
        this.activity = activity;
        this.groupCode = groupCode;
    }
}
