/*
 * Dialog button listener that only closes the dialog it belongs to, nothing else.
 */
package com.renlatia.fgsonlinec;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
