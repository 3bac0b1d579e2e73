/*
 * Dismisses the dialog that was clicked, whichever button it was, and does nothing else.
 */
package com.renlatia.fgsonlinec.teacher.quiz_group;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
