package app.group.callback;

import android.content.SharedPreferences;

import com.renlatia.fgsonlinec.model.Member;

import java.util.List;

import app.auth.AppState;

/**
 * Snapshot listener filling the fragment's member list; the field named group holds the shared
 * AppState.
 */
public final class InvitedMembersListener implements v6.i_2 {
    public final GroupsCreatedFragment fragment;
    public final AppState group;
    public final SharedPreferences preferences;

    public InvitedMembersListener(GroupsCreatedFragment fragment,
                                  AppState group,
                                  SharedPreferences preferences) {
        this.fragment = fragment;
        this.group = group;
        this.preferences = preferences;
    }

    @Override
    public final void h(Object snapshot, com.google.firebase.firestore.b_2 e) {
        v6.t_2 querySnapshot = (v6.t_2) snapshot;
        // Errors are ignored; a null snapshot adds nothing.
        if (querySnapshot != null) {
            for (v6.d documentChange : (List<v6.d>) querySnapshot.h(1)) {
                if (documentChange.a == 1) {
                    // A document is added only if its ID is not in groupNames and differs from the
                    // stored userId, so the current user is never listed.
                    if (!group.groupNames.
                            contains(documentChange.b.c())) {
                        if (!preferences.
                                getString("userId", "")
                                .equals(documentChange.b.c())) {
                            String key = documentChange.b.c();
                            Member model = (Member) documentChange.b.f(Member.class)
                                    .withID(key);
                            fragment.members.add(model);
                            fragment.adapter.refresh();
                        }
                    }
                }
            }
        }
    }
}
