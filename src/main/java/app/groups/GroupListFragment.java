/*
 * Builds the group list in onStart and keeps it live until onStop through a Firestore snapshot
 * listener on the user's Groups collection, newest timestamp first. Each onStart reads the local
 * notification rows once, replaces every list field with a new empty list and binds a new adapter
 * to those lists. Each snapshot event then refills the same lists in place and calls
 * notifyDataSetChanged. onResume binds another adapter to whatever lists are current, and onStop
 * removes the listener. The merged list is also handed to AppState and the fetched ids to
 * preferences. When the host is GroupsCreated, each id becomes a messaging topic subscription.
 */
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
import util.AppUtils;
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

/**
 * Lists the teacher's groups, merging Firestore documents with the unread counts and last
 * messages kept in the local notifications database.
 */
public class GroupListFragment extends Fragment {
    public GroupListAdapter adapter;
    /**
     * unreadCounts and lastMessages are index-aligned with groups: entry i holds the count and
     * last message for groups.get(i).
     */
    public ArrayList<String> lastMessages;
    public TextView emptyView;
    public ArrayList<Group> fetchedGroups;
    public ArrayList<Group> groups;
    public NotificationDbHelper localDb;
    /**
     * Ids placed by the first merge pass; the second pass uses them to skip those groups.
     */
    public ArrayList<String> matchedGroupIds;
    public ArrayList<String> pendingCodes;
    public RecyclerView recyclerView;
    public ArrayList<String> unreadCounts;
    public ArrayList<String> fetchedGroupIds;
    public ListenerRegistration registration;

