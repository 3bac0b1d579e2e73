/*
 * Button callback with an empty body; the alert dialog's own button handling closes the dialog.
 */
package app.quiz.ui;

import android.content.DialogInterface;

public final class UploadFailureDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
