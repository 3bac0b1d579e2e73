/*
 * Handles a tap on one row of the group list, reading the row's Group from the adapter at the
 * position fixed when the listener was built. The adapter's fragment must be a GroupListFragment
 * for the casts to succeed. Each dialog case checks its condition, calls the fragment's onStart,
 * then checks the same condition again. If the second check fails, control falls through to
 * openGroup.
 */
package app.groups;

import android.app.AlertDialog;
import android.view.View;

/**
 * Group row click: a pending invitation, or a deactivated group for a non-creator, shows a dialog
 * after the fragment's onStart reloads; every other case opens the group.
 */
public final class GroupItemClickListener implements View.OnClickListener {
    public final GroupListAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View view) {
        if (adapter.groups.get(position).getCreatedOrInvited().equals("invitationPending")) {
            ((GroupListFragment) adapter.fragment).onStart();
            if (adapter.groups.get(position).getCreatedOrInvited().equals("invitationPending")) {
                new AlertDialog.Builder(adapter.context).setMessage("Request not accepted yet.").setCancelable(true).setPositiveButton("Ok", new DismissDialogListener()).setNeutralButton("Delete request", new GroupDeleteListener(adapter, position)).show();
                return;
            }
        } else if (adapter.groups.get(position).getStatus().equals("deactivated")) {
            ((GroupListFragment) adapter.fragment).onStart();
            if (adapter.groups.get(position).getStatus().equals("deactivated")) {
                // A deactivated group still opens for its creator: the dialog shows only when
                // createdById differs from the stored userId, which reads as an empty string when
                // unset.
                if (!adapter.groups.get(position).getCreatedById().equals(adapter.preferences.getString("userId", ""))) {
                    new AlertDialog.Builder(adapter.context).setMessage("This group has been deactivated.").setCancelable(false).setPositiveButton("Ok", null).show();
                    return;
                }
            }
        }
        adapter.openGroup(position);
    }

    public GroupItemClickListener(GroupListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
