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
        GroupListAdapter groupListAdapter = this.adapter;
        int i = this.position;
        if (groupListAdapter.groups.get(i).getCreatedOrInvited().equals("invitationPending")) {
            ((GroupListFragment) groupListAdapter.supportFragmentManager).onStart();
            // If this second check no longer matches, control falls through and the group opens.
            if (groupListAdapter.groups.get(i).getCreatedOrInvited().equals("invitationPending")) {
                new AlertDialog.Builder(groupListAdapter.context).setMessage("Request not accepted yet.").setCancelable(true).setPositiveButton("Ok", new DismissDialogListener()).setNeutralButton("Delete request", new GroupDeleteListener(groupListAdapter, i)).show();
                return;
            }
        } else if (groupListAdapter.groups.get(i).getStatus().equals("deactivated")) {
            ((GroupListFragment) groupListAdapter.supportFragmentManager).onStart();
            if (groupListAdapter.groups.get(i).getStatus().equals("deactivated")) {
                // The creator can still open a deactivated group; everyone else gets a notice that
                // cannot be cancelled.
                if (!groupListAdapter.groups.get(i).getCreatedById().equals(groupListAdapter.preferences.getString("userId", ""))) {
                    new AlertDialog.Builder(groupListAdapter.context).setMessage("This group has been deactivated.").setCancelable(false).setPositiveButton("Ok", null).show();
                    return;
                }
            }
        }
        groupListAdapter.openGroup(i);
    }

    public GroupItemClickListener(GroupListAdapter groupListAdapter, int i) {
        this.adapter = groupListAdapter;
        this.position = i;
    }
}
