/*
 * Hides the given view whenever the watched text changes, so an error label shown for earlier
 * input disappears as soon as the user edits the field.
 */
package app.auth;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public final class ClearErrorWatcher implements TextWatcher {
    public final TextView view;

    public ClearErrorWatcher(TextView view) {
        this.view = view;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // GONE, not INVISIBLE, so the label also gives up its space in the layout.
        view.setVisibility(View.GONE);
    }
}
