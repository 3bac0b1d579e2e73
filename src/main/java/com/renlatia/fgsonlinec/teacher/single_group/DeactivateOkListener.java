package com.renlatia.fgsonlinec.teacher.single_group;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog, leaving the switch and activeSwitchState as tapped.
 */
public final class DeactivateOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
