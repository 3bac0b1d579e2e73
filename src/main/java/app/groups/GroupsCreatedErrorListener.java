/*
 * Failure handler for GroupsCreated tasks, such as the AllGroups code query: it hides the loading
 * view and shows "Please try again" without reading the exception.
 */
package app.groups;

import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

public final class GroupsCreatedErrorListener implements OnFailureListener
{
    public final GroupsCreated activity;
    
    
    public GroupsCreatedErrorListener(GroupsCreated activity)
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
