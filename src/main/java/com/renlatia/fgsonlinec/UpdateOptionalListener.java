package com.renlatia.fgsonlinec;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store listing of this app.
 */
public final class UpdateOptionalListener implements DialogInterface.OnClickListener {
    public final OnLaunch.LaunchDialogCallback callback;

    public UpdateOptionalListener(OnLaunch.LaunchDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + callback.owner.getPackageName())));
        callback.owner.finish();
    }
}
