package app.auth;

import android.content.Intent;

import com.renlatia.fgsonlinec.LoginActivity;
import com.renlatia.fgsonlinec.student.HomeStudent;

public final class StudentHomeNavigator implements com.google.android.gms.tasks.OnCompleteListener<Void> {

    public final LoginActivity activity;

    public StudentHomeNavigator(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens HomeStudent whether or not the task succeeded. finish() drops the login screen so Back does
     * not return to it.
     */
    @Override
    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
        Intent i = new Intent(activity, HomeStudent.class);
        activity.startActivity(i);
        activity.finish();
    }
}
