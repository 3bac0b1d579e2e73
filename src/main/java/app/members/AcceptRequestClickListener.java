/*
 * Accepts a pending join request from the group's sub-admin screen. After a connectivity check it
 * shows a non-cancelable loading dialog, stored on the adapter, and writes two Firestore updates
 * in one batch. The first goes to the member's own entry for this group, under the collection
 * chosen by member type, and sets createdOrInvited and status. The second sets the same status on
 * the member's entry in the group creator's Members collection. Completion goes to
 * AcceptRequestListener, and the adapter's context must be a TeacherSingleGroupSubAdmin.
 */
package app.members;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;
import com.google.firebase.firestore.FirebaseFirestore;

import com.google.firebase.firestore.WriteBatch;

public final class AcceptRequestClickListener implements DialogInterface.OnClickListener {

    /**
     * Shared with the other row listeners; its members list is read by position, and its dialog
     * field receives the loading dialog.
     */
    public final MemberListAdapter adapter;
    /**
     * Index into adapter.members, read when the button is clicked rather than when the listener is
     * built.
     */
    public final int position;

    public AcceptRequestClickListener(MemberListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Accept the request
        dialog.dismiss();

        // When offline nothing is written, and the adapter's access checker is asked to request
        // access instead.
        if (adapter.accessChecker.isConnected(adapter.context)) {
            // Show a loading dialog while the request is accepted
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.WrapContentDialog);
            View loadingView = ((LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.loading_layout, null);
            builder.setView(loadingView);
            builder.setCancelable(false);
            // Hides the view with id tvm in the loading layout, leaving only the rest of the
            // loader visible.
            loadingView.findViewById(R.id.tvm).setVisibility(View.INVISIBLE);
            adapter.dialog = builder.create();
            adapter.dialog.show();

            PreferenceManager.getDefaultSharedPreferences(adapter.context);
            String collectionName;
            String status;

            // Any type other than "student" or "staff" falls through to the Teachers collection.
            if (adapter.members.get(position).getType().equals("student")) {
                collectionName = "Students";
            } else if (adapter.members.get(position).getType().equals("staff")) {
                collectionName = "Staff";
            } else {
                collectionName = "Teachers";
            }

            // A read-only request is accepted as "inactive", and any other status, such as
            // "requestReadWrite", as "active"; both documents get this same value.
            if (adapter.members.get(position).getStatus().equals("requestReadOnly")) {
                status = "inactive";
            } else {
                status = "active";
            }

            FirebaseFirestore db = FirebaseFirestore.getInstance();

            // Batching commits both updates together, so if either fails neither is applied.
            WriteBatch batch = db.batch();

            batch.update(db.collection(collectionName).
                    document(adapter.members.get(position).userID).collection("Groups").
                    document(((TeacherSingleGroupSubAdmin) adapter.context).getGroupId()), "createdOrInvited", "accepted",
                    "status", status);

            batch.update(db.collection("Teachers").
                    document(((TeacherSingleGroupSubAdmin) adapter.context).getGroupCreatedById()).collection("Groups").
                    document(((TeacherSingleGroupSubAdmin) adapter.context).getGroupId()).collection("Members").
                    document(adapter.members.get(position).userID), "status", status);

            // Success and failure alike go to AcceptRequestListener, which is given the adapter.
            batch.commit().addOnCompleteListener(new AcceptRequestListener(adapter));
        } else {
            adapter.accessChecker.requestAccess(adapter.context, false);
        }
    }
}
