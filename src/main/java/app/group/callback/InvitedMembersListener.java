/*
 * Fills GroupsCreatedFragment's members list from a live Firestore query. Each newly added
 * document is turned into a Member carrying its document ID. Existing group members and the
 * current user are skipped, and the fragment's adapter is refreshed after every append.
 */
package app.group.callback;

import android.content.SharedPreferences;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.renlatia.fgsonlinec.model.Member;

import java.util.List;

import app.auth.AppState;

/**
 * Snapshot listener filling the fragment's member list; appState is the shared AppState.
 */
public final class InvitedMembersListener implements EventListener<QuerySnapshot> {
    public final GroupsCreatedFragment fragment;
    public final AppState appState;
    public final SharedPreferences preferences;

    public InvitedMembersListener(GroupsCreatedFragment fragment,
                                  AppState appState,
                                  SharedPreferences preferences) {
        this.fragment = fragment;
        this.appState = appState;
        this.preferences = preferences;
    }

    @Override
    public final void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException e) {
        // On an error Firestore passes a null snapshot with a non-null exception; the exception is
        // ignored and the list is left unchanged.
        if (querySnapshot != null) {
            for (DocumentChange documentChange : querySnapshot.getDocumentChanges()) {
                // MODIFIED and REMOVED changes are ignored, so edits or deletions of documents do
                // not change rows already listed.
                if (documentChange.getType() == DocumentChange.Type.ADDED) {
                    // A document is added only if its ID is not in memberIds and differs from the
                    // stored userId, so the current user is never listed.
                    if (!appState.memberIds.
                            contains(documentChange.getDocument().getId())) {
                        if (!preferences.
                                getString("userId", "")
                                .equals(documentChange.getDocument().getId())) {
                            String key = documentChange.getDocument().getId();
                            // toObject maps only the document's fields, so the document ID is
                            // attached with withID.
                            Member model = documentChange.getDocument().toObject(Member.class)
                                    .withID(key);
                            fragment.members.add(model);
                            // Refreshes once per added document; fragment.adapter must exist,
                            // which onStart ensures by creating it before registering this
                            // listener.
                            fragment.adapter.refresh();
                        }
                    }
                }
            }
        }
    }
}
