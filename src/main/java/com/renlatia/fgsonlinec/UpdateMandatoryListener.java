/*
 * Button handler that opens this app's store page and then ends the owning screen.
 */
package com.renlatia.fgsonlinec;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store listing of this app; the app cannot go on without the update.
 */
public final class UpdateMandatoryListener implements DialogInterface.OnClickListener {
    public final OnLaunch.LaunchDialogCallback callback;

    public UpdateMandatoryListener(OnLaunch.LaunchDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + callback.owner.getPackageName())));
        // The owner is finished right after the store opens, so it does not stay open behind it.
        callback.owner.finish();
    }
}
