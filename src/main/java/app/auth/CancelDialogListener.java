/*
 * Dismisses the dialog it is attached to, whichever button index is passed.
 */
package app.auth;

import android.content.DialogInterface;

public final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
