package app.groups;

import android.content.Intent;
import android.view.View;

import com.renlatia.fgsonlinec.teacher.GroupsCreated;

/**
 * Finishes a join: on success it closes the dialog and opens a fresh GroupsCreated screen;
 * otherwise it shows an error.
 */
public final class GroupsCreatedCompleteListener implements a5.d<Void>
{
    public final GroupsCreated activity;
    
    
    public GroupsCreatedCompleteListener(GroupsCreated activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void a(a5.i_2<Void> task)
    {
        if (task.q())
        {
            GroupsCreated activity = this.activity;
            activity.hideLoading();
            activity.joinDialog.dismiss();
            // Starting a new GroupsCreated instance shows the list after the join.
            Intent intent = new Intent(activity, GroupsCreated.class);
            activity.startActivity(intent);
        }
        else
        {
            GroupsCreated activity = this.activity;
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            // This message ends with a period, unlike the other retry messages.
            activity.errorText.setText("Please try again.");
        }
    }
}
