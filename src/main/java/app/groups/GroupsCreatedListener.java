package app.groups;

import android.content.Intent;

import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.renlatia.fgsonlinec.teacher.NewGroup;

/**
 * Closes NewGroup after starting the list screen, so Back does not return to the form.
 */
public final class GroupsCreatedListener implements a5.f_2<Void> {
  public final NewGroup group;

  public GroupsCreatedListener(final NewGroup group) {
    this.group = group;
  }

  @Override
  public final void c(Void ignored_aVoid) {
    Intent intent = new Intent(group, GroupsCreated.class);
    group.startActivity(intent);
    group.finish();
  }
}
