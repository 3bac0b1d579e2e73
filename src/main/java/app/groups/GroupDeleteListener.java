package app.groups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlatia.fgsonlinec.R;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import util.AppUtils;

/**
 * Confirms leaving a group. It removes the group from the current user's Groups and the user from
 * the creator's Members list for that group.
 */
public final class GroupDeleteListener implements DialogInterface.OnClickListener {
  public final GroupListAdapter adapter;
  public final int position;

  public GroupDeleteListener(final GroupListAdapter adapter, final int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final void onClick(DialogInterface dialog, int ignored_which) {
    dialog.dismiss();

    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.WrapContentDialog);
    LayoutInflater inflater = (LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.loading_layout, null);
    builder.setView(view);
    // Non-cancelable, so the spinner stays until GroupLeaveCompleteListener dismisses it on
    // either outcome.
    builder.setCancelable(false);

    TextView downloadText = view.findViewById(R.id.tvm);
    // INVISIBLE hides the progress text but keeps its space.
    downloadText.setVisibility(View.INVISIBLE);

    adapter.loadingDialog = builder.create();
    adapter.loadingDialog.show();

    // Remove the group from the user's list and the user from the group's members
    FirebaseFirestore database = FirebaseFirestore.getInstance();
    WriteBatch groupDeleteRequest = database.batch();
    CollectionReference teachersCollection = database.collection("Teachers");
    // Both removals use `position` as it was when the dialog was built, and both are sent by the
    // single commit.
    groupDeleteRequest.delete(AppUtils.userCollection(adapter.preferences, "userId", "", teachersCollection, "Groups")
        .document(adapter.groups.get(position).userID));
    groupDeleteRequest.delete(database.collection("Teachers").document(adapter.groups.get(position).getCreatedById()).collection("Groups")
        .document(adapter.groups.get(position).userID).collection("Members").document(adapter.preferences.getString("userId", "")));
    groupDeleteRequest.commit().addOnCompleteListener(new GroupLeaveCompleteListener(adapter));
  }
}
