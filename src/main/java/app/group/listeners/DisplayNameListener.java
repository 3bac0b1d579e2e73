package app.group.listeners;

import com.renlatia.fgsonlinec.student.HomeStudent;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import util.AppUtils;

public final class DisplayNameListener implements OnSuccessListener<DocumentSnapshot> {
    public final HomeStudent activity;

    @Override
    public final void onSuccess(DocumentSnapshot snapshot) {
        // When snapshot.exists() is false nothing changes. Otherwise displayName is saved to prefs and
        // shown as the title.
        if (snapshot.exists()) {
            String displayName = snapshot.getString("displayName");
            AppUtils.putString(activity.prefs, "displayName", displayName);
            activity.title.setText(displayName);
        }
    }
    public DisplayNameListener(HomeStudent activity) {
        this.activity = activity;
    }
}
