/*
 * Builds the member list view once in onCreateView, then on every onStart makes a fresh list and
 * adapter and subscribes to the group's Members query; onStop ends that subscription. Each
 * snapshot appends newly added members, updates the teacher and student counts, sets the empty
 * message and the shared participants title, and publishes the member ids on AppState. The
 * fragment must sit in TeacherSingleGroup, whose group id picks the query.
 */
package app.group.callback;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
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
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the members of the creator's group in TeacherSingleGroup from a live Firestore query. The
 * participant counts in AppState.participantsView are kept in step with that query.
 */
public class MembersFragment extends Fragment {

    public RecyclerView membersView;
    public TextView emptyView;
    /**
     * Rebuilt on every onStart and only appended to by the snapshot listener.
     */
    public ArrayList<Member> members;
    public MemberListAdapter membersAdapter;
    /**
     * Counts of added members by type; reset on each onStart and never decremented.
     */
    public int teacherCount = 0;
    public int studentCount = 0;
    /**
     * Held so that onStop can end the subscription started in onStart.
     */
    public ListenerRegistration registration;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.groups_created_fragment, container, false);

        emptyView = view.findViewById(R.id.message);
        membersView = view.findViewById(R.id.lv);
        membersView.setHasFixedSize(true);
        membersView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // Add a line separator, inset by marginLeft and marginRight
        int[] attrs = new int[]{android.R.attr.listDivider};
        TypedArray ta = requireContext().obtainStyledAttributes(attrs);
        Drawable divider = ta.getDrawable(0);
        int insetLeft = getResources().getDimensionPixelSize(R.dimen.marginLeft);
        int insetRight = getResources().getDimensionPixelSize(R.dimen.marginRight);
        InsetDrawable insetDivider = new InsetDrawable(divider, insetLeft, 0, insetRight, 0);
        // The typed array is recycled once the drawable has been taken from it; the drawable stays
        // usable afterwards.
        ta.recycle();
        DividerItemDecoration itemDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(insetDivider);
        membersView.addItemDecoration(itemDecoration);

        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Shared app-wide state that holds the participants title view and the published member
        // ids.
        AppState appState = AppState.INSTANCE;
        // A new id list for each subscription; the listener keeps appending to it and publishes it
        // again on each event.
        final List<String> memberIds = new ArrayList<>();

        // The list, adapter and both counts are reset before subscribing, so each subscription
        // counts from zero.
        members = new ArrayList<>();
        membersAdapter = new MemberListAdapter(requireContext(), members);
        membersView.setAdapter(membersAdapter);
        studentCount = 0;
        teacherCount = 0;

        // Listen for the members of the group under the creator, the current user, newest first
        registration = AppUtils.userCollection(PreferenceManager.getDefaultSharedPreferences(requireContext()), "userId", "",
                FirebaseFirestore.getInstance().collection("Teachers"), "Groups")
                .document(((TeacherSingleGroup) requireActivity()).getGroupId()).collection("Members")
                .orderBy("timestamp", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public final void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                // On a query error the snapshot is null and the event is ignored, so the list,
                // counts and title keep their last values.
                if (documentSnapshots != null) {
                    // The first event reports every existing member as ADDED in the query's
                    // newest-first order, while later events carry only what changed, and members
                    // arriving later are appended at the end of the list.
                    for (DocumentChange dc : documentSnapshots.getDocumentChanges()) {
                        // Only added members are taken; any type other than "student" is counted
                        // as a teacher.
                        if (dc.getType() == DocumentChange.Type.ADDED) {
                            String id = dc.getDocument().getId();
                            Member member = dc.getDocument().toObject(Member.class).withID(id);

                            members.add(member);
                            memberIds.add(id);

                            // The match is exact and case-sensitive and reads the raw "type"
                            // field, so a type of "Student" is counted as a teacher.
                            if ("student".equals(dc.getDocument().getString("type"))) {
                                studentCount++;
                            } else {
                                teacherCount++;
                            }

                            membersAdapter.notifyDataSetChanged();
                        }
                    }

                    // With 3 teachers and 5 students the title reads "Participants (8, 3T and
                    // 5S)". An empty list gives "Participants (0)" plus the empty message.
                    if (members.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("You have not added any participant to the group.");
                        appState.participantsView.setText("Participants (0)");
                    } else {
                        emptyView.setVisibility(View.GONE);
                        StringBuilder sb = AppUtils.newBuilder("Participants (");
                        appState.participantsView.setText(sb.append(String.valueOf(teacherCount + studentCount)).append(", ")
                                .append(teacherCount).append("T and ").append(studentCount).append("S)").toString());
                    }

                    // The ids of the members already in the group, which the invite list leaves out.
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
}
