/*
 * Failure handler for writing a group mapping document. It shows the activity's retry error and
 * does not read the exception.
 */
package app.groups;

import com.google.android.gms.tasks.OnFailureListener;
import com.renlatia.fgsonlinec.teacher.NewGroup;

public final class GroupMappingFailureListener implements OnFailureListener {
  public final NewGroup activity;

  public GroupMappingFailureListener(final NewGroup activity) {
    this.activity = activity;
  }

  @Override
  public final void onFailure(final Exception ignored_e) {
    activity.showRetryError();
  }
}
