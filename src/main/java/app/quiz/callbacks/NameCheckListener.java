package app.quiz.callbacks;

import app.auth.AppState;

import java.util.Objects;

public final class NameCheckListener implements a5.f_2 {

    // The name field is read but its value is not stored
    @Override
    public final void c(Object o) {
        v6.h documentSnapshot = (v6.h) o;
        if (documentSnapshot.a()) {
            AppState appState = AppState.INSTANCE;
            documentSnapshot.e("name");
            Objects.requireNonNull(appState);
        }
    }
}
