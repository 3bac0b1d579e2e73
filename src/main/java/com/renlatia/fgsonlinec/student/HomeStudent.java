/*
 * Builds the home screen and fills the toolbar title from saved settings or from the user's
 * Schools record. It also wires the toolbar search to the list filter of page 0. The join dialog
 * is built anew each time the join item is tapped. Listener classes get this activity, work
 * through its public fields and call fetchGroup, showLoading and hideLoading. Those three touch
 * the dialog's views, so the dialog must have been opened first. Group details found by fetchGroup
 * stay in the public fields for the join step.
 */
package com.renlatia.fgsonlinec.student;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.auth.AccessChecker;
import app.auth.AppState;
import app.group.listeners.DismissDialogClickListener;
import app.group.listeners.DisplayNameListener;
import app.group.listeners.GroupCodeTextWatcher;
import app.group.listeners.GroupsFragment;
import app.group.listeners.JoinGroupClickListener;
import app.group.listeners.SendRequestClickListener;
import app.group.listeners.SilentFailureListener;

import com.renlatia.fgsonlinec.ChooseSchool;
import com.renlatia.fgsonlinec.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

/**
 * Student and staff home screen. It lists the user's groups in a one-page pager, filters them from
 * the toolbar search, and hosts the join-by-code dialog.
 */
public class HomeStudent extends AppCompatActivity {

    /**
     * Default shared preferences, set in onCreate; the display name and school id are read from
     * here.
     */
    public SharedPreferences prefs;
    /**
     * Toolbar text that shows the saved display name, or the placeholder until a name is known.
     */
    public TextView title;
    public AccessChecker accessChecker = new AccessChecker();

    /**
     * A new dialog is made each time join is tapped; this field and the view fields below always
     * point at the latest one.
     */
    public AlertDialog joinDialog;
    public EditText codeInput;
    public TextView errorText;
    public ImageButton selectButton;
    public Button doneButton;
    public RelativeLayout resultLayout;
    /** "yes" once a found group is selected: the done button then joins instead of searching. */
    public String joinState = "no";

    // Set by the code lookup (AllGroups) and by fetchGroup; GroupJoinCheckListener writes them.
    public String teacherId, groupId, extra1;
    /**
     * Filled by fetchGroup when the group is active; earlier values stay when a lookup fails or
     * finds nothing.
     */
    public String groupName, groupDescription, createdByEmail, createdById, groupCode, groupCodeRw, groupCodePrefix, tag3;

