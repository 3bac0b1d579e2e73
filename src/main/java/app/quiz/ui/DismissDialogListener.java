package app.quiz.ui;

import android.content.DialogInterface;

/**
 * Dismisses the dialog whichever button was pressed; which is not read.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
