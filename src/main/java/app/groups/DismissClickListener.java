/*
 * Click handler that closes the join dialog held by the GroupsCreated screen it was built with,
 * and does nothing else.
 */
package app.groups;

import android.view.View;

import com.renlatia.fgsonlinec.teacher.GroupsCreated;

public final class DismissClickListener implements View.OnClickListener {
    public final GroupsCreated groupsCreated;

    public DismissClickListener(GroupsCreated groupsCreated) {
        this.groupsCreated = groupsCreated;
    }

    @Override
    public final void onClick(View view) {
        this.groupsCreated.joinDialog.dismiss();
    }
}
