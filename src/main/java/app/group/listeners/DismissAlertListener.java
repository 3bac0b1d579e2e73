/*
 * Dialog button listener that closes its dialog on any press, whatever button index it is given.
 */
package app.group.listeners;

import android.content.DialogInterface;

public final class DismissAlertListener implements DialogInterface.OnClickListener
{
        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
         dialogInterface.dismiss();
       }
}
