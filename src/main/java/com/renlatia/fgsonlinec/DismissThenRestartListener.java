/*
 * Dialog button handler that dismisses the clicked dialog before asking the launch callback's
 * owner to restart, so the dialog is closed first.
 */
package com.renlatia.fgsonlinec;

import android.content.DialogInterface;

public final class DismissThenRestartListener implements DialogInterface.OnClickListener {
    public final OnLaunch.LaunchDialogCallback callback;

    public DismissThenRestartListener(OnLaunch.LaunchDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.owner.restart();
    }
}
