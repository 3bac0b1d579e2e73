/*
 * Holds a MemberAdapter for a row click; onClick only checks that the adapter is non-null and
 * throws NullPointerException when it is null.
 */
package app.group.callback;

import android.view.View;

import java.util.Objects;

public final class AdapterClickListener implements View.OnClickListener {
    public final MemberAdapter adapter;

    public AdapterClickListener(MemberAdapter adapter, int position) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        Objects.requireNonNull(adapter);
    }
}
