/*
 * Closes the accept dialog, checks the connection, then shows a non-cancelable loading dialog and
 * commits a batch with a single delete of the request's member document. The loading dialog is
 * stored on the adapter so that the completion listener, which gets the same adapter, can reach
 * it.
 */
package app.group.callback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import util.AppUtils;

/**
 * Dialog action that deletes the pending join request of the row at position from the group's
 * Members under the current user, the creator. RequestDeleteListener receives the result.
 */
public final class RequestDeleteClickListener implements DialogInterface.OnClickListener {

    public final MemberListAdapter adapter;
    public final int position;

    public RequestDeleteClickListener(MemberListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The choice dialog is closed before anything else, on both the online and the offline
        // path.
        dialog.dismiss();

        // When offline only a not-connected message is shown, and nothing is written.
        if (adapter.accessChecker.isConnected(adapter.context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.WrapContentDialog);
            View loadingView = ((LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.loading_layout, null);
            builder.setView(loadingView);
            builder.setCancelable(false);
            // Only the spinner shows; the message view is hidden but still takes up its space.
            loadingView.findViewById(R.id.tvm).setVisibility(View.INVISIBLE);
            adapter.loadingDialog = builder.create();
            adapter.loadingDialog.show();

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            WriteBatch batch = db.batch();
            // The member document is keyed by the row member's userID, under the group id taken
            // from the TeacherSingleGroup context, which the cast requires.
            batch.delete(AppUtils.userCollection(PreferenceManager.getDefaultSharedPreferences(adapter.context), "userId", "",
                    db.collection("Teachers"), "Groups").document(((TeacherSingleGroup) adapter.context).getGroupId())
                    .collection("Members").document(adapter.members.get(position).userID));
            batch.commit().addOnCompleteListener(new RequestDeleteListener(adapter));
        } else {
            // Passing false makes the offline alert closable only with its Ok button.
            adapter.accessChecker.requestAccess(adapter.context, false);
        }
    }
}
