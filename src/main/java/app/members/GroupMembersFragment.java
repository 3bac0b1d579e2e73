/*
 * Fills a RecyclerView from a Firestore snapshot listener on the group creator's
 * Groups/{groupId}/Members collection. onStart builds a fresh list and adapter, resets the counts
 * and subscribes; onStop removes the subscription. Each event appends the added documents, counts
 * students against everyone else, and publishes a summary label and the collected ids to AppState.
 * The host activity must be a TeacherSingleGroupSubAdmin, and AppState.groupCreatedById must be
 * set before onStart.
 */
package app.members;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.AppState;
import util.AppUtils;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Member;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Shows a group's members from a live Firestore query. The participant counts in
 * AppState.participantsView are kept in step with that query.
 */
public class GroupMembersFragment extends Fragment {

    public RecyclerView membersView;
    public TextView emptyView;
    /**
     * The same list object is handed to the adapter. Items are only appended by the snapshot
     * listener and are replaced wholesale on the next onStart.
     */
    public ArrayList<Member> members;
    public MemberListAdapter adapter;
    /**
     * Counts every added member whose type is not "student".
     */
    public int teacherCount = 0;
    public int studentCount = 0;
    /**
     * Set in onStart and removed in onStop, so onStop relies on onStart having run.
     */
    public ListenerRegistration registration;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.groups_created_fragment, container, false);

        emptyView = view.findViewById(R.id.message);
        membersView = view.findViewById(R.id.lv);
        // Fixed size tells the RecyclerView that its own size does not depend on the adapter's
        // contents.
        membersView.setHasFixedSize(true);
        membersView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // Add a line separator
        int[] attrs = new int[]{android.R.attr.listDivider};
        // Reads the theme's list divider. The TypedArray is recycled once the drawable has been
        // taken from it.
        TypedArray ta = requireContext().obtainStyledAttributes(attrs);
        Drawable divider = ta.getDrawable(0);
        int insetLeft = getResources().getDimensionPixelSize(R.dimen.marginLeft);
        int insetRight = getResources().getDimensionPixelSize(R.dimen.marginRight);
        // Insets the divider by the left and right margin dimensions, so lines stop short of the
        // row edges.
        InsetDrawable insetDivider = new InsetDrawable(divider, insetLeft, 0, insetRight, 0);
        ta.recycle();
        DividerItemDecoration itemDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(insetDivider);
        membersView.addItemDecoration(itemDecoration);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // onResume runs after onStart, so this replaces the adapter made there with one over the
        // same list. The listener's notifyDataSetChanged calls reach the newer adapter because
        // they read the adapter field at call time.
        adapter = new MemberListAdapter(requireContext(), members);
        membersView.setAdapter(adapter);
    }

    @Override
    public final void onStart() {
        super.onStart();

        PreferenceManager.getDefaultSharedPreferences(requireContext());

        AppState appState = AppState.INSTANCE;
        // Made once per start and captured by the listener, so ids accumulate across events until
        // the next onStart.
        final List<String> memberIds = new ArrayList<>();

        // A new list at each start keeps entries from an earlier subscription out. The new
        // listener's first snapshot reports every existing document as ADDED, which rebuilds the
        // list.
        members = new ArrayList<>();
        adapter = new MemberListAdapter(requireContext(), members);
        membersView.setAdapter(adapter);

        members.clear();
        // Counts restart together with the list, so that first snapshot recounts from zero.
        studentCount = 0;
        teacherCount = 0;

        // Listen for the group's members, newest first
        registration = FirebaseFirestore.getInstance().collection("Teachers").document(appState.groupCreatedById).collection("Groups").
                document(((TeacherSingleGroupSubAdmin) getActivity()).getGroupId()).collection("Members").
                orderBy("timestamp", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public final void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                // On an error the snapshot is null, so nothing changes and e is not examined.
                if (documentSnapshots != null) {
                    for (DocumentChange dc : documentSnapshots.getDocumentChanges()) {
                        // Only ADDED changes are taken; all others leave the list and the counts
                        // untouched.
                        if (dc.getType() == DocumentChange.Type.ADDED) {
                            String id = dc.getDocument().getId();
                            Member member = dc.getDocument().toObject(Member.class).withID(id);

                            members.add(member);
                            memberIds.add(id);

                            // The type field must be present, or equals throws. For example, the
                            // types student, student, teacher give studentCount 2 and teacherCount
                            // 1.
                            if (dc.getDocument().getString("type").equals("student")) {
                                studentCount++;
                            } else {
                                teacherCount++;
                            }

                            // The adapter is refreshed after each added member rather than once
                            // per event.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Runs on every event, even one without ADDED changes, so the empty message
                    // and the label are rewritten each time.
                    if (members.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("You have not added any participant to the group.");
                        appState.participantsView.setText("Participants (0)");
                    } else {
                        emptyView.setVisibility(View.GONE);
                        StringBuilder sb = AppUtils.newBuilder("Participants (");
                        // With 1 teacher and 2 students the label reads "Participants (3, 1T and
                        // 2S)".
                        appState.participantsView.setText(sb.append(String.valueOf(teacherCount + studentCount)).append(", ")
                                .append(teacherCount).append("T and ").append(studentCount).append("S)").toString());
                    }

                    // memberIds is one list shared across events, so AppState keeps receiving the
                    // accumulated document ids.
                    appState.memberIds = memberIds;
                }
            }
        });
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The next onStart subscribes afresh, so this subscription ends here.
        registration.remove();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves menu item handling to the activity or to other fragments.
        return false;
    }
}
