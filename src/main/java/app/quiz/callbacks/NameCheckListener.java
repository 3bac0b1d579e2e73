package app.quiz.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import app.auth.AppState;

import java.util.Objects;

public final class NameCheckListener implements OnSuccessListener {

    // The name field is read but its value is not stored
    @Override
    public final void onSuccess(Object o) {
        DocumentSnapshot documentSnapshot = (DocumentSnapshot) o;
        if (documentSnapshot.exists()) {
            AppState appState = AppState.INSTANCE;
            documentSnapshot.getString("name");
            Objects.requireNonNull(appState);
        }
    }
}
