/*
 * Lists Member rows in a RecyclerView fed live from Firestore. onCreateView builds the list with
 * an indented divider. onStart creates a fresh members list and adapter, then registers an
 * InvitedMembersListener on the collection named by AppState.userType; that listener appends to
 * members and refreshes adapter. onResume, which runs after onStart, wraps the same list in a new
 * adapter. onStop removes the registration, so each start/stop cycle owns exactly one listener.
 */
package app.group.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.R;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;

import app.auth.AppState;

public class GroupsCreatedFragment extends Fragment {
    public RecyclerView recyclerView;

    public MemberAdapter adapter;

    public ArrayList members;

    public ListenerRegistration registration;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.groups_created_fragment, container, false);

        recyclerView = v.findViewById(R.id.lv);

        // Fixed size lets RecyclerView skip re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(
                        requireContext()));

        // Reads the theme's listDivider drawable; the TypedArray is recycled only after the
        // drawable has been taken from it.
        int[] attrs = new int[]{android.R.attr.listDivider};

        TypedArray styledAttributes = requireContext().obtainStyledAttributes(attrs);
        Drawable divider = styledAttributes.getDrawable(0);
        int marginLeft = this.getResources().getDimensionPixelSize(R.dimen.marginLeft);
        int marginRight = this.getResources().getDimensionPixelSize(R.dimen.marginRight);
        // The divider is indented by the marginLeft and marginRight dimensions on each side, with
        // no inset at the top or bottom.
        InsetDrawable insetDivider = new InsetDrawable(divider, marginLeft, 0, marginRight, 0);
        styledAttributes.recycle();

        Context context = requireContext();
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(insetDivider);
        recyclerView.addItemDecoration(decoration);

        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // members already holds the list created in onStart, so this adapter shows the same rows
        // the snapshot listener keeps appending.
        adapter = new MemberAdapter(requireContext(), members);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Get the instance of our AppState:
        AppState currentState =
                AppState.INSTANCE;

        String userType = currentState.userType;

        // A new list on each start avoids duplicates, because a fresh snapshot listener reports
        // every existing document as ADDED again.
        members = new ArrayList<>();

        adapter = new MemberAdapter(requireContext(), members);
        recyclerView.setAdapter(adapter);

        members.clear();

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(requireContext());

        // Listen to the users of the current user type:
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // The userType string is used directly as the top-level collection name.
        CollectionReference collectionReference = firestore.collection(
                userType);

        // Each call registers a new listener that appends to this list and refreshes the adapter
        // per added row; onStop removes it.
        registration = collectionReference
                .addSnapshotListener(new InvitedMembersListener(GroupsCreatedFragment.this, currentState, preferences));
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pairs with the registration made in onStart; without it, callbacks would keep appending
        // to the list while the fragment is stopped.
        registration.remove();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves the menu item unhandled, so normal menu processing continues
        // elsewhere.
        return false;
    }
}
