/*
 * Shows a non-cancelable loading dialog, then deletes both sides of the request in one batch: the
 * group entry under the requesting user and that user's entry in the creator's Members. The dialog
 * is kept on adapter.dialog and dismissed on completion, and only a failure shows a message.
 */
package app.group.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Group;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import util.AppUtils;

/**
 * "Delete request" on a pending join request: removes the group from the user's Groups and the
 * user from the creator's Members list for that group. The removal reaches GroupsFragment's
 * listener, which reloads the list.
 */
public final class DeleteRequestListener implements DialogInterface.OnClickListener {
    public final GroupsAdapter adapter;
    public final int position;

    public DeleteRequestListener(GroupsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.WrapContentDialog);
        LayoutInflater inflater = (LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading_layout, null);
        builder.setView(view);
        builder.setCancelable(false);
        TextView loadMsg = view.findViewById(R.id.tvm);
        // The loading text is hidden, leaving only the spinner.
        loadMsg.setVisibility(View.INVISIBLE);
        adapter.dialog = builder.create();
        adapter.dialog.show();

        Group group = adapter.groups.get(position);
        String userId = adapter.prefs.getString("userId", "");
        // A saved "member" of "student" selects Students; any other value, or a missing one,
        // selects Staff.
        String userType = adapter.prefs.getString("member", "").equals("student") ? "Students" : "Staff";
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        WriteBatch batch = db.batch();
        // group.userID holds the group's document id here, and it is the same key in both paths.
        batch.delete(db.collection(userType).document(userId).collection("Groups").document(group.userID));
        batch.delete(db.collection("Teachers").document(group.getCreatedById()).collection("Groups")
                .document(group.userID).collection("Members").document(userId));
        // Both deletes commit together, so a failure leaves the request fully in place.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Dismissed before the result is checked, so the loading dialog closes on both
                // outcomes.
                adapter.dialog.dismiss();
                if (!task.isSuccessful()) {
                    AppUtils.showAlert(new AlertDialog.Builder(adapter.context), "Please try again.", true,
                            "Ok", null);
                }
            }
        });
    }
}
