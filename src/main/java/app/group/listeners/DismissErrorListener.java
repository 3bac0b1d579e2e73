/*
 * Closes the dialog whose button was pressed, whichever button it was; the download error alert
 * uses it for Ok.
 */
package app.group.listeners;

import android.content.DialogInterface;

public final class DismissErrorListener implements DialogInterface.OnClickListener
{
        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
         dialogInterface.dismiss();
       }

}
