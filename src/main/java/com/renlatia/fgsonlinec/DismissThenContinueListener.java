/*
 * Dialog button handler that first dismisses the clicked dialog and only then tells the launch
 * callback's owner to continue its flow.
 */
package com.renlatia.fgsonlinec;

import android.content.DialogInterface;

public final class DismissThenContinueListener implements DialogInterface.OnClickListener {
    public final OnLaunch.LaunchDialogCallback callback;

    public DismissThenContinueListener(OnLaunch.LaunchDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.owner.continueFlow();
    }
}
