/*
 * Dialog click handler that only dismisses its dialog; showMessage uses it for the Ok button.
 */
package com.renlatia.fgsonlinec;

import android.content.DialogInterface;

public final class OkDismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }


}
