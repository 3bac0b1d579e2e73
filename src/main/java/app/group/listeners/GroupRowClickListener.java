/*
 * Click handler for one row of the groups list. A pending invitation gets a cancelable alert with
 * Ok or Delete request, and a deactivated group gets an alert closed only by Ok. Any other row
 * opens through the adapter. Before either alert it calls the host fragment's onStart(), which
 * reloads the groups, then checks the same position again.
 */
package app.group.listeners;

import android.app.AlertDialog;
import android.view.View;

public final class GroupRowClickListener implements View.OnClickListener
{

    public final int position;

    public final GroupsAdapter adapter;

    @Override
    public final void onClick(View v)
    {
        // Pending is tested before status, so a row that is both pending and deactivated gets the
        // pending alert.
        if (adapter.groups.get(position).getCreatedOrInvited().equals("invitationPending"))
        {
            // The cast requires the adapter's fragment to be a GroupsFragment.
            GroupsFragment groupsFragment = (GroupsFragment) adapter.fragment;
            groupsFragment.onStart();
            if (adapter.groups.get(position).getCreatedOrInvited().equals("invitationPending"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
                builder.setMessage("Request not accepted yet.")
                        .setCancelable(true)
                        .setPositiveButton("Ok", new RequestPendingOkListener())
                        .setNeutralButton("Delete request", new DeleteRequestListener(adapter, position));
                builder.show();
            }
            else adapter.openGroup(position);

        }
        else if (adapter.groups.get(position).getStatus().equals("deactivated"))
        {
            GroupsFragment groupsFragment = (GroupsFragment) adapter.fragment;
            groupsFragment.onStart();
            if (adapter.groups.get(position).getStatus().equals("deactivated"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
                builder.setMessage("This group has been deactivated.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", null);
                builder.show();
            }
            else adapter.openGroup(position);
        }
        else adapter.openGroup(position);

    }

    public GroupRowClickListener(GroupsAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }
}
