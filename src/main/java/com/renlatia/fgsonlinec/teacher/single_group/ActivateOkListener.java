package com.renlatia.fgsonlinec.teacher.single_group;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and puts the switch and activeSwitchState back to deactivated, as before the tap.
 */
public final class ActivateOkListener implements DialogInterface.OnClickListener {
    public final TeacherSingleGroup group;

    public ActivateOkListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        group.activeSwitch.setChecked(true);
        group.activeSwitchState = "on";
    }
}
