package app.group.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Objects;

import app.auth.AppState;

public final class UserNameListener implements OnSuccessListener {
    @Override
    public final void c(Object result) {
        DocumentSnapshot snapshot = (DocumentSnapshot) result;
        if (snapshot.a()) {
            AppState appState = AppState.INSTANCE;
            String name = snapshot.e("name");
            // Throws when AppState.INSTANCE is null, but only after snapshot.a() is true.
            Objects.requireNonNull(appState);
        }

    }

    public UserNameListener() {
        super();
    }
}
