package app.groups;

import com.renlatia.fgsonlinec.teacher.NewGroup;

/**
 * Any failure shows NewGroup's retry error. The exception is not read.
 */
public final class NewGroupFailureListener implements a5.e_2 {
  public final NewGroup group;

public NewGroupFailureListener(final NewGroup group) {
  this.group = group;
}

  @Override
  public final void d(final Exception ignored_e) {
    group.showRetryError();
  }
}
