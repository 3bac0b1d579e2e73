/*
 * On a successful lookup of an existing document, reads its name field and requires
 * AppState.INSTANCE to be non-null, throwing NullPointerException otherwise; a missing document
 * does nothing.
 */
package app.quiz.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import app.auth.AppState;

import java.util.Objects;

public final class NameCheckListener implements OnSuccessListener<DocumentSnapshot> {

    // The name field is read but its value is not stored
    @Override
    public final void onSuccess(DocumentSnapshot documentSnapshot) {
        if (documentSnapshot.exists()) {
            AppState appState = AppState.INSTANCE;
            documentSnapshot.getString("name");
            Objects.requireNonNull(appState);
        }
    }
}
