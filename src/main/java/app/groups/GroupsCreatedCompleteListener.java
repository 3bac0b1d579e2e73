/*
 * Handles the result of the join batch commit. Success closes the join dialog and replaces the
 * activity with a fresh GroupsCreated; failure shows a retry message and leaves the dialog open.
 */
package app.groups;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

public final class GroupsCreatedCompleteListener implements OnCompleteListener<Void>
{
    public final GroupsCreated activity;
    
    
    public GroupsCreatedCompleteListener(GroupsCreated activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public final void onComplete(Task<Void> task)
    {
        if (task.isSuccessful())
        {
            activity.hideLoading();
            activity.joinDialog.dismiss();
            // A new GroupsCreated instance shows the list after the join, in place of this one.
            Intent intent = new Intent(activity, GroupsCreated.class);
            activity.startActivity(intent);
            // finish() removes the old instance, so Back does not return to the list as it was
            // before the join.
            activity.finish();
        }
        else
        {
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Please try again.");
        }
    }
}
