/*
 * Dismisses whichever dialog delivered the click; the button argument is ignored, so any button
 * closes it.
 */
package com.renlatia.fgsonlinec.teacher;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int positiveButton) {
      dialog.dismiss();
   }
}
