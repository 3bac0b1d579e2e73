/*
 * Lets a teacher check users on a single pager page and invite them into a group. onCreate copies
 * the group's extras into the shared AppState singleton and builds one GroupsCreatedFragment page.
 * The options menu switches between the Students, Teachers and Staff tabs, and each switch sets
 * currentTab and AppState.userType together and rebuilds the page; search text goes to the page
 * adapter's filter. The floating button asks for confirmation and gathers the checked indexes from
 * the page's MemberAdapter. It then commits one Firestore batch that writes a Group document under
 * each invitee and a Member document in the teacher's group, passing the adapter and AppState to
 * InviteSentListener.
 */
package com.renlatia.fgsonlinec.teacher.single_group;

import util.AppUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.auth.AppState;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.model.Member;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import app.group.callback.GroupsCreatedFragment;
import app.group.callback.InviteSentListener;
import app.group.callback.MemberAdapter;

import java.util.ArrayList;

public class TeacherSingleGroupAddMember extends AppCompatActivity {

    public ViewPager viewPager;
    public MaterialSearchView searchView;
    public Toolbar toolbar;
    public TextView subTitle;
    /**
     * Always the page built by the latest setupViewPager call; the invite and selection handlers
     * cast it to GroupsCreatedFragment to reach its adapter.
     */
    public Fragment fragment;
    /**
     * Also names the Firestore collection that receives each invitee's Group document, so its
     * three values, "Students", "Teachers" and "Staff", double as collection names.
     */
    public String currentTab = "Students";
    /**
     * Static, so the button is reachable through the class without an activity instance; every tab
     * switch hides it, and select-all shows or hides it.
     */
    public static FloatingActionButton addFab;

