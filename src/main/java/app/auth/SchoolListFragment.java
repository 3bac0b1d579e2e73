/*
 * Fragment that lists the schools whose Firestore status is "active" in a RecyclerView with inset
 * dividers. onCreateView builds the list view once. onStart replaces the backing list and adapter,
 * then registers a snapshot listener that appends each added school. onStop removes that listener,
 * so returning to the foreground runs onStart again with an empty list, and the new listener fills
 * it again. onResume runs after onStart and installs another adapter over the same list.
 */
package app.auth;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.School;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class SchoolListFragment extends Fragment {

    public RecyclerView recyclerView;
    public SchoolListAdapter adapter;
    public ArrayList<School> schools;
    /**
     * Handle for the snapshot listener added in onStart; onStop uses it to remove that listener.
     */
    public ListenerRegistration registration;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.school_fragment, container, false);

        recyclerView = view.findViewById(R.id.lv);
        // This tells RecyclerView that adapter changes do not change its own size, so it can skip
        // measuring itself again on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The theme's listDivider drawable is read through a styled-attribute array, which is
        // recycled once the drawable has been taken.
        final int[] ATTRS = new int[]{android.R.attr.listDivider};
        TypedArray attributes = requireContext().obtainStyledAttributes(ATTRS);
        Drawable dividerDrawable = attributes.getDrawable(0);
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.marginLeft);
        int marginRight = getResources().getDimensionPixelSize(R.dimen.marginRight);
        // The divider is inset by the marginLeft and marginRight dimensions, so it does not span
        // the full width of the row.
        InsetDrawable insetDivider = new InsetDrawable(dividerDrawable, marginLeft, 0, marginRight, 0);
        attributes.recycle();
        DividerItemDecoration itemDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(insetDivider);
        recyclerView.addItemDecoration(itemDecoration);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The new adapter wraps the same schools list that onStart created and the listener keeps
        // adding to.
        this.adapter = new SchoolListAdapter(requireContext(), schools);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A fresh list on each start avoids duplicates. A newly registered listener's first
        // snapshot reports every matching document as ADDED again.
        schools = new ArrayList<>();
        adapter = new SchoolListAdapter(requireContext(), schools);
        recyclerView.setAdapter(adapter);
        schools.clear();
        registration = FirebaseFirestore.getInstance().collection("Schools")
                .whereEqualTo("status", "active")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public final void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException error) {
                // snapshots is null when the listener reports an error, and in that case the list
                // is left unchanged.
                if (snapshots != null) {
                    for (DocumentChange change : snapshots.getDocumentChanges()) {
                        // Only newly added documents are appended to the list.
                        if (change.getType() == DocumentChange.Type.ADDED) {
                            String schoolId = change.getDocument().getId();
                            School school = change.getDocument().toObject(School.class);
                            // The document ID is copied from the snapshot onto the School object.
                            school.setSchoolId(schoolId);
                            schools.add(school);
                            // The refresh runs once per added document, so a first snapshot of 5
                            // schools refreshes the whole list 5 times.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Removing the registration stops updates while the fragment is stopped; the next onStart
        // registers a new listener.
        registration.remove();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here, so every selection returns false and is left to other
        // handlers.
        switch (item.getItemId()) {
            default:
                return false;
        }
    }

}
