/*
 * Fills activity.members from the read result, then picks the field from the launching intent and
 * commits the batch. A failed read stops before any write, and a failed commit leaves the screen
 * open; both show the activity's retry dialog. On success the new value goes back on the intent
 * and the screen closes.
 */
package app.group.callback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import com.renlatia.fgsonlinec.model.Member;
import com.renlatia.fgsonlinec.teacher.single_group.ChangeGroupDetails;

import util.AppUtils;

/**
 * Completion callback of the one read of the group's members, then commits one batch writing the
 * new name or description on the creator's entry and on each member's entry of the group.
 */
public final class GroupMembersListener implements OnCompleteListener<QuerySnapshot> {
    /**
     * Supplies the intent, inputs, preferences, Firestore instance and member list used here; the
     * member list lives on the activity and is only appended to here.
     */
    public final ChangeGroupDetails activity;

    public GroupMembersListener(ChangeGroupDetails activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<QuerySnapshot> task) {
        if (!task.isSuccessful()) {
            activity.showRetryDialog();
            return;
        }
        // Each member keeps its document id as userID through withID, and that id later finds the
        // member's own copy of the group.
        for (QueryDocumentSnapshot document : task.getResult()) {
            String key = document.getId();
            Member model = document.toObject(Member.class).withID(key);
            activity.members.add(model);
        }

        // "changeWhat" picks the field, the input it is read from and the extra it goes back in.
        final String field;
        final String extra;
        final String value;
        // Any value other than "name" selects the description, and the extra must be present
        // because equals is called on it.
        if (activity.getIntent().getStringExtra("changeWhat").equals("name")) {
            field = "name";
            extra = "groupName";
            value = AppUtils.textOf(activity.nameInput);
        } else {
            field = "description";
            extra = "groupDescription";
            value = AppUtils.textOf(activity.descriptionInput);
        }
        // The same group id keys the group document in the creator's Groups and in every member's
        // Groups.
        String groupId = activity.getIntent().getStringExtra("groupId");

        WriteBatch batch = activity.firestore.batch();

        // the entry of the user that created this group
        batch.update(AppUtils.userCollection(activity.prefs, "userId", "",
                activity.firestore.collection("Teachers"), "Groups").document(groupId), field, value);

        for (int i = 0; i < activity.members.size(); i++) {
            Member member = (Member) activity.members.get(i);
            CollectionReference memberRef;

            // The collection is picked as in MembersLoadedListener; any other type is skipped.
            if (member.getType().toLowerCase().contains("student")) {
                memberRef = activity.firestore.collection("Students");
            } else if (member.getType().toLowerCase().contains("teacher")) {
                memberRef = activity.firestore.collection("Teachers");
            } else if (member.getType().toLowerCase().contains("staff")) {
                memberRef = activity.firestore.collection("Staff");
            } else {
                continue;
            }

            // These are updates, not sets, so the whole batch fails if any of these group
            // documents does not exist.
            batch.update(memberRef.document(member.userID).collection("Groups").document(groupId), field, value);
        }

        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> commit) {
                if (commit.isSuccessful()) {
                    // TeacherSingleGroup is opened with the new value in place of the old one.
                    activity.getIntent().putExtra(extra, value);
                    activity.onBackPressed();
                } else {
                    activity.showRetryDialog();
                }
            }
        });
    }
}