    @Override
    public final void onResume() {
        super.onResume();
        // onResume follows onStart, so these are the lists the current listener fills. A new
        // adapter on them shows the latest rows.
        this.adapter = new GroupListAdapter(requireContext(), this.groups, this.unreadCounts, this.lastMessages, this);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.groups_created_fragment, viewGroup, false);
        Context context = requireContext();
        this.localDb = new NotificationDbHelper(context);
        this.emptyView = view.findViewById(R.id.message);
        this.recyclerView = view.findViewById(R.id.lv);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The theme's listDivider drawable is wrapped in an InsetDrawable so dividers stop at the
        // left and right margin dimensions instead of spanning the full width.
        int[] attrs = new int[]{android.R.attr.listDivider};
        TypedArray styledAttributes = requireContext().obtainStyledAttributes(attrs);
        Drawable drawable = styledAttributes.getDrawable(0);
        InsetDrawable insetDrawable = new InsetDrawable(drawable, getResources().getDimensionPixelSize(R.dimen.marginLeft), 0, getResources().getDimensionPixelSize(R.dimen.marginRight), 0);
        // The TypedArray is recycled only after the drawable has been read from it.
        styledAttributes.recycle();
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(insetDrawable);
        this.recyclerView.addItemDecoration(dividerDecoration);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Fresh lists on each start keep rows from an earlier listener out of the new ones; the
        // adapter built below holds these new references.
        this.groups = new ArrayList<>();
        this.fetchedGroups = new ArrayList<>();
        this.matchedGroupIds = new ArrayList<>();
        this.fetchedGroupIds = new ArrayList<>();
        this.pendingCodes = new ArrayList<>();
        this.unreadCounts = new ArrayList<>();
        this.lastMessages = new ArrayList<>();
        ArrayList<String> groupIds = new ArrayList<>();
        ArrayList<String> messageValues = new ArrayList<>();
        ArrayList<String> countValues = new ArrayList<>();
        Cursor allNotifications = this.localDb.getAllNotifications();
        // Columns 1, 2 and 3 of each local row are used as group id, last message and unread
        // count, and the three lists stay index-aligned.
        while (allNotifications.moveToNext()) {
            groupIds.add(allNotifications.getString(1));
            messageValues.add(allNotifications.getString(2));
            countValues.add(allNotifications.getString(3));
        }
        allNotifications.close();
        this.localDb.close();
        // Stored rows in reverse order
        ArrayList<String> reversedGroupIds = new ArrayList<>();
        ArrayList<String> reversedMessages = new ArrayList<>();
        ArrayList<String> reversedCounts = new ArrayList<>();
        for (int i = groupIds.size() - 1; i >= 0; i--) {
            reversedGroupIds.add(groupIds.get(i));
            reversedMessages.add(messageValues.get(i));
            reversedCounts.add(countValues.get(i));
        }
        // The adapter is bound to the still-empty lists before the listener starts, so the first
        // snapshot fills what it shows.
        this.adapter = new GroupListAdapter(requireContext(), this.groups, this.unreadCounts, this.lastMessages, this);
        this.recyclerView.setAdapter(this.adapter);
        // A reload replaces the listener registered before.
        if (this.registration != null) this.registration.remove();
        // Registers on the Groups collection that AppUtils.userCollection builds from the stored
        // userId, ordered by timestamp descending, so fetched groups arrive newest first.
        this.registration = AppUtils.userCollection(preferences, "userId", "", FirebaseFirestore.getInstance().collection("Teachers"), "Groups").orderBy("timestamp", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {

            @Override
            public final void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException exception) {
                FragmentActivity activity;
                // A null snapshot, as on a listener error, leaves the lists as they were; the
                // exception is never read.
                if (querySnapshot != null) {
                    for (DocumentChange documentChange : querySnapshot.getDocumentChanges()) {
                        // ADDED appends the group; REMOVED and MODIFIED only call restartActivity
                        // when the host is HomeStudent.
                        if (documentChange.getType() == DocumentChange.Type.ADDED) {
                            String documentId = documentChange.getDocument().getId();
                            Group group = documentChange.getDocument().toObject(Group.class).withID(documentId);
                            // fetchedGroups and fetchedGroupIds stay index-aligned, which the indexOf
                            // lookup below depends on.
                            GroupListFragment.this.fetchedGroups.add(group);
                            // The id kept is the group's userID field, and it is the value that
                            // local rows and topic names are matched against.
                            GroupListFragment.this.fetchedGroupIds.add(group.userID);
                        } else if (documentChange.getType() == DocumentChange.Type.REMOVED) {
                            if (GroupListFragment.this.getActivity() instanceof HomeStudent) {
                                ((HomeStudent) GroupListFragment.this.getActivity()).restartActivity();
                            }
                        } else if (documentChange.getType() == DocumentChange.Type.MODIFIED && (GroupListFragment.this.getActivity() instanceof HomeStudent)) {
                            ((HomeStudent) GroupListFragment.this.getActivity()).restartActivity();
                        }
                    }
                    // The group ids are stored as one comma-separated string under groupsJoinedId,
                    // for example "g1,g2".
                    String join = TextUtils.join(",", GroupListFragment.this.fetchedGroupIds);
                    // Overwritten on each event with all ids fetched so far.
                    AppUtils.putString(preferences, "groupsJoinedId", join);
                    activity = GroupListFragment.this.getActivity();
                    if (activity instanceof GroupsCreated) {
                        // An empty join is skipped because "".split(",") yields one empty string,
                        // which would otherwise be subscribed as a topic.
                        if (!join.equals("")) {
                            String[] split = join.split(",");
                            for (int i = 0; i < split.length; i++) {
                                FirebaseMessaging.getInstance().subscribeToTopic(split[i]);
                            }
                        }
                    }
                    // Each event rebuilds the shown rows from all groups fetched so far.
                    GroupListFragment.this.groups.clear();
                    GroupListFragment.this.unreadCounts.clear();
                    GroupListFragment.this.lastMessages.clear();
                    GroupListFragment.this.matchedGroupIds.clear();
                    // First pass: each local row, newest first, whose id is among the
                    // fetched group ids adds that group with its stored count and last message.
                    for (int row = 0; row < reversedGroupIds.size(); row++) {
                        // Example: reversed local ids [g3, g2, g1] and fetched ids [g1, g2, g4]
                        // add g2 and g1 with their stored counts here, then g4 with "0" in the
                        // second pass, giving rows g2, g1, g4. A local id present in two rows adds
                        // its group twice.
                        if (GroupListFragment.this.fetchedGroupIds.contains(reversedGroupIds.get(row))) {
                            // indexOf returns the first position, so if an id was fetched twice,
                            // the first fetched group is used.
                            int indexOf = GroupListFragment.this.fetchedGroupIds.indexOf(reversedGroupIds.get(row));
                            GroupListFragment.this.groups.add(GroupListFragment.this.fetchedGroups.get(indexOf));
                            GroupListFragment.this.unreadCounts.add(reversedCounts.get(row));
                            GroupListFragment.this.lastMessages.add(reversedMessages.get(row));
                            GroupListFragment.this.matchedGroupIds.add(reversedGroupIds.get(row));
                        }
                    }
                    // Second pass: fetched groups with no matched local row are appended with
                    // count "0" and an empty last message.
                    for (int i = 0; i < GroupListFragment.this.fetchedGroupIds.size(); i++) {
                        if (!GroupListFragment.this.matchedGroupIds.contains(GroupListFragment.this.fetchedGroupIds.get(i))) {
                            GroupListFragment.this.groups.add(GroupListFragment.this.fetchedGroups.get(i));
                            GroupListFragment.this.unreadCounts.add("0");
                            GroupListFragment.this.lastMessages.add("");
                        }
                    }
                    // The empty message shows only when neither pass added a row.
                    if (GroupListFragment.this.groups.size() == 0) {
                        GroupListFragment.this.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        GroupListFragment.this.emptyView.setVisibility(View.GONE);
                    }
                    // AppState gets this same list object, not a copy. Later events that clear and
                    // refill it change what AppState holds until the next onStart swaps in a new
                    // list.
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
        // Returning false leaves menu item handling to other handlers.
        return false;
    }
}
