package app.group.callback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import util.AppUtils;

/**
 * Click handler for a member dialog button. It accepts the join request of the member at position
 * in members, the filtered list, not allMembers.
 */
public final class MemberStatusListener implements DialogInterface.OnClickListener {
    public final MemberListAdapter adapter;
    public final int position;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        MemberListAdapter memberListAdapter = this.adapter;
        // Without access no write is made, and the no-access message is shown instead.
        if (memberListAdapter.dialogHelper.isConnected(memberListAdapter.context)) {
            MemberListAdapter memberListAdapter2 = this.adapter;
            int index = this.position;
            AlertDialog.Builder builder = new AlertDialog.Builder(memberListAdapter2.context, R.style.WrapContentDialog);
            View inflate = ((LayoutInflater) memberListAdapter2.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_layout, null);
            builder.setView(inflate);
            // The loading dialog can't be cancelled by the user. RequestAcceptListener dismisses
            // it on either outcome.
            builder.setCancelable(false);
            ((TextView) inflate.findViewById(R.id.tvm)).setVisibility(View.INVISIBLE);
            AlertDialog dialog = builder.create();
            memberListAdapter2.loadingDialog = dialog;
            dialog.show();
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(memberListAdapter2.context);
            // The member type picks the collection: "student" goes to Students, "staff" to Staff,
            // and any other type to Teachers.
            String str = memberListAdapter2.members.get(index).getType().equals("student") ? "Students" : memberListAdapter2.members.get(index).getType().equals("staff") ? "Staff" : "Teachers";
            // A "requestReadOnly" request is accepted as "inactive". Every other status becomes
            // "active".
            String str2 = memberListAdapter2.members.get(index).getStatus().equals("requestReadOnly") ? "inactive" : "active";
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            WriteBatch batch = firestore.batch();
            // The adapter context must be a TeacherSingleGroup, or this cast throws.
            batch.update(firestore.collection(str).document(memberListAdapter2.members.get(index).userID).collection("Groups").document(((TeacherSingleGroup) memberListAdapter2.context).getGroupId()), "createdOrInvited", "accepted", "status", str2);
            // The same status is written to this teacher's Groups/<groupId>/Members/<userID> entry
            // in the same batch, so both sides carry one value.
            batch.update(AppUtils.userCollection(defaultSharedPreferences, "userId", "", firestore.collection("Teachers"), "Groups").document(((TeacherSingleGroup) memberListAdapter2.context).getGroupId()).collection("Members").document(memberListAdapter2.members.get(index).userID), "status", str2);
            batch.commit().addOnCompleteListener(new RequestAcceptListener(memberListAdapter2));
            return;
        }
        MemberListAdapter memberListAdapter3 = this.adapter;
        memberListAdapter3.dialogHelper.requestAccess(memberListAdapter3.context, false);
    }

    public MemberStatusListener(MemberListAdapter memberListAdapter, int index) {
        this.adapter = memberListAdapter;
        this.position = index;
    }
}
