/*
 * Click handler for the upload-failure alert's Ok button. Its empty body means pressing Ok only
 * closes the alert.
 */
package app.group.listeners;

import android.content.DialogInterface;

public final class UploadFailureOkClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
    public UploadFailureOkClickListener() {
        super();
    }
}
