/*
 * Reports any failed GroupsCreated task by hiding the loading view and showing "Please try again";
 * the exception is ignored, so each failure gives the same message.
 */
package app.groups;

import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

public final class GroupsCreatedRetryListener implements OnFailureListener
{
    public final GroupsCreated activity;
    
    
    public GroupsCreatedRetryListener(GroupsCreated activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void onFailure(Exception e)
    {
        activity.hideLoading();
        activity.errorText.setVisibility(View.VISIBLE);
        activity.errorText.setText("Please try again");
    }
}
