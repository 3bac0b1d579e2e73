/*
 * Accepts a join request from a dialog button on the member list. After the dialog closes, it
 * either asks for a connection or shows a loading dialog and commits one Firestore batch. The
 * batch updates the member's record of the group and the group's record of the member, and
 * RequestAcceptListener takes over when the batch completes.
 */
package app.group.callback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import util.AppUtils;

public final class MemberStatusListener implements DialogInterface.OnClickListener {
    public final MemberListAdapter adapter;
    /**
     * An index into the adapter's members list, which holds the filtered rows, taken when the
     * dialog was built.
     */
    public final int position;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (this.adapter.accessChecker.isConnected(this.adapter.context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.context, R.style.WrapContentDialog);
            View loadingView = ((LayoutInflater) this.adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_layout, null);
            builder.setView(loadingView);
            builder.setCancelable(false);
            loadingView.findViewById(R.id.tvm).setVisibility(View.INVISIBLE);
            AlertDialog dialog = builder.create();
            // Stored on the adapter so that RequestAcceptListener can dismiss it when the batch
            // finishes.
            this.adapter.loadingDialog = dialog;
            dialog.show();
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.adapter.context);
            // Any type other than "student" or "staff" is looked up under Teachers.
            String collection = this.adapter.members.get(this.position).getType().equals("student") ? "Students" : this.adapter.members.get(this.position).getType().equals("staff") ? "Staff" : "Teachers";
            // A request for read-only access becomes "inactive", which the list shows as "Muted";
            // every other status becomes "active".
            String newStatus = this.adapter.members.get(this.position).getStatus().equals("requestReadOnly") ? "inactive" : "active";
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            // A batch applies both updates together or not at all, so the two records cannot end
            // up with different statuses.
            WriteBatch batch = firestore.batch();
            batch.update(firestore.collection(collection).document(this.adapter.members.get(this.position).userID).collection("Groups").document(((TeacherSingleGroup) this.adapter.context).getGroupId()), "createdOrInvited", "accepted", "status", newStatus);
            batch.update(AppUtils.userCollection(defaultSharedPreferences, "userId", "", firestore.collection("Teachers"), "Groups").document(((TeacherSingleGroup) this.adapter.context).getGroupId()).collection("Members").document(this.adapter.members.get(this.position).userID), "status", newStatus);
            batch.commit().addOnCompleteListener(new RequestAcceptListener(this.adapter));
            return;
        }
        // With no connection, nothing is written and no loading dialog is shown.
        this.adapter.accessChecker.requestAccess(this.adapter.context, false);
    }

    public MemberStatusListener(MemberListAdapter memberListAdapter, int index) {
        this.adapter = memberListAdapter;
        this.position = index;
    }
}