    private ViewPager viewPager;
    private MaterialSearchView searchView;
    private TextView nameText, adminText;
    private Button cancelButton;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_student);
        // A push in the foreground brings the home back only while this is "no";
        // StudentGroupMessages sets it to "yes".
        AppState.INSTANCE.pushKeepsScreen = "no";

        viewPager = findViewById(R.id.view_pager);
        // One page: the search and restartActivity rely on page 0 being the GroupsFragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Fragment getItem(int position) {
                // Called only when the fragment manager holds no fragment for the page yet, so the
                // list made here is the one instantiateItem returns later.
                return new GroupsFragment();
            }
        });
        searchView = findViewById(R.id.search_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden, leaving the title view as the only name shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title = findViewById(R.id.title);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved display name, a placeholder title is shown and the school record supplies
        // the name (DisplayNameListener saves and shows it).
        if (prefs.getString("displayName", "").equals("")) {
            title.setText("MySchool");
            String schoolId = prefs.getString("schoolId", "");
            // No school has been chosen yet: the school picker opens on top, and this screen stays
            // underneath because it is not finished.
            if (schoolId.equals("")) {
                startActivity(new Intent(HomeStudent.this, ChooseSchool.class));
            } else {
                // Reads, once, the Schools document with the saved id.
                Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("Schools").document(schoolId).get();
                // The success listener runs on the main thread, where views may be changed.
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new DisplayNameListener(this));
                task.addOnFailureListener(new SilentFailureListener());
            }
        } else {
            // A saved name is shown at once, with no lookup.
            title.setText(prefs.getString("displayName", ""));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_student, menu);
        // Ties the search view to the menu's search item, so tapping the item opens it.
        searchView.setMenuItem(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, since filtering already follows every change to
                // the text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change of the query re-filters the list of page 0.
                GroupsFragment page = (GroupsFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
                page.adapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the join item is handled here; every other item goes to the default handling.
        if (item.getItemId() != R.id.join) {
            return super.onOptionsItemSelected(item);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated without a parent; the dialog becomes its parent once the view is set on it.
        View view = getLayoutInflater().inflate(R.layout.join_group_layout, null);
        codeInput = view.findViewById(R.id.code);
        nameText = view.findViewById(R.id.name);
        adminText = view.findViewById(R.id.admin);
        errorText = view.findViewById(R.id.error);
        selectButton = view.findViewById(R.id.select);
        cancelButton = view.findViewById(R.id.cancel);
        doneButton = view.findViewById(R.id.done);
        resultLayout = view.findViewById(R.id.rl);
        progressBar = view.findViewById(R.id.prgress_bar);

        // Each open starts clean: no result row, no error, "Search" and the unselected box.
        resultLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        doneButton.setText("Search");
        selectButton.setImageResource(R.drawable.box_icon);
        resultLayout.setBackground(getDrawable(R.drawable.round_button_grey2));
        joinState = "no";

        // Each open puts new listeners on fresh views, so no listener from an earlier dialog stays
        // attached.
        codeInput.addTextChangedListener(new GroupCodeTextWatcher(this));
        selectButton.setOnClickListener(new SendRequestClickListener(this));
        // Not cancelable, so back presses and outside taps leave it open; it stays until code
        // dismisses it.
        joinDialog = builder.setView(view).setCancelable(false).create();
        joinDialog.show();
        // Done and cancel are views inside the layout, not dialog buttons, so their listeners can
        // be set after show.
        doneButton.setOnClickListener(new JoinGroupClickListener(this));
        cancelButton.setOnClickListener(new DismissDialogClickListener(this));
        return true;
    }

    /** Reads Teachers/{teacherId}/Groups/{groupId} and shows it in the join dialog when active. */
    public void fetchGroup(String teacherId, String groupId) {
        // A one-time read of the group, not a live listener.
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("Teachers").document(teacherId)
                .collection("Groups").document(groupId).get();
        // Runs on the main thread because it changes the dialog's views.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // The dialog is unlocked first in every outcome, so it never stays disabled after
                // a reply.
                hideLoading();
                // No document under that teacher and id counts as a wrong code.
                if (!documentSnapshot.exists()) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Invalid group code");
                } else if (!documentSnapshot.getString("status").equals("active")) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Group has been deactivated");
                } else {
                    // All details are copied into the fields before the row appears, so the steps
                    // that follow can use them.
                    groupName = documentSnapshot.getString("name");
                    groupDescription = documentSnapshot.getString("description");
                    createdByEmail = documentSnapshot.getString("createdByEmail");
                    createdById = documentSnapshot.getString("createdById");
                    groupCode = documentSnapshot.getString("groupCode");
                    groupCodeRw = documentSnapshot.getString("groupCodeRw");
                    groupCodePrefix = documentSnapshot.getString("groupCodePrefix");
                    tag3 = documentSnapshot.getString("tag3");
                    // tag3 may be absent from the document; a missing value becomes the empty
                    // string.
                    if (tag3 == null) {
                        tag3 = "";
                    }
                    resultLayout.setVisibility(View.VISIBLE);
                    nameText.setText(groupName);
                    adminText.setText(createdByEmail);
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed read unlocks the dialog and asks for a retry; the group fields keep
                // their earlier values.
                hideLoading();
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Please try again");
            }
        });
    }

    /** Locks the code field and both buttons while a lookup or join runs. */
    public void showLoading() {
        // The select button is neither locked here nor unlocked in hideLoading.
        progressBar.setVisibility(View.VISIBLE);
        codeInput.setEnabled(false);
        cancelButton.setEnabled(false);
        doneButton.setEnabled(false);
    }

    /**
     * Undoes showLoading; fetchGroup calls it first in both of its outcomes.
     */
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        codeInput.setEnabled(true);
        cancelButton.setEnabled(true);
        doneButton.setEnabled(true);
    }

    /**
     * Called when one of the user's group documents changes or goes: lists the groups again in
     * place, without bringing this screen to the front.
     */
    public void restartActivity() {
        ((GroupsFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).onStart();
    }
}
