package app.groups;

import com.google.android.gms.tasks.OnFailureListener;
import com.renlatia.fgsonlinec.teacher.NewGroup;

public final class GroupMappingFailureListener implements OnFailureListener {
  public final NewGroup group;

  public GroupMappingFailureListener(final NewGroup group) {
    this.group = group;
  }

  @Override
  public final void onFailure(final Exception ignored_e) {
    group.showRetryError();
  }
}
