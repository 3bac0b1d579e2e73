/*
 * Button handler of the optional update dialog that passes every click to a mandatory-update
 * handler it builds itself.
 */
package com.renlatia.fgsonlinec;

import android.content.DialogInterface;

/**
 * Opens the store listing of this app, as for a mandatory update.
 */
public final class UpdateOptionalListener implements DialogInterface.OnClickListener {
    public final UpdateMandatoryListener update;

    public UpdateOptionalListener(OnLaunch.LaunchDialogCallback callback) {
        // Built with the same callback, so an optional update also finishes the owner after
        // opening the store.
        this.update = new UpdateMandatoryListener(callback);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        update.onClick(dialog, which);
    }
}
