/*
 * Holds no state, so one instance can serve the button of any dialog.
 */
package app.group.listeners;

import android.content.DialogInterface;

/**
 * Ok on the "Request not accepted yet." alert: closes it, with no other action.
 */
public final class RequestPendingOkListener implements DialogInterface.OnClickListener
{
        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
         dialogInterface.dismiss();
       }
}
