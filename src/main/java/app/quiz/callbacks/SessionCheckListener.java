/*
 * Checks a fetched account document against the session stored on this device and calls
 * clearAppData on the activity when they disagree.
 */
package app.quiz.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import com.renlatia.fgsonlinec.student.quiz_group.StudentQuizGroup;

public final class SessionCheckListener implements OnSuccessListener<DocumentSnapshot> {
    public final StudentQuizGroup activity;
    public SessionCheckListener(StudentQuizGroup activity) { this.activity = activity; }

    // Keeps the session only if the account is active and this device holds the current login code
    @Override
    public final void onSuccess(DocumentSnapshot documentSnapshot) {
        if (documentSnapshot.exists()) {
            String loggedInCode = documentSnapshot.getString("loggedInCode");
            // A missing document, a status other than "active" (null included) or a code differing
            // from the stored loggedInCode all fall through to clearAppData; with no stored code,
            // the empty default matches only an empty field.
            if ("active".equals(documentSnapshot.getString("status")) && activity.prefs.getString("loggedInCode", "").equals(loggedInCode)) {
                return;
            }
        }
        activity.clearAppData();
    }
}
