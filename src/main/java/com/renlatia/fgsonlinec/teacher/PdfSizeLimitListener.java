/*
 * Dismisses the alert it is attached to when clicked; it keeps no state and touches nothing else.
 */
package com.renlatia.fgsonlinec.teacher;

import android.content.DialogInterface;

/**
 * Ok button of the "File size exceeds 50 MB." alert; it only closes the alert.
 */
public final class PdfSizeLimitListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
