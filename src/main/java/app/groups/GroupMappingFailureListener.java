package app.groups;

import com.renlatia.fgsonlinec.teacher.NewGroup;

public final class GroupMappingFailureListener implements a5.e_2 {
  public final NewGroup group;

  public GroupMappingFailureListener(final NewGroup group) {
    this.group = group;
  }

  @Override
  public final void d(final Exception ignored_e) {
    group.showRetryError();
  }
}
