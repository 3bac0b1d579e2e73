package app.groups;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.AppState;
import app.auth.NotificationDbHelper;
import app.util.AppUtils;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.student.HomeStudent;
import com.renlatia.fgsonlinec.teacher.GroupsCreated;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Lists the teacher's groups, merging Firestore documents with status and creator values kept in
 * the local notifications database.
 */
public class GroupListFragment extends Fragment {
    public GroupListAdapter adapter;
    public ArrayList<String> createdByList;
    public TextView emptyView;
    public ArrayList<Group> fetchedGroups;
    public ArrayList<Group> groups;
    public NotificationDbHelper localDb;
    public ArrayList<String> matchedCodes;
    public ArrayList<String> pendingCodes;
    public RecyclerView recyclerView;
    public ArrayList<String> statusList;
    public ArrayList<String> userIds;
    public ListenerRegistration registration;

    @Override
    public final void onResume() {
        super.onResume();
        // Recreates the adapter over the same list objects, so contents gathered so far stay
        // visible.
        this.adapter = new GroupListAdapter(requireContext(), this.groups, this.statusList, this.createdByList, this);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.groups_created_fragment, viewGroup, false);
        Context context = requireContext();
        NotificationDbHelper localDb = new NotificationDbHelper(context);
        this.localDb = localDb;
        this.emptyView = view.findViewById(R.id.message);
        this.recyclerView = view.findViewById(R.id.lv);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Uses the theme's list divider, inset by the marginLeft and marginRight dimensions so the
        // lines don't span the full width.
        int[] attrs = new int[]{android.R.attr.listDivider};
        TypedArray styledAttributes = requireContext().obtainStyledAttributes(attrs);
        Drawable drawable = styledAttributes.getDrawable(0);
        InsetDrawable insetDrawable = new InsetDrawable(drawable, getResources().getDimensionPixelSize(R.dimen.marginLeft), 0, getResources().getDimensionPixelSize(R.dimen.marginRight), 0);
        // The TypedArray is recycled right after the drawable is taken from it.
        styledAttributes.recycle();
        context = requireContext();
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(insetDrawable);
        this.recyclerView.addItemDecoration(dividerDecoration);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Each call replaces every list, so the merge below starts from empty lists.
        this.groups = new ArrayList<>();
        this.fetchedGroups = new ArrayList<>();
        this.matchedCodes = new ArrayList<>();
        this.userIds = new ArrayList<>();
        this.pendingCodes = new ArrayList<>();
        this.statusList = new ArrayList<>();
        this.createdByList = new ArrayList<>();
        this.groups.clear();
        this.fetchedGroups.clear();
        this.matchedCodes.clear();
        this.userIds.clear();
        this.pendingCodes.clear();
        this.statusList.clear();
        this.createdByList.clear();
        ArrayList<String> groupIds = new ArrayList<>();
        ArrayList<String> createdByValues = new ArrayList<>();
        ArrayList<String> statusValues = new ArrayList<>();
        // Columns 1, 2 and 3 of each row go into three parallel lists that share one index per
        // row.
        Cursor allNotifications = this.localDb.getAllNotifications();
        while (allNotifications.moveToNext()) {
            groupIds.add(allNotifications.getString(1));
            createdByValues.add(allNotifications.getString(2));
            statusValues.add(allNotifications.getString(3));
        }
        allNotifications.close();
        this.localDb.close();
        // Stored rows in reverse order
        ArrayList<String> reversedGroupIds = new ArrayList<>();
        ArrayList<String> reversedCreatedBy = new ArrayList<>();
        ArrayList<String> reversedStatus = new ArrayList<>();
        // Example: rows A, B, C become C, B, A; index i in the three reversed lists still points
        // to the same row.
        for (int size = groupIds.size() - 1; size >= 0; size--) {
            reversedGroupIds.add(groupIds.get(size));
            reversedCreatedBy.add(createdByValues.get(size));
            reversedStatus.add(statusValues.get(size));
        }
        this.adapter = new GroupListAdapter(requireContext(), this.groups, this.statusList, this.createdByList, this);
        this.recyclerView.setAdapter(this.adapter);
        // A reload replaces the listener registered before.
        if (this.registration != null) this.registration.remove();
        this.registration = AppUtils.userSubCollection(preferences, "userId", "", FirebaseFirestore.getInstance().collection("Teachers"), "Groups").orderBy("timestamp", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {

            @Override
            public final void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException exception) {
                FragmentActivity activity;
                // A null snapshot leaves the lists and the view untouched.
                if (querySnapshot != null) {
                    for (DocumentChange documentChange : querySnapshot.getDocumentChanges()) {
                        // ADDED appends the group; REMOVED and MODIFIED only call restartActivity
                        // when the host is HomeStudent.
                        if (documentChange.getType() == DocumentChange.Type.ADDED) {
                            String documentId = documentChange.getDocument().getId();
                            Group group = documentChange.getDocument().toObject(Group.class).withID(documentId);
                            // fetchedGroups and userIds stay index-aligned, which the indexOf
                            // lookup below depends on.
                            GroupListFragment.this.fetchedGroups.add(group);
                            GroupListFragment.this.userIds.add(group.userID);
                        } else if (documentChange.getType() == DocumentChange.Type.REMOVED) {
                            if (GroupListFragment.this.getActivity() instanceof HomeStudent) {
                                ((HomeStudent) GroupListFragment.this.getActivity()).restartActivity();
                            }
                        } else if (documentChange.getType() == DocumentChange.Type.MODIFIED && (GroupListFragment.this.getActivity() instanceof HomeStudent)) {
                            ((HomeStudent) GroupListFragment.this.getActivity()).restartActivity();
                        }
                    }
                    // The userIDs are stored as one comma-separated string under groupsJoinedId,
                    // for example "g1,g2".
                    String join = TextUtils.join(",", GroupListFragment.this.userIds);
                    AppUtils.putString(preferences, "groupsJoinedId", join);
                    activity = GroupListFragment.this.getActivity();
                    if (activity instanceof GroupsCreated) {
                        Objects.requireNonNull((GroupsCreated) activity);
                        // An empty string is skipped because splitting it would yield one empty
                        // element.
                        if (!join.equals("")) {
                            String[] split = join.split(",");
                            for (int i2 = 0; i2 < split.length; i2++) {
                                // Each id is passed to FirebaseMessaging only when the host
                                // activity is GroupsCreated.
                                FirebaseMessaging.getInstance().subscribeToTopic(split[i2]);
                            }
                        }
                    }
                    // Each event rebuilds the shown rows from all groups fetched so far.
                    GroupListFragment.this.groups.clear();
                    GroupListFragment.this.statusList.clear();
                    GroupListFragment.this.createdByList.clear();
                    GroupListFragment.this.matchedCodes.clear();
                    // First pass: a local row at index i3, newest first, whose id is among the
                    // fetched userIDs adds that group with its stored status and creator. Only the
                    // first reversedGroupIds.size() local rows, that is all of them, are checked.
                    for (int i3 = 0; i3 < reversedGroupIds.size(); i3++) {
                        if (i3 < reversedGroupIds.size() && GroupListFragment.this.userIds.contains(reversedGroupIds.get(i3))) {
                            int indexOf = GroupListFragment.this.userIds.indexOf(reversedGroupIds.get(i3));
                            GroupListFragment.this.groups.add(GroupListFragment.this.fetchedGroups.get(indexOf));
                            GroupListFragment.this.statusList.add(reversedStatus.get(i3));
                            GroupListFragment.this.createdByList.add(reversedCreatedBy.get(i3));
                            GroupListFragment.this.matchedCodes.add(reversedGroupIds.get(i3));
                        }
                    }
                    // Second pass: fetched groups with no matched local row are appended with
                    // status "0" and an empty creator.
                    for (int i4 = 0; i4 < GroupListFragment.this.userIds.size(); i4++) {
                        if (!GroupListFragment.this.matchedCodes.contains(GroupListFragment.this.userIds.get(i4))) {
                            GroupListFragment.this.groups.add(GroupListFragment.this.fetchedGroups.get(i4));
                            GroupListFragment.this.statusList.add("0");
                            GroupListFragment.this.createdByList.add("");
                        }
                    }
                    if (GroupListFragment.this.groups.size() == 0) {
                        GroupListFragment.this.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        GroupListFragment.this.emptyView.setVisibility(View.GONE);
                    }
                    // AppState holds a reference to this same list, not a copy.
                    AppState.INSTANCE.groupList = GroupListFragment.this.groups;
                    GroupListFragment.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The listener lives from onStart to onStop, so one listener at a time fills the lists.
        this.registration.remove();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        menuItem.getItemId();
        return false;
    }
}
