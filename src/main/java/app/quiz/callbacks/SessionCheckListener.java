package app.quiz.callbacks;

import com.renlatia.fgsonlinec.student.quiz_group.StudentQuizGroup;

public final class SessionCheckListener implements a5.f_2 {
    public final StudentQuizGroup activity;
    public SessionCheckListener(StudentQuizGroup activity) { this.activity = activity; }

    // Keeps the session only if the account is active and this device holds the current login code
    @Override
    public final void c(Object o) {
        v6.h documentSnapshot = (v6.h) o;
        if (documentSnapshot.a()) {
            String isLoggedIn = documentSnapshot.e("loggedInCode");
            if (documentSnapshot.e("status").equals("active") && isLoggedIn.equals(activity.prefs.getString("loggedInCode", ""))) {
                return;
            }
        }
        activity.clearAppData();
    }
}
