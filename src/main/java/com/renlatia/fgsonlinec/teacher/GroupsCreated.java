/*
 * Serves as the teacher's home screen: a one-page pager shows a group list that the toolbar search
 * box filters as the user types, the title comes from the saved display name or else from the
 * school's Firestore document, and the toolbar menu opens other screens. The join entry builds a
 * dialog whose views are kept in public fields; listeners handed this activity are attached to
 * them, and fetchGroup, showLoading and hideLoading update those same views. Logout clears the
 * saved session keys, signs out of Firebase Auth and erases the app's data.
 */
package com.renlatia.fgsonlinec.teacher;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.auth.AccessChecker;
import app.auth.AppState;

import app.groups.DismissClickListener;
import app.groups.DisplayNameLoadListener;
import app.groups.GroupCodeSearchClickListener;
import app.groups.GroupListFragment;
import app.groups.NoOpFailureListener;
import app.groups.SearchTextWatcher;
import app.groups.SendRequestClickListener;

import util.AppUtils;

import com.renlatia.fgsonlinec.ChooseSchool;
import com.renlatia.fgsonlinec.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import com.google.firebase.firestore.DocumentSnapshot;

public class GroupsCreated extends AppCompatActivity {

    public MaterialSearchView searchView;
    public ViewPager viewPager;
    /**
     * Request code that onActivityResult matches to take speech recognizer results; results with
     * any other code go to the superclass.
     */
    static final int REQ_CODE_SPEECH_INPUT = 9999;
    public SharedPreferences prefs;
    public TextView title;
    public AlertDialog joinDialog;
    public EditText code;
    public TextView gname,gowner,errorText;
    public ImageButton select;
    public Button cancel, done;
    public ProgressBar progressBar;
    public RelativeLayout resultLayout;
    /**
     * Set back to "no" each time the join dialog is built.
     */
    public String joinStatus="no";
    /**
     * Filled by fetchGroup from an active group's document, so they hold the last group found;
     * after such a load gtag3 is "" rather than null when the document has no tag3.
     */
    public String groupDescription,createdByEmail,createdById,groupCode,groupCodeRw,groupCodePrefix,gtag3,groupId,groupName,autoAccept;
    public Toolbar mToolbar;
    public String groupTeacherId;
    /**
     * Supplies the connection check that gates logout, and the access request shown when offline.
     */
    public AccessChecker accessChecker = new AccessChecker();
    /**
     * Process-wide state object; onCreate writes its pushKeepsScreen flag.
     */
    public AppState appState=AppState.INSTANCE;

