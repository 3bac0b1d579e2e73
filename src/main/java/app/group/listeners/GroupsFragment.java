package app.group.listeners;

import android.app.Activity;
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

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.student.HomeStudent;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import app.auth.AppState;
import app.auth.NotificationDbHelper;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's groups: groups with a stored notification row come first, then the remaining
 * groups.
 */
public class GroupsFragment extends androidx.fragment.app.Fragment
{
    public NotificationDbHelper dbHelper;
    public RecyclerView recyclerView;
    public ArrayList groups, allGroups, joinedIds, userIds, unusedIds;
    public ArrayList counts,labels;
    public GroupsAdapter adapter;
    public TextView emptyView ;
    public ListenerRegistration registration;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds only the list view and its divider; the data is loaded in onStart().
        View rootView = inflater.inflate(R.layout.groups_student_fragment, container, false);
        Context context = requireContext();
        dbHelper = new NotificationDbHelper(context);
        emptyView = rootView.findViewById(R.id.message);

        recyclerView = rootView.findViewById(R.id.lv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Add divider decoration to RecyclerView
        final int[] attrs = new int[]{android.R.attr.listDivider};
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs);
        final Drawable divider = styledAttributes.getDrawable(0);
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.marginLeft);
        int marginRight = getResources().getDimensionPixelSize(R.dimen.marginRight);
        // Insets the divider by the left and right margin dimensions so it does not span the full
        // row width.
        InsetDrawable insetDivider = new InsetDrawable(divider, marginLeft, 0, marginRight, 0);
        // The drawable has already been read, so the typed array can be recycled here.
        styledAttributes.recycle();

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(insetDivider);
        recyclerView.addItemDecoration(itemDecoration);
        return rootView;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Binds the lists held at this point; onStart() later replaces them and sets a new adapter.
        adapter = new GroupsAdapter(requireContext(), groups, counts, labels, this);
        recyclerView.setAdapter(adapter);
    }

	@Override
	public final void onStart()
	{
		super.onStart();
		final Context context = requireContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing "member" preference counts as non-student, so the Staff collection is read.
		String userType = prefs.getString("member", "");
		if (userType.equals("student")) userType = "Students";
		else userType = "Staff";
		groups = new ArrayList();
		allGroups = new ArrayList();
		joinedIds = new ArrayList();
		userIds = new ArrayList();
		unusedIds = new ArrayList();
		counts = new ArrayList();
		labels = new ArrayList();

		groups.clear();
		allGroups.clear();
		joinedIds.clear();
		userIds.clear();
		unusedIds.clear();
		counts.clear();
		labels.clear();

		// These are parallel lists: index q of each holds columns 1, 2 and 3 of the same stored
		// row.
		ArrayList <String> rowGroupIds = new ArrayList<>();
		ArrayList <String> rowLabels = new ArrayList<>();
		ArrayList <String> rowCounts = new ArrayList<>();

		Cursor cursor = dbHelper.getAllNotifications();
		while (cursor.moveToNext()) {
				rowGroupIds.add(cursor.getString(1));
				rowLabels.add(cursor.getString(2));
				rowCounts.add(cursor.getString(3));
		}
		cursor.close();
		dbHelper.close();

		final List<String> recentGroupIds=new ArrayList<>();
		final List<String> recentLabels=new ArrayList<>();
		final List<String> recentCounts=new ArrayList<>();
		// Reverses the rows so the last one read comes first; e.g. rows [X, Y, Z] become [Z, Y,
		// X].
		for(int q=rowGroupIds.size()-1; q>=0; q--){
				recentGroupIds.add(rowGroupIds.get(q));
				recentLabels.add(rowLabels.get(q));
				recentCounts.add(rowCounts.get(q));
		}

		// A new adapter is needed because the fields now point at new lists, while the adapter set
		// in onResume() still holds the old ones.
		adapter = new GroupsAdapter(context, groups, counts, labels, this);
		recyclerView.setAdapter(adapter);
		// One listener at a time: a reload replaces the one registered before.
		if (registration != null) registration.remove();
		registration = AppUtils.userCollection(prefs, "userId", "", FirebaseFirestore.getInstance().collection(userType), "Groups")
				.orderBy("timestamp", Query.Direction.DESCENDING)
				.addSnapshotListener(new EventListener<QuerySnapshot>() {
					@Override
					public final void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e)
					{
						// A null snapshot is skipped entirely, leaving the lists empty and the
						// view unchanged.
						if (documentSnapshots != null)
						{
							for (DocumentChange documentChange : documentSnapshots.getDocumentChanges())
							{
								switch (documentChange.getType())
								{
									// Only this change type adds a group, so allGroups and userIds
									// stay index-aligned.
									case ADDED:
										String docId = documentChange.getDocument().getId();
										Group groupDocument = documentChange.getDocument().toObject(Group.class).withID(docId);
										allGroups.add(groupDocument);
										userIds.add(groupDocument.userID);
										break;

									// REMOVED and MODIFIED restart the host only when it is a
									// HomeStudent; otherwise they have no effect.
									case REMOVED:
										Activity activity = getActivity();
										if (activity instanceof HomeStudent) {
											((HomeStudent)activity).restartActivity();
											// The reload lists every group again, so the rest of this event is dropped.
											return;
										}
										break;

									case MODIFIED:
										Activity host = getActivity();
										if (host instanceof HomeStudent) {
												((HomeStudent)host).restartActivity();
												return;
										}
								}
							}
							String joinedIdsText = TextUtils.join(",", userIds);
							// Stores every group's userID as one comma-separated string, which is
							// empty when there are none.
							AppUtils.putString(prefs, "groupsJoinedId", joinedIdsText);

							// Subscribe to the messaging topic of each joined group
							Activity activity = getActivity();
							if(activity instanceof HomeStudent) {
								// Without this check, an empty string would split into a single
								// empty topic.
								if(!joinedIdsText.equals("")) {
									String[] topics = joinedIdsText.split(",");
									for(int i=0; i<topics.length; i++)
										FirebaseMessaging.getInstance().subscribeToTopic(topics[i]);
								}
							}
							// Each event lists the groups afresh, so earlier rows are dropped first.
							groups.clear();
							counts.clear();
							labels.clear();
							joinedIds.clear();
							// Every stored row is checked, also when there are more rows than groups.
							for(int p = 0; p < Math.max(userIds.size(), recentGroupIds.size()); p++) {
									// The p < recentGroupIds.size() guard keeps the notification lists in
									// range when there are more groups than stored rows. Example:
									// userIds [A, B, C] and recentGroupIds [C, A] give C, then A, each with
									// its stored count and label.
									if(p < recentGroupIds.size() && userIds.contains(recentGroupIds.get(p))) {
											int index = userIds.indexOf(recentGroupIds.get(p));
											groups.add((Group)allGroups.get(index));
											counts.add(recentCounts.get(p));
											labels.add(recentLabels.get(p));
											joinedIds.add(recentGroupIds.get(p));
									}
							}
							// Groups not placed above follow in fetch order with count "0" and an
							// empty label, and joinedIds keeps them from appearing twice. In the
							// example, B comes last.
							for(int i = 0; i < userIds.size(); i++) {
									if(!joinedIds.contains(userIds.get(i))) {
											groups.add((Group)allGroups.get(i));
											counts.add("0");
											labels.add("");
									}
							}

							if (groups.size() == 0)
							{
								emptyView.setVisibility(View.VISIBLE);
							}
							else
							{
								emptyView.setVisibility(View.GONE);
							}
							// Shares the same list object, so later changes to groups are visible
							// there too.
							AppState.INSTANCE.groups = groups;
							adapter.notifyDataSetChanged();
						}
					}
		});
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// Never consumes a menu item.
		return false;
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		// No listening while the home is not shown; onStart lists the groups again.
		registration.remove();
	}
}
