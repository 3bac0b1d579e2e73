/*
 * Once the group mapping is saved, opens the GroupsCreated screen and finishes NewGroup, so going
 * back does not return to the creation form.
 */
package app.groups;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.renlatia.fgsonlinec.teacher.NewGroup;

public final class GroupsCreatedListener implements OnSuccessListener<Void> {
  public final NewGroup activity;

  public GroupsCreatedListener(final NewGroup activity) {
    this.activity = activity;
  }

  @Override
  public final void onSuccess(Void ignored_aVoid) {
    Intent intent = new Intent(activity, GroupsCreated.class);
    activity.startActivity(intent);
    activity.finish();
  }
}