    @Override
    public void onStart() {
         // Sets a fade for the pending window transition each time the screen starts.
         overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch ends by returning true, so no menu selection is passed on to the
        // superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.create:
                Intent newGroupIntent = new Intent(this,NewGroup.class);
                startActivity(newGroupIntent);
                break;

            // Starts a new instance of this screen, which rebuilds the list and reloads the title;
            // this instance is not finished and stays beneath it.
            case R.id.refresh:
                Intent refreshIntent = new Intent(this,GroupsCreated.class);
                startActivity(refreshIntent);
                break;

            case R.id.profile:
                Intent accountIntent = new Intent(this,TeacherAccount.class);
                startActivity(accountIntent);
                break;

            // The dialog is not cancelable, so Back or a tap outside does not close it; it closes
            // only when joinDialog is dismissed.
            case R.id.join:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                View view = getLayoutInflater().inflate(R.layout.join_group_layout,null);
                alert.setView(view);
                alert.setCancelable(false);

                // These fields are reassigned each time the join dialog opens. fetchGroup,
                // showLoading and hideLoading therefore act on the most recently opened dialog,
                // and need it to have been opened at least once.
                code = view.findViewById(R.id.code);
                gname = view.findViewById(R.id.name);
                gowner = view.findViewById(R.id.admin);
                errorText = view.findViewById(R.id.error);
                select = view.findViewById(R.id.select);
                cancel = view.findViewById(R.id.cancel);
                done = view.findViewById(R.id.done);
                resultLayout = view.findViewById(R.id.rl);
                progressBar = view.findViewById(R.id.prgress_bar);

                // Sets the starting state of the fresh views: no result row or error, the done
                // button labelled Search, the plain box icon and a grey result background.
                resultLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                done.setText("Search");
                select.setImageResource(R.drawable.box_icon);
                resultLayout.setBackground(getDrawable(R.drawable.round_button_grey2));
                joinStatus="no";

                // The code field's text watcher and the select icon's click handler are built
                // around this activity rather than the dialog.
                code.addTextChangedListener(new SearchTextWatcher(this));

                select.setOnClickListener(new SendRequestClickListener(this));

                joinDialog = alert.create();
                joinDialog.show();

                // The search and cancel handlers are attached after show(). They keep a reference
                // to this activity and reach the dialog through joinDialog and the fields above.
                done.setOnClickListener(new GroupCodeSearchClickListener(this));

                cancel.setOnClickListener(new DismissClickListener(this));

                break;

            case R.id.logout:
                // Asks for confirmation first; Cancel has no listener and only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Logout")
                        .setMessage(AppUtils.newBuilder("The app will quit if you proceed. You will have to relaunch the app to login again.")
                                .append(System.lineSeparator())
                                .append(System.lineSeparator())
                                .append("Do you want to logout?")
                                .toString())
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                            @SuppressWarnings("ConstantConditions")
                            @Override
                            public void onClick(DialogInterface d, int i) {

                                // Offline, nothing is cleared: the dialog closes and the access
                                // request is shown instead.
                                if (accessChecker.isConnected(GroupsCreated.this)) {

                                    // Resets each session key listed here, with loggedIn set to
                                    // "no" and the rest to empty strings, before signing out.
                                    AppUtils.putString(prefs, "loggedIn", "no");
                                    AppUtils.putString(prefs, "emailSaved", "");
                                    AppUtils.putString(prefs, "member","");
                                    AppUtils.putString(prefs, "mobileNo","");
                                    AppUtils.putString(prefs, "userId","");
                                    AppUtils.putString(prefs, "schoolId","");
                                    AppUtils.putString(prefs, "userName","");
                                    AppUtils.putString(prefs, "displayName","");
                                    prefs.edit().putString("groupsJoinedId","").apply();

                                    FirebaseAuth.getInstance().signOut();

                                    // clearApplicationUserData erases the app's data and ends its
                                    // process, which is how the app quits as the message warns; if
                                    // it throws, the stack trace is printed and the app stays
                                    // open, already signed out with its keys cleared.
                                    try {
                                        ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    d.dismiss();
                                    accessChecker.requestAccess(GroupsCreated.this, false);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show();
                break;
        }
        return true;
    }

    /** Looks up a group of the given teacher and shows it in the join dialog. */
    public void fetchGroup(String teacherId, String groupId) {
        // Reads the single document at Teachers/{teacherId}/Groups/{groupId}.
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("Teachers").document(teacherId).collection("Groups").document(groupId).get();
        // The success listener runs on the main thread, since it updates dialog views.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                // Three outcomes: no document shows "Invalid group code", a status other than
                // "active" shows "Group has been deactivated", and an active group fills the
                // result row. Each path calls hideLoading first, so the controls are enabled again
                // whatever the result.
                if (documentSnapshot.exists()) {

                    if (documentSnapshot.getString("status").equals("active")) {
                        hideLoading();

                        groupName = documentSnapshot.getString("name");
                        groupDescription = documentSnapshot.getString("description");
                        createdByEmail = documentSnapshot.getString("createdByEmail");
                        createdById = documentSnapshot.getString("createdById");
                        groupCode = documentSnapshot.getString("groupCode");
                        groupCodeRw = documentSnapshot.getString("groupCodeRw");
                        groupCodePrefix = documentSnapshot.getString("groupCodePrefix");
                        gtag3 = documentSnapshot.getString("tag3");

                        // A missing tag3 field reads as null; storing "" gives later readers a
                        // string.
                        if (gtag3 == null) {
                            gtag3 = "";
                        }
                        // Reveals the result row with the group's name and its creator's email.
                        resultLayout.setVisibility(View.VISIBLE);
                        gname.setText(groupName);
                        gowner.setText(createdByEmail);

                    } else {
                        hideLoading();
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("Group has been deactivated");
                    }

                } else {
                    hideLoading();
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Invalid group code");
                }
            }
        });
        // Without an executor the Task API runs this listener on the main thread too; a failed
        // read unlocks the controls and asks the user to try again.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                hideLoading();
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Please try again");
            }
        });
    }

    /**
     * Locks the code field and both buttons while a lookup is in flight, so no second search
     * starts and cancel cannot be used; hideLoading undoes each step.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        code.setEnabled(false);
        code.setClickable(false);
        cancel.setEnabled(false);
        cancel.setClickable(false);
        done.setEnabled(false);
        done.setClickable(false);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        code.setEnabled(true);
        code.setClickable(true);
        cancel.setEnabled(true);
        cancel.setClickable(true);
        done.setEnabled(true);
        done.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_created);
        // A push in the foreground brings this screen back only while this is "no". TeacherAccount
        // sets it to "yes".
        appState.pushKeepsScreen = "no";

        // The adapter holds exactly one GroupListFragment; the search listener in
        // onCreateOptionsMenu relies on page 0 being that fragment.
        viewPager = findViewById(R.id.view_pager);
        PagesAdapter adapter = new PagesAdapter(getSupportFragmentManager());
        adapter.fragments.add(new GroupListFragment());
        viewPager.setAdapter(adapter);

        searchView = findViewById(R.id.search_view);

        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_c);
        searchView.setEllipsize(true);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title= findViewById(R.id.title);

        // With no saved display name the title reads "MySchool" and the school is resolved: with
        // no schoolId the user is sent to ChooseSchool, which opens above this screen; otherwise
        // the school's document is read and given, on the main thread, to a listener holding this
        // activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(prefs.getString("displayName","").equals("")){
            title.setText("MySchool");
            String schoolId = prefs.getString("schoolId","");
            if(schoolId.equals("")){
                startActivity(new Intent(GroupsCreated.this, ChooseSchool.class));
            }else {

                Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("Schools").document(schoolId).get();
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new DisplayNameLoadListener(this));
                task.addOnFailureListener(new NoOpFailureListener());

            }
        }else {
            if(prefs.getString("displayName","").equals("")){
                title.setText("HelloTeacher");
            }else {
                // Shows the display name saved in preferences.
                title.setText(prefs.getString("displayName",""));
            }
        }

        // Asks for the options menu to be rebuilt, which runs onCreateOptionsMenu and links the
        // search item again.
        invalidateOptionsMenu();

        searchView.setOnSearchViewListener(new SearchViewListener());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_teacher, menu);

        MenuItem item = menu.findItem(R.id.search);
        searchView = findViewById(R.id.search_view);
        searchView.setMenuItem(item);

        MaterialSearchView.OnQueryTextListener search = new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the search view.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                // instantiateItem returns the fragment already attached at position 0, which is
                // cast to GroupListFragment; its adapter must be set before the user types. Each
                // change re-filters the list with the full current text.
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager,0);
                ((GroupListFragment) fragment).adapter.getFilter().filter(searchText);
                return false;
            }
        };

        searchView.setOnQueryTextListener(search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only a successful speech recognition result: the first candidate, if non-empty,
        // is put into the search box without submitting. An empty or missing result list changes
        // nothing, and the method returns without calling the superclass.
        if (requestCode == REQ_CODE_SPEECH_INPUT && resultCode == RESULT_OK) {

            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (result != null && result.size() > 0) {
                String searchText = result.get(0);
                if (!TextUtils.isEmpty(searchText)) {
                    searchView.setQuery(searchText, false);
                }
            }

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Pager adapter backed by a plain list: getCount is the list size and getItem returns the
     * stored fragment instead of building a new one, so fragments must be filled before
     * setAdapter, as onCreate does.
     */
    public final class PagesAdapter extends FragmentPagerAdapter {

        public final ArrayList< Fragment> fragments = new ArrayList<>();

        public PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

    }


}
