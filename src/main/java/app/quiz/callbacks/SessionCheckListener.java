package app.quiz.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import com.renlatia.fgsonlinec.student.quiz_group.StudentQuizGroup;

public final class SessionCheckListener implements OnSuccessListener {
    public final StudentQuizGroup activity;
    public SessionCheckListener(StudentQuizGroup activity) { this.activity = activity; }

    // Keeps the session only if the account is active and this device holds the current login code
    @Override
    public final void onSuccess(Object o) {
        DocumentSnapshot documentSnapshot = (DocumentSnapshot) o;
        if (documentSnapshot.exists()) {
            String isLoggedIn = documentSnapshot.getString("loggedInCode");
            if (documentSnapshot.getString("status").equals("active") && isLoggedIn.equals(activity.prefs.getString("loggedInCode", ""))) {
                return;
            }
        }
        activity.clearAppData();
    }
}
