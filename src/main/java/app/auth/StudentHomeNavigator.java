package app.auth;

import android.content.Intent;

import com.renlatia.fgsonlinec.LoginActivity;
import com.renlatia.fgsonlinec.student.HomeStudent;

public final class StudentHomeNavigator implements a5.d<Void> {

    public final LoginActivity activity;

    public StudentHomeNavigator(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens HomeStudent whatever task.q() returns. finish() drops the login screen so Back does
     * not return to it.
     */
    @Override
    public void a(a5.i_2<Void> task) {
        Intent i = task.q() ? new Intent(activity, HomeStudent.class) : new Intent(activity, HomeStudent.class);
        activity.startActivity(i);
        activity.finish();
    }
}
