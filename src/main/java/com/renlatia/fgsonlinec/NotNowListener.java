/*
 * Button handler of the optional update dialog: it closes the dialog and lets the callback's owner
 * carry on with its normal flow.
 */
package com.renlatia.fgsonlinec;

import android.content.DialogInterface;

/**
 * "Not now" of the optional update dialog: goes on without the update.
 */
public final class NotNowListener implements DialogInterface.OnClickListener {
    public final OnLaunch.LaunchDialogCallback callback;

    public NotNowListener(OnLaunch.LaunchDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.owner.continueFlow();
    }
}
