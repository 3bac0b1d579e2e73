package app.groups;

import com.google.android.gms.tasks.OnFailureListener;
import com.renlatia.fgsonlinec.teacher.NewGroup;

/**
 * Any failure shows NewGroup's retry error. The exception is not read.
 */
public final class NewGroupFailureListener implements OnFailureListener {
  public final NewGroup group;

public NewGroupFailureListener(final NewGroup group) {
  this.group = group;
}

  @Override
  public final void onFailure(final Exception ignored_e) {
    group.showRetryError();
  }
}
