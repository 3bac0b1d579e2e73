/*
 * Handles the commit of the join batch from GroupJoinCheckListener. On success, it subscribes the
 * device to the group's messaging topic, records the group id in the "groupsJoinedId" pref, and
 * restarts HomeStudent. On failure, it shows "Please try again." and the user can retry.
 */
package app.group.listeners;

import android.content.Intent;
import android.view.View;

import com.renlatia.fgsonlinec.student.HomeStudent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import text.GroupCodeGenerator;

public final class GroupJoinCompleteListener implements OnCompleteListener<Void> {
    public final HomeStudent activity;

    @Override
    public final void onComplete(Task<Void> result) {
        if (result.isSuccessful()) {
            activity.hideLoading();
            activity.joinDialog.dismiss();
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            String topic = activity.groupId;
            // The topic name is the group id, so messages sent to that topic reach this device.
            messaging.subscribeToTopic(topic);
            String oldIds = activity.prefs.getString("groupsJoinedId", "");
            // The stored id list is rebuilt from GroupCodeGenerator.generateCode applied to the
            // old value with a comma, and the new groupId is appended to that result.
            String newIds = GroupCodeGenerator.generateCode(oldIds, ",")
                    .append(activity.groupId).toString();
            activity.prefs.edit().putString("groupsJoinedId", newIds).apply();
            // A new HomeStudent is started and this one finished, so the home screen is rebuilt
            // and shows the newly joined group.
            Intent intent = new Intent(activity, HomeStudent.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.hideLoading();
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText("Please try again.");
        }
    }

    public GroupJoinCompleteListener(HomeStudent activity) {
        this.activity = activity;
    }
}