    /**
     * Builds a fresh adapter holding one new GroupsCreatedFragment on every call, so a tab switch
     * replaces the page instead of reusing it.
     */
    public final void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        fragment = new GroupsCreatedFragment();
        adapter.fragments.add(fragment);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_single_group_add_member);

        viewPager = findViewById(R.id.view_pager);
        // Set before the first page is built, to match currentTab's starting value "Students"; the
        // tab switches keep the two in step.
        AppState.INSTANCE.userType = "Students";
        setupViewPager(viewPager);

        // The group's extras are kept in AppState (userName holds the group name). The Group
        // constructor and the write paths below read them back from there.
        AppState.INSTANCE.groupId = getIntent().getStringExtra("groupId");
        AppState.INSTANCE.userName = getIntent().getStringExtra("groupName");
        AppState.INSTANCE.groupDescription = getIntent().getStringExtra("groupDescription");
        AppState.INSTANCE.groupCreatedByEmail = getIntent().getStringExtra("groupCreatedByEmail");
        AppState.INSTANCE.groupCreatedById = getIntent().getStringExtra("groupCreatedById");
        AppState.INSTANCE.groupTime = getIntent().getStringExtra("time");
        AppState.INSTANCE.groupCode = getIntent().getStringExtra("groupCode");
        AppState.INSTANCE.groupCodeRw = getIntent().getStringExtra("groupCodeRw");
        AppState.INSTANCE.groupCodePrefix = getIntent().getStringExtra("groupCodePrefix");
        AppState.INSTANCE.groupStatus = getIntent().getStringExtra("status");
        AppState.INSTANCE.autoAccept = getIntent().getStringExtra("tag1");
        AppState.INSTANCE.groupRole = getIntent().getStringExtra("tag2");
        AppState.INSTANCE.groupType = getIntent().getStringExtra("tag3");

        ImageButton backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        addFab = findViewById(R.id.fab);

        addFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_color)));
        addFab.setRippleColor(getResources().getColor(R.color.fab_color_ripple));

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is cancelable and Cancel has no listener, so backing out writes
                // nothing and leaves the checks as they were.
                new AlertDialog.Builder(TeacherSingleGroupAddMember.this)
                        .setMessage("Send invitation to join the group?")
                        .setCancelable(true)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The adapter belongs to the page of the tab shown now, so only
                                // that tab's checks are read.
                                MemberAdapter adapter = ((GroupsCreatedFragment) fragment).adapter;

                                // Collect the positions of all checked members
                                String selected = "no";
                                // selectedIds holds the checked indexes of users.
                                // Checked indexes are appended to selectedPositions, and the flag
                                // records whether any box was checked.
                                for (int i = 0; i < adapter.users.size(); i++) {
                                    // selectedIds stores indexes as strings: with four users and
                                    // selectedIds {"0","2"}, only i=0 and i=2 match,
                                    // selectedPositions gains 0 and 2, and the flag becomes "yes".
                                    if (adapter.selectedIds.contains(String.valueOf(i))) {
                                        adapter.selectedPositions.add(i);
                                        selected = "yes";
                                    }
                                }

                                if (selected.equals("yes")) {
                                    // The loading dialog uses the adapter's context, cannot be
                                    // cancelled and hides its message text; it is stored on the
                                    // adapter, which InviteSentListener receives along with the
                                    // batch result.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.WrapContentDialog);
                                    View view = ((LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                            .inflate(R.layout.loading_layout, null);
                                    builder.setView(view);
                                    builder.setCancelable(false);
                                    ((TextView) view.findViewById(R.id.tvm)).setVisibility(View.INVISIBLE);
                                    adapter.loadingDialog = builder.create();
                                    adapter.loadingDialog.show();

                                    AppState state = AppState.INSTANCE;
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(adapter.context);
                                    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                                    WriteBatch batch = firestore.batch();
                                    // One Group value is shared by every invitee, with "invited"
                                    // and "active" and six trailing empty strings; its fourth
                                    // argument is this device's stored userId, while the other
                                    // fields come from AppState.
                                    Group group = new Group(state.userName, state.groupDescription, state.groupCreatedByEmail,
                                            prefs.getString("userId", ""), state.groupCode, state.groupCodeRw,
                                            state.groupCodePrefix, "invited", "active", "", "", "", "", "", "");

                                    // Write the invitation both to the invitee and to the group's member list
                                    for (int i = 0; i < adapter.selectedPositions.size(); i++) {
                                        // Each selected position adds two writes, so three
                                        // invitees make six, all committed together; a Firestore
                                        // batch allows at most 500 writes, which is 250 invitees
                                        // per commit.
                                        int position = adapter.selectedPositions.get(i);
                                        // The Member copies the user's fields at this position,
                                        // with status "invited" and three empty trailing strings.
                                        Member member = new Member(adapter.users.get(position).getName(),
                                                adapter.users.get(position).getEmail(),
                                                adapter.users.get(position).getMobileNo(),
                                                adapter.users.get(position).getCurrentClass(),
                                                adapter.users.get(position).getType(),
                                                adapter.users.get(position).getSchoolId(), "invited",
                                                adapter.users.get(position).getLoggedIn(), "", "", "");
                                        // The tab shown when Yes is pressed decides which
                                        // collection receives the invitation. The document under
                                        // Groups is keyed by the group id.
                                        batch.set(firestore.collection(currentTab).document(adapter.users.get(position).userID)
                                                .collection("Groups").document(state.groupId), group);
                                        // The same userID keys both documents, which pairs the
                                        // invitee's Group entry with the Member entry under the
                                        // teacher's group.
                                        batch.set(AppUtils.userCollection(prefs, "userId", "", firestore.collection("Teachers"), "Groups")
                                                .document(state.groupId).collection("Members").document(adapter.users.get(position).userID), member);
                                    }
                                    // The listener runs once, after the whole batch succeeds or
                                    // fails, and gets the adapter, which holds the loading dialog
                                    // and positions, plus AppState with the group data.
                                    batch.commit().addOnCompleteListener(new InviteSentListener(adapter, state));
                                } else {
                                    // With nothing checked, the positions list is emptied, the
                                    // button is hidden and a prompt is shown; no write is made.
                                    adapter.selectedPositions.clear();
                                    addFab.setVisibility(View.GONE);
                                    new AlertDialog.Builder(adapter.context)
                                            .setMessage("Select a member to sent invitation.")
                                            .setPositiveButton("Ok", null)
                                            .create()
                                            .show();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });

        searchView = findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_c);
        searchView.setEllipsize(true);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden; the group name and the tab subtitle go in separate
        // TextViews instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView titleText = findViewById(R.id.title);
        titleText.setText(getIntent().getStringExtra("groupName"));

        subTitle = findViewById(R.id.sub_title);
        subTitle.setText("Add participants (students)");


        // Asks for the menu to be rebuilt, which runs onCreateOptionsMenu and binds the search
        // view to its menu item.
        invalidateOptionsMenu();

        searchView.setOnSearchViewListener(new SearchViewListener());
    }

    /**
     * Pages come from its own fragments list, so the page count is the number setupViewPager
     * added, which is one.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter {
        public final ArrayList<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        // Each adapter's page gets its own id, so the pager attaches this adapter's fragment and
        // not the one a previous tab left in the fragment manager.
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(fragments.get(position));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_teacher_single_group_add_member, menu);

        MenuItem item = menu.findItem(R.id.search);
        MenuItem itemClass = menu.findItem(R.id.class_s);
        // The class_s item is hidden each time the menu is built.
        itemClass.setVisible(false);
        searchView = findViewById(R.id.search_view);
        // The search view is looked up again and tied to the search menu item, which opens it.
        searchView.setMenuItem(item);

        MaterialSearchView.OnQueryTextListener queryListener = new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both callbacks return false, leaving submission handling to the search view's
                // default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                ((GroupsCreatedFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).adapter.getFilter().filter(query);
                return false;
            }
        };

        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.students:
                // Choosing the tab already shown does nothing, so its page and checks stay.
                // Otherwise, picking Teachers from Students sets currentTab and userType to
                // "Teachers", updates the subtitle, hides the button and builds a new page.
                if (!currentTab.equals("Students")) {
                    currentTab = "Students";
                    subTitle.setText("Add participants (students)");
                    addFab.setVisibility(View.GONE);
                    AppState.INSTANCE.userType = "Students";
                    setupViewPager(viewPager);
                }
                break;
            case R.id.teachers:
                if (!currentTab.equals("Teachers")) {
                    currentTab = "Teachers";
                    subTitle.setText("Add participants (teachers)");
                    addFab.setVisibility(View.GONE);
                    AppState.INSTANCE.userType = "Teachers";
                    setupViewPager(viewPager);
                }
                break;
            case R.id.others:
                if (!currentTab.equals("Staff")) {
                    currentTab = "Staff";
                    subTitle.setText("Add participants (other-staffs)");
                    addFab.setVisibility(View.GONE);
                    AppState.INSTANCE.userType = "Staff";
                    setupViewPager(viewPager);
                }
                break;
            case R.id.select_all: {
                // Every index of users is checked, bound on screen or not.
                MemberAdapter adapter = ((GroupsCreatedFragment) fragment).adapter;
                // Example: with five users, selectedIds becomes "0" to "4"; the button shows
                // unless users is empty, and refresh redraws the checks.
                adapter.selectedIds.clear();
                for (int i = 0; i < adapter.users.size(); i++) {
                    adapter.selectedIds.add(String.valueOf(i));
                }
                addFab.setVisibility(adapter.selectedIds.size() == 0 ? View.GONE : View.VISIBLE);
                adapter.refresh();
                break;
            }
            case R.id.unselect_all:
                ((GroupsCreatedFragment) fragment).adapter.deselectAll();
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the voice search request
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // Only the first match is used, and a non-empty one becomes the query without being
            // submitted; a null list, an empty list or empty text changes nothing.
            if (matches != null && matches.size() > 0) {
                String searchText = matches.get(0);

                if (!TextUtils.isEmpty(searchText)) {
                    searchView.setQuery(searchText, false);
                }
            }

            return;
        }
        // Any other request code, or a voice result that is not RESULT_OK, goes to the default
        // handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen and returns to the screen that started it; AppState keeps
        // the group values copied in onCreate.
        finish();
    }

    @Override
    public void onStart() {
        // Sets fade animations for the screen change before the normal start work runs.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }
}
