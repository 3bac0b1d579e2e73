/*
 * Handles the result of leaving a group from the group list adapter, which must hold the loading
 * dialog shown before the request.
 */
package app.groups;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

import util.AppUtils;

/**
 * Completion of the leave-group request. loadingDialog is dismissed on both paths; success reopens
 * the group list and failure shows a retry message.
 */
public final class GroupLeaveCompleteListener implements OnCompleteListener<Void> {
  public final GroupListAdapter adapter;

public GroupLeaveCompleteListener(final GroupListAdapter adapter) {
    this.adapter = adapter;
}

  @Override
  public final void onComplete(final Task<Void> task) {
    if (task.isSuccessful()) {
      adapter.loadingDialog.dismiss();
      Intent i = new Intent(adapter.context, GroupsCreated.class);
      // The list screen is started with no flags and the current screen is not finished, so both
      // stay on the back stack.
      adapter.context.startActivity(i);

    } else {
      adapter.loadingDialog.dismiss();
      // This alert can be cancelled, and the user stays on the current screen to try again.
      AppUtils.showAlert(new AlertDialog.Builder(adapter.context), "Please try again.", true,
          "Ok", null);
    }
  }
}
