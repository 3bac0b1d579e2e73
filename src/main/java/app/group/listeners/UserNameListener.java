/*
 * Copies the "name" field of a fetched user document into the shared AppState's userName. Nothing
 * changes when the document does not exist.
 */
package app.group.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Objects;

import app.auth.AppState;

public final class UserNameListener implements OnSuccessListener<DocumentSnapshot> {
    @Override
    public final void onSuccess(DocumentSnapshot snapshot) {
        if (snapshot.exists()) {
            // A missing "name" field gives null, which is still stored and overwrites any earlier
            // userName.
            AppState appState = AppState.INSTANCE;
            String name = snapshot.getString("name");
            // Throws when AppState.INSTANCE is null, but only after snapshot.exists() is true.
            Objects.requireNonNull(appState);
            appState.userName = name;
        }

    }

    public UserNameListener() {
        super();
    }
}
