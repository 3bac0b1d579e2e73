/*
 * Reports any failure it receives by showing NewGroup's retry error; the exception is not read.
 */
package app.groups;

import com.google.android.gms.tasks.OnFailureListener;
import com.renlatia.fgsonlinec.teacher.NewGroup;

public final class NewGroupFailureListener implements OnFailureListener {
  public final NewGroup activity;

public NewGroupFailureListener(final NewGroup activity) {
  this.activity = activity;
}

  @Override
  public final void onFailure(final Exception ignored_e) {
    activity.showRetryError();
  }
}
