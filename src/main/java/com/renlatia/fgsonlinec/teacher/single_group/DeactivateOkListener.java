package com.renlatia.fgsonlinec.teacher.single_group;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and puts the switch and activeSwitchState back to active, as before the tap.
 */
public final class DeactivateOkListener implements DialogInterface.OnClickListener {
    public final TeacherSingleGroup group;

    public DeactivateOkListener(TeacherSingleGroup group) {
        this.group = group;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        group.activeSwitch.setChecked(false);
        group.activeSwitchState = "off";
    }
}
