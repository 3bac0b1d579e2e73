/*
 * Removes a pending join request when the neutral button of the request dialog is pressed. After a
 * connectivity check it shows a non-cancelable loading dialog stored on the adapter. It then
 * deletes the member's document from the group creator's Groups/{groupId}/Members path in a batch
 * holding that one delete, and passes completion to DeleteRequestListener. The adapter's context
 * must be a TeacherSingleGroupSubAdmin, which supplies the creator id and the group id.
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

public final class DeleteRequestClickListener implements DialogInterface.OnClickListener {

    public final MemberListAdapter adapter;
    /**
     * Index into adapter.members, read only when the click happens.
     */
    public final int position;

    public DeleteRequestClickListener(MemberListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //Delete the request
        dialog.dismiss();

        // When offline nothing is deleted, and access is requested through the adapter's checker
        // instead.
        if (adapter.accessChecker.isConnected(adapter.context)) {
            // Show a loading dialog while the request is deleted
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.WrapContentDialog);
            View loadingView = ((LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.loading_layout, null);
            builder.setView(loadingView);
            builder.setCancelable(false);
            // Hides the view with id tvm, as the accept listener does.
            loadingView.findViewById(R.id.tvm).setVisibility(View.INVISIBLE);
            adapter.dialog = builder.create();
            adapter.dialog.show();

            PreferenceManager.getDefaultSharedPreferences(adapter.context);
            final FirebaseFirestore db = FirebaseFirestore.getInstance();

            //Delete the user from this group
            WriteBatch batch = db.batch();

            //Delete the user from this group under teacher who created the group
            batch.delete(db.collection("Teachers").
                    document(((TeacherSingleGroupSubAdmin) adapter.context).getGroupCreatedById()).collection("Groups").
                    document(((TeacherSingleGroupSubAdmin) adapter.context).getGroupId()).collection("Members").
                    document(adapter.members.get(position).userID));

            // Completion, successful or not, is handed to DeleteRequestListener together with the
            // adapter.
            batch.commit().addOnCompleteListener(new DeleteRequestListener(adapter));
        } else {
            adapter.accessChecker.requestAccess(adapter.context, false);
        }
    }
}
