package app.auth;

import android.content.Intent;

import com.renlatia.fgsonlinec.TeacherLogin2;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;

public final class GroupsCreatedNavigator implements com.google.android.gms.tasks.OnCompleteListener<Void> {

    public final TeacherLogin2 activity;

    public GroupsCreatedNavigator(TeacherLogin2 activity) {
        this.activity = activity;
    }

    /**
     * Opens GroupsCreated whether or not the task succeeded. finish() drops the login screen so Back does
     * not return to it.
     */
    @Override
    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
        Intent i = new Intent(activity, GroupsCreated.class);

        activity.startActivity(i);
        activity.finish();
    }
}
