package app.groups;

import android.view.View;

import com.renlatia.fgsonlinec.teacher.GroupsCreated;

/**
 * Failure callback that hides loading and shows a retry message.
 */
public final class GroupsCreatedErrorListener implements a5.e_2
{
    public final GroupsCreated activity;
    
    
    public GroupsCreatedErrorListener(GroupsCreated activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void d(Exception e)
    {
        GroupsCreated activity = this.activity;
        activity.hideLoading();
        activity.errorText.setVisibility(View.VISIBLE);
        activity.errorText.setText("Please try again");
    }
}
