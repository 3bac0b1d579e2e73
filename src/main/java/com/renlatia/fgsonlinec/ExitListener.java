/*
 * Button handler of the mandatory update dialog: it closes the dialog and has the callback's owner
 * go to the home screen.
 */
package com.renlatia.fgsonlinec;

import android.content.DialogInterface;

/**
 * "Exit" of the mandatory update dialog: leaves the app.
 */
public final class ExitListener implements DialogInterface.OnClickListener {
    public final OnLaunch.LaunchDialogCallback callback;

    public ExitListener(OnLaunch.LaunchDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.owner.goToHomeScreen();
    }
}
