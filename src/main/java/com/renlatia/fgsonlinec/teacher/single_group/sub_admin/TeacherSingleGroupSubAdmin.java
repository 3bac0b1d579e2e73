/*
 * Runs the screen for one group as seen by a teacher who is a member of it. The screen shows the
 * logo, name, creator, description and two join codes, and its two switches either leave the group
 * or turn on automatic acceptance of join requests. A single-page pager holds the member list, and
 * the search view filters that list. The logo can be replaced through pick, crop and upload. Most
 * methods read the same intent extras ("groupId", "groupCreatedById", "status", "tag3") and share
 * state through the AppState singleton and a local picture file. onCreate wires every view, and
 * onCreateOptionsMenu supplies optionsMenu, which the app bar listener and the search button later
 * use.
 */
package com.renlatia.fgsonlinec.teacher.single_group.sub_admin;

import util.AppUtils;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.auth.AccessChecker;
import app.auth.AppState;

import app.members.GroupCodeLoadFailureListener;
import app.members.GroupCodeQueryListener;
import app.members.GroupCreatedNavigationListener;
import app.members.GroupImageDefaultOnFailureListener;
import app.members.GroupMembersFragment;
import app.members.GroupPicDeleteOnFailureListener;
import app.members.GroupPicDownloadListener;
import app.members.GroupPicLoadedListener;
import app.members.GroupPicResetListener;
import app.members.SaveFailureToastListener;

import com.renlatia.fgsonlinec.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.FileDownloadTask;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

public class TeacherSingleGroupSubAdmin extends AppCompatActivity {
    public static final int NO_FLAGS = 0;
    public LinearLayout headerLayout, collapsedHeader;
    public ImageView groupLogo;
    public Menu optionsMenu;
    public MenuItem searchMenuItem;
    public MaterialSearchView searchView;
    /**
     * Header rows hidden while searching; innerLayoutTwo and innerLayoutFive hold the read-only
     * and read-write code rows.
     */
    public RelativeLayout firstRow, secondRow, thirdRow, innerLayoutTwo, innerLayoutFive;
    public AlertDialog loadingDialog;
    public ImageButton backButton, editNameButton, editDescriptionButton, editCodeButton, editCodeRwButton, copyCodeButton, copyCodeRwButton;
    public ProgressBar codeLoader, codeLoaderRw;
    /**
     * The two action fields decide what each code's copy button does: "copy" puts an invitation on
     * the clipboard, and any other value, starting with "reload", runs refreshGroupCode again.
     */
    public String groupCode, readOnlyAction = "reload", groupCodeRw, readWriteAction = "reload", tempCode = "";
    public TextView titleView, subTitleView, titleView2, subTitleView2, descriptionView, codeReadOnlyView, codeReadWriteView;
    public SharedPreferences preferences;
    /**
     * False once a real picture is on screen; the context menu's delete entry only acts while this
     * is false.
     */
    public boolean usingDefaultImage = true;
    public Switch leaveGroupSwitch, autoAcceptSwitch;
    public FirebaseFirestore firestore;
    public AppBarLayout appBarLayout;
    public AccessChecker accessChecker = new AccessChecker();
    public AppState appState = AppState.INSTANCE;
    public Toolbar toolbar;
    /**
     * Id of the group's AllGroups document; it starts empty, and both auto-accept paths refuse to
     * write until it holds more than eight characters.
     */
    public String allGroupsId = "";
    public ViewPager viewPager;

    /**
     * Shows spinners for both codes and queries AllGroups for the document whose groupCode equals
     * the "groupCode" extra; the query result goes to GroupCodeQueryListener on the main thread
     * and errors go to GroupCodeLoadFailureListener. Offline, the spinners hide and both copy
     * buttons get the refresh icon, so a tap on either retries through this method while its
     * action field is not "copy".
     */
    public final void refreshGroupCode() {
        if (this.accessChecker.isConnected(this)) {
            this.codeLoader.setVisibility(View.VISIBLE);
            this.copyCodeButton.setVisibility(View.GONE);
            this.editCodeButton.setVisibility(View.GONE);
            this.codeLoaderRw.setVisibility(View.VISIBLE);
            this.copyCodeRwButton.setVisibility(View.GONE);
            this.editCodeRwButton.setVisibility(View.GONE);
            // The query uses the intent's "groupCode" extra, not the groupCode field copied from
            // AppState.
            Task<QuerySnapshot> groupQuery = FirebaseFirestore.getInstance().collection("AllGroups").whereEqualTo("groupCode", this.getIntent().getStringExtra("groupCode")).get();
            GroupCodeQueryListener listener = new GroupCodeQueryListener(this);
            groupQuery.addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
            GroupCodeLoadFailureListener failureListener = new GroupCodeLoadFailureListener(this);
            groupQuery.addOnFailureListener(failureListener);
        } else {
            // Edit buttons stay hidden in both branches; this screen never lets the user edit a
            // code.
            this.codeLoader.setVisibility(View.GONE);
            this.copyCodeButton.setVisibility(View.VISIBLE);
            this.copyCodeButton.setImageResource(R.drawable.refresh_icon_blue);
            this.editCodeButton.setVisibility(View.GONE);
            this.codeLoaderRw.setVisibility(View.GONE);
            this.copyCodeRwButton.setVisibility(View.VISIBLE);
            this.copyCodeRwButton.setImageResource(R.drawable.refresh_icon_blue);
            this.editCodeRwButton.setVisibility(View.GONE);
            this.accessChecker.requestAccess(this, false);
        }

    }

    /**
     * Writes value ("yes" or "") into two documents in one batch: "tag1" of the group under its
     * creator's Teachers/Groups path and "extra1" of the AllGroups document. Both change or
     * neither does. The loading dialog blocks input until the commit finishes.
     */
    public final void setAutoAccept(final String value) {
        this.loadingDialog.show();
        this.firestore = FirebaseFirestore.getInstance();
        WriteBatch batch = this.firestore.batch();
        batch.update(this.firestore.collection("Teachers").document(this.getIntent().getStringExtra("groupCreatedById")).collection("Groups").document(this.getIntent().getStringExtra("groupId")), "tag1", value);
        // allGroupsId must already name an existing document, which is why the callers insist on a
        // length above eight first.
        batch.update(this.firestore.collection("AllGroups").document(this.allGroupsId), "extra1", value);

        Task<Void> commitTask = batch.commit();
        OnCompleteListener<Void> listener = new OnCompleteListener<Void>() {
            @Override
            public final void onComplete(Task<Void> task) {
                // appState.autoAccept mirrors the stored value, so the switch starts in the
                // right state next time onCreate runs. On failure both the switch and the mirror
                // go back to the value from before the request.
                if (task.isSuccessful()) {
                    loadingDialog.dismiss();
                    // When value is "yes" the user has already checked the switch, so
                    // setChecked(true) changes nothing and fires no listener; only the mirror
                    // moves.
                    if (value.equals("yes")) {
                        autoAcceptSwitch.setChecked(true);
                        appState.autoAccept = "yes";
                    } else {
                        autoAcceptSwitch.setChecked(false);
                        appState.autoAccept = "";
                    }
                } else {
                    loadingDialog.dismiss();
                    // Revert the switch to its previous state
                    if (value.equals("yes")) {
                        // Here the mirror is still "" when the switch is unchecked, so the switch
                        // listener sees false matching false and opens no dialog.
                        autoAcceptSwitch.setChecked(false);
                        appState.autoAccept = "";
                    } else {
                        autoAcceptSwitch.setChecked(true);
                        appState.autoAccept = "yes";
                    }

                    (new AlertDialog.Builder(TeacherSingleGroupSubAdmin.this)).setMessage("Please try again.").setPositiveButton("Ok", null).create().show();
                }

            }
        };
        commitTask.addOnCompleteListener(listener);
    }

    /**
     * Shown for the name and description edit controls, which this screen never lets the user use.
     */
    public final void showAdminOnlyToast(String field) {
        Toast.makeText(this, "Only group admin can change " + field + ".", Toast.LENGTH_SHORT).show();
    }

    public final String getGroupCreatedById() {
        return this.getIntent().getStringExtra("groupCreatedById");
    }

    public final String getGroupId() {
        return this.getIntent().getStringExtra("groupId");
    }

    /**
     * Builds the app's data directory with a trailing slash by cutting "files" out of the files
     * directory path, e.g. "/data/data/pkg/files" becomes "/data/data/pkg/". String.replace
     * removes every occurrence, so the result relies on "files" appearing only as the last
     * segment. The picture paths are formed by appending to this result.
     */
    public final String getFilesPath() {
        return this.getFilesDir().getAbsolutePath().replace("files", "");
    }

    /**
     * Needs optionsMenu, which is only set once onCreateOptionsMenu has run.
     */
    public final void hideMenuItem(int itemId) {
        this.optionsMenu.findItem(itemId).setVisible(false);
    }

    /**
     * Removes any crop output that was never uploaded before closing; it calls finish directly
     * instead of super.onBackPressed.
     */
    @Override
    public final void onBackPressed() {
        String tempPath = this.getFilesPath() + "grPic_" + this.getIntent().getStringExtra("groupId") + "_temp.png";
        File tempFile = new File(tempPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        this.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_teacher_single_group_sub_admin);
        // Clears a temp crop file left from an earlier visit, so only a crop made during this
        // visit is renamed and uploaded.
        String tempPath = this.getFilesPath() + "grPic_" + this.getIntent().getStringExtra("groupId") + "_temp.png";
        File tempFile = new File(tempPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        this.viewPager = this.findViewById(R.id.view_pager);
        // The pager has exactly one page, the member list; the search listener later fetches it at
        // position 0.
        GroupPagerAdapter adapter = new GroupPagerAdapter(this.getSupportFragmentManager());

        GroupMembersFragment fragment = new GroupMembersFragment();
        adapter.fragments.add(fragment);

        viewPager.setAdapter(adapter);

        this.groupLogo = this.findViewById(R.id.logo);

        this.headerLayout = this.findViewById(R.id.ll);
        this.collapsedHeader = this.findViewById(R.id.ll2);
        this.firstRow = this.findViewById(R.id.rl0);
        this.secondRow = this.findViewById(R.id.rl1);
        this.thirdRow = this.findViewById(R.id.rl2);
        this.innerLayoutTwo = this.findViewById(R.id.inner2);
        this.innerLayoutFive = this.findViewById(R.id.inner5);
        View layoutRw = this.findViewById(R.id.line_ro);
        // Quiz groups ("tag3" equals "quiz") lose the read-write code row and its divider.
        if (this.getIntent().getStringExtra("tag3") != null && this.getIntent().getStringExtra("tag3").equals("quiz")) {
            this.innerLayoutFive.setVisibility(View.GONE);
            layoutRw.setVisibility(View.GONE);
        }

        this.appBarLayout = this.findViewById(R.id.app_bar_layout);
        TextView participantsView = this.findViewById(R.id.participants);
        // The participants count view is shared through AppState so other components can update
        // it.
        this.appState.participantsView = participantsView;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.WrapContentDialog);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The loading view's text (tvm) is hidden and the dialog cannot be cancelled, so it stays
        // until code dismisses it.
        View loadingView = inflater.inflate(R.layout.loading_layout, null);
        dialogBuilder.setView(loadingView);
        dialogBuilder.setCancelable(false);
        loadingView.findViewById(R.id.tvm).setVisibility(View.INVISIBLE);
        this.loadingDialog = dialogBuilder.create();
        // A local copy at <data dir>/grPic_<groupId>.png wins; only when it is absent does the
        // screen show the default drawable and fetch "Groups/grPic_<groupId>.png" from Firebase
        // Storage into that same path.
        String picPath = this.getFilesPath() + "grPic_" + this.getIntent().getStringExtra("groupId") + ".png";
        if (AppUtils.fileExists(picPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(picPath);
            this.groupLogo.setImageBitmap(bitmap);
            this.usingDefaultImage = false;
        } else {
            if (this.getIntent().getStringExtra("tag3") != null && this.getIntent().getStringExtra("tag3").equals("quiz")) {
                this.groupLogo.setImageResource(R.drawable.group_img_quiz);
            } else {
                this.groupLogo.setImageResource(R.drawable.group_img);
            }

            // Same path as picPath, so a successful download fills the slot checked on the next
            // visit.
            String downloadPath = this.getFilesPath() + "grPic_" + this.getIntent().getStringExtra("groupId") + ".png";
            File downloadFile = new File(downloadPath);
            FileDownloadTask downloadTask = FirebaseStorage.getInstance().getReference().child(AppUtils.newBuilder("Groups/grPic_").append(this.getIntent().getStringExtra("groupId")).append(".png").toString()).getFile(downloadFile);
            GroupPicDownloadListener downloadListener = new GroupPicDownloadListener(this, downloadPath);
            downloadTask.addOnSuccessListener(downloadListener);
            GroupImageDefaultOnFailureListener imageDefaultOnFailureListener = new GroupImageDefaultOnFailureListener(this);
            downloadTask.addOnFailureListener(imageDefaultOnFailureListener);
        }

        // A tap on the logo opens the same context menu as a long press
        this.groupLogo.setOnClickListener(v -> this.groupLogo.performLongClick());
        // Registering the logo makes a long press open menu_change_image, handled in
        // onContextItemSelected.
        this.registerForContextMenu(this.groupLogo);
        this.findViewById(R.id.go_back2).setOnClickListener(v -> onBackPressed());
        this.backButton = this.findViewById(R.id.go_back);
        this.backButton.setOnClickListener(v -> onBackPressed());
        this.editNameButton = this.findViewById(R.id.edit);
        this.editNameButton.setOnClickListener(v -> showAdminOnlyToast("name"));
        this.editDescriptionButton = this.findViewById(R.id.edit_description);
        this.editDescriptionButton.setOnClickListener(v -> showAdminOnlyToast("description"));
        this.editCodeButton = this.findViewById(R.id.edit_code);
        // Both code edit buttons start hidden and refreshGroupCode keeps them hidden.
        this.editCodeButton.setVisibility(View.GONE);
        this.editCodeRwButton = this.findViewById(R.id.edit_code_rw);
        this.editCodeRwButton.setVisibility(View.GONE);
        // Codes start from the values cached in AppState; the copy buttons use these fields.
        this.groupCode = this.appState.groupCode;
        this.groupCodeRw = this.appState.groupCodeRw;
        this.codeReadOnlyView = this.findViewById(R.id.gr_code);
        // Placeholder text shown until a code loads.
        this.codeReadOnlyView.setText("Group code (read only) error!");
        this.codeReadWriteView = this.findViewById(R.id.gr_code_rw);
        this.codeReadWriteView.setText("Group code (read & write) error!");
        String inviteMessage = "Dear Student," + System.getProperty("line.separator") + "Pls join my group on Hello Teacher Android app available at join.app.example by creating a student account for yourself and Group code - ";
        this.copyCodeButton = this.findViewById(R.id.copy_code);
        this.copyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The message is the fixed invitation text, then the code and a period, a line
                // break, and the saved "userName". preferences is assigned further down in
                // onCreate, before any tap can arrive.
                if (TeacherSingleGroupSubAdmin.this.readOnlyAction.equals("copy")) {
                    ClipboardManager clipboard = (ClipboardManager) TeacherSingleGroupSubAdmin.this.getSystemService(CLIPBOARD_SERVICE);
                    String output = inviteMessage + TeacherSingleGroupSubAdmin.this.groupCode + "." + System.getProperty("line.separator") + TeacherSingleGroupSubAdmin.this.preferences.getString("userName", "");
                    ClipData clip = ClipData.newPlainText("groupCode", output);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(TeacherSingleGroupSubAdmin.this, "Code (read only) copied", Toast.LENGTH_SHORT).show();
                } else {
                    // Any action other than "copy" re-queries both codes, so the two buttons share
                    // one retry.
                    TeacherSingleGroupSubAdmin.this.refreshGroupCode();
                }

            }
        });
        this.copyCodeRwButton = this.findViewById(R.id.copy_code_rw);
        this.copyCodeRwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (TeacherSingleGroupSubAdmin.this.readWriteAction.equals("copy")) {
                    ClipboardManager clipboard = (ClipboardManager) TeacherSingleGroupSubAdmin.this.getSystemService(CLIPBOARD_SERVICE);
                    // Same invitation as the read-only button but with groupCodeRw and a separate
                    // clip label.
                    String output = inviteMessage + TeacherSingleGroupSubAdmin.this.groupCodeRw + "." + System.getProperty("line.separator") + TeacherSingleGroupSubAdmin.this.preferences.getString("userName", "");
                    ClipData clip = ClipData.newPlainText("groupCodeRw", output);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(TeacherSingleGroupSubAdmin.this, "Code (read & write) copied", Toast.LENGTH_SHORT).show();
                } else {
                    TeacherSingleGroupSubAdmin.this.refreshGroupCode();
                }

            }
        });
        this.codeLoader = this.findViewById(R.id.code_loader);
        this.codeLoaderRw = this.findViewById(R.id.code_loader_rw);
        // Runs after both loaders are found, because refreshGroupCode toggles them straight away.
        this.refreshGroupCode();
        this.leaveGroupSwitch = this.findViewById(R.id.switch1);

        // Only checking the switch does anything; unchecking, including the No button below, is
        // ignored.
        this.leaveGroupSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                AlertDialog.Builder leaveBuilder = new AlertDialog.Builder(this);
                leaveBuilder.setMessage("Do you want to leave this group?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (TeacherSingleGroupSubAdmin.this.accessChecker.isConnected(TeacherSingleGroupSubAdmin.this)) {
                            TeacherSingleGroupSubAdmin.this.loadingDialog.show();
                            TeacherSingleGroupSubAdmin.this.firestore = FirebaseFirestore.getInstance();
                            WriteBatch batch = TeacherSingleGroupSubAdmin.this.firestore.batch();
                            // Deletes this user's entry in the creator's Members subcollection,
                            // keyed by the saved "userId", and in the same batch the document with
                            // this groupId from the collection AppUtils.userCollection returns.
                            // Both deletes land together or not at all.
                            // GroupCreatedNavigationListener handles the result.
                            batch.delete(TeacherSingleGroupSubAdmin.this.firestore.collection("Teachers").document(TeacherSingleGroupSubAdmin.this.getIntent().getStringExtra("groupCreatedById")).collection("Groups").document(TeacherSingleGroupSubAdmin.this.getIntent().getStringExtra("groupId")).collection("Members").document(TeacherSingleGroupSubAdmin.this.preferences.getString("userId", "")));
                            CollectionReference teachers = TeacherSingleGroupSubAdmin.this.firestore.collection("Teachers");
                            batch.delete(AppUtils.userCollection(TeacherSingleGroupSubAdmin.this.preferences, "userId", "", teachers, "Groups").document(TeacherSingleGroupSubAdmin.this.getIntent().getStringExtra("groupId")));
                            Task<Void> commitTask = batch.commit();
                            GroupCreatedNavigationListener navigationListener = new GroupCreatedNavigationListener(TeacherSingleGroupSubAdmin.this);
                            commitTask.addOnCompleteListener(navigationListener);
                        } else {
                            TeacherSingleGroupSubAdmin.this.accessChecker.requestAccess(TeacherSingleGroupSubAdmin.this, false);
                        }

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Puts the switch back; the resulting unchecked event is ignored by the
                        // listener above.
                        TeacherSingleGroupSubAdmin.this.leaveGroupSwitch.setChecked(false);
                    }
                }).show();
            }
        });

        this.autoAcceptSwitch = this.findViewById(R.id.switch3);
        // The switch is set from appState.autoAccept before its listener is attached below, so
        // this initial state change never opens a confirmation dialog. Only "yes" means checked;
        // null would throw here.
        if (this.appState.autoAccept.equals("yes")) {
            this.autoAcceptSwitch.setChecked(true);
        } else {
            this.autoAcceptSwitch.setChecked(false);
        }

        // Each confirmation dialog has three endings: Yes with a long enough allGroupsId and a
        // connection writes through setAutoAccept; Yes without that id shows "Refresh group code
        // first." and flips the switch back; No flips it back. A flip back always lands on the
        // mirrored state, so the early return stops it from reopening a dialog.
        this.autoAcceptSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            // A state that matches appState.autoAccept is the dialogs below putting the switch
            // back, not a tap, so it opens no dialog.
            if (isChecked == this.appState.autoAccept.equals("yes")) {
                return;
            }
            AlertDialog.Builder confirmBuilder;
            DialogInterface.OnClickListener onYes;
            DialogInterface.OnClickListener onNo;
            if (isChecked) {
                // Turning on: mirror "" and isChecked true differ, so this dialog opens.
                confirmBuilder = new AlertDialog.Builder(this).setMessage(AppUtils.newBuilder("Any request sent by a user to join this group will be aceepted automatically.").append(System.lineSeparator()).append(System.lineSeparator()).append("Do you want to grant this permission?").toString()).setCancelable(false);
                onYes = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // allGroupsId starts empty and must hold more than eight characters before
                        // setAutoAccept may write to AllGroups.
                        if (allGroupsId.length() > 8) {
                            if (TeacherSingleGroupSubAdmin.this.accessChecker.isConnected(TeacherSingleGroupSubAdmin.this)) {
                                TeacherSingleGroupSubAdmin.this.setAutoAccept("yes");
                            } else {
                                TeacherSingleGroupSubAdmin.this.accessChecker.requestAccess(TeacherSingleGroupSubAdmin.this, false);
                            }
                        } else {
                            new AlertDialog.Builder(TeacherSingleGroupSubAdmin.this).setMessage("Refresh group code first.").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Back to unchecked, matching mirror "", so no new dialog.
                                    autoAcceptSwitch.setChecked(false);
                                }
                            }).show();
                        }
                    }
                };
                onNo = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        autoAcceptSwitch.setChecked(false);
                    }
                };
            } else {
                confirmBuilder = new AlertDialog.Builder(this).
                        setMessage(AppUtils.newBuilder("Any request sent by a user to join this group will have be accepted manually.").
                                append(System.lineSeparator()).append(System.lineSeparator()).append("Do you want to proceed?").toString()).
                        setCancelable(false);
                onYes = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (allGroupsId.length() > 8) {
                            if (TeacherSingleGroupSubAdmin.this.accessChecker.isConnected(TeacherSingleGroupSubAdmin.this)) {
                                // Empty string is the "off" value; setAutoAccept stores "" in the
                                // mirror for it.
                                TeacherSingleGroupSubAdmin.this.setAutoAccept("");
                            } else {
                                TeacherSingleGroupSubAdmin.this.accessChecker.requestAccess(TeacherSingleGroupSubAdmin.this, false);
                            }
                        } else {
                            AlertDialog.Builder refreshBuilder = new AlertDialog.Builder(TeacherSingleGroupSubAdmin.this).
                                    setMessage("Refresh group code first.").setCancelable(false);
                            DialogInterface.OnClickListener refreshListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Back to checked, matching mirror "yes", so no new dialog.
                                    autoAcceptSwitch.setChecked(true);
                                }
                            };
                            refreshBuilder.setPositiveButton("Yes", refreshListener).show();
                        }
                    }
                };
                onNo = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        autoAcceptSwitch.setChecked(true);
                    }
                };
            }
            confirmBuilder.setPositiveButton("Yes", onYes).setNegativeButton("No", onNo).show();
        });

        // Swaps between the full and the collapsed header as the app bar scrolls, and shows the
        // back button and edit_name menu item only when the bar is fully collapsed.
        AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
            public boolean collapsed = false;
            // Total scroll range, read once on the first callback and reused afterwards.
            public int scrollRange = -1;

            @Override
            public final void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                // verticalOffset is 0 when expanded and minus the scroll range when fully
                // collapsed, so scrollRange + verticalOffset is the height still to scroll.
                if (this.scrollRange == -1) {
                    this.scrollRange = layout.getTotalScrollRange();
                }

                // Below 196 pixels left the compact header takes over, e.g. range 600 and offset
                // -450 give 150, so the collapsed header shows and the name edit button hides.
                if (this.scrollRange + verticalOffset < 196) {
                    TeacherSingleGroupSubAdmin.this.headerLayout.setVisibility(View.GONE);
                    TeacherSingleGroupSubAdmin.this.collapsedHeader.setVisibility(View.VISIBLE);
                    TeacherSingleGroupSubAdmin.this.editNameButton.setVisibility(View.GONE);
                } else {
                    TeacherSingleGroupSubAdmin.this.headerLayout.setVisibility(View.VISIBLE);
                    TeacherSingleGroupSubAdmin.this.collapsedHeader.setVisibility(View.GONE);
                    // Expects the "status" extra to be present; a "deactivated" group never shows
                    // the name edit button.
                    if (!TeacherSingleGroupSubAdmin.this.getIntent().getStringExtra("status").equals("deactivated")) {
                        TeacherSingleGroupSubAdmin.this.editNameButton.setVisibility(View.VISIBLE);
                    } else {
                        TeacherSingleGroupSubAdmin.this.editNameButton.setVisibility(View.GONE);
                    }

                }

                // Zero means fully collapsed; collapsed records that so the reverse step runs
                // once, on the first offset after leaving that state.
                if (this.scrollRange + verticalOffset == 0) {
                    if (!TeacherSingleGroupSubAdmin.this.getIntent().getStringExtra("status").equals("deactivated")) {
                        TeacherSingleGroupSubAdmin.this.optionsMenu.findItem(R.id.edit_name).setVisible(true);
                    } else {
                        TeacherSingleGroupSubAdmin.this.hideMenuItem(R.id.edit_name);
                    }

                    this.collapsed = true;
                    TeacherSingleGroupSubAdmin.this.backButton.setVisibility(View.VISIBLE);
                } else if (this.collapsed) {
                    this.collapsed = false;
                    TeacherSingleGroupSubAdmin.this.hideMenuItem(R.id.edit_name);
                    TeacherSingleGroupSubAdmin.this.backButton.setVisibility(View.GONE);
                }

            }
        };
        this.appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        // Hides the whole header and triggers the hidden search menu item, which
        // onCreateOptionsMenu binds to searchView, so optionsMenu must exist by the time of the
        // tap.
        this.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TeacherSingleGroupSubAdmin.this.groupLogo.setVisibility(View.GONE);
                TeacherSingleGroupSubAdmin.this.headerLayout.setVisibility(View.GONE);
                TeacherSingleGroupSubAdmin.this.collapsedHeader.setVisibility(View.GONE);
                TeacherSingleGroupSubAdmin.this.firstRow.setVisibility(View.GONE);
                TeacherSingleGroupSubAdmin.this.secondRow.setVisibility(View.GONE);
                TeacherSingleGroupSubAdmin.this.thirdRow.setVisibility(View.GONE);
                TeacherSingleGroupSubAdmin.this.titleView.setVisibility(View.GONE);
                TeacherSingleGroupSubAdmin.this.titleView2.setVisibility(View.GONE);
                TeacherSingleGroupSubAdmin.this.subTitleView.setVisibility(View.GONE);
                TeacherSingleGroupSubAdmin.this.subTitleView2.setVisibility(View.GONE);
                TeacherSingleGroupSubAdmin.this.appBarLayout.setVisibility(View.VISIBLE);
                TeacherSingleGroupSubAdmin.this.optionsMenu.performIdentifierAction(R.id.search, 0);
            }
        });
        this.searchView = this.findViewById(R.id.search_view);
        this.searchView.setVoiceSearch(false);
        this.searchView.setCursorDrawable(R.drawable.custom_c);
        this.searchView.setEllipsize(true);
        this.toolbar = this.findViewById(R.id.toolbar);
        this.toolbar.setTitleTextColor(Color.WHITE);
        // The toolbar becomes the action bar here; invalidateOptionsMenu below makes sure
        // onCreateOptionsMenu runs after preferences is assigned.
        this.setSupportActionBar(this.toolbar);

        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.titleView = this.findViewById(R.id.title);
        this.titleView2 = this.findViewById(R.id.title2);
        this.subTitleView = this.findViewById(R.id.sub_title);
        this.subTitleView2 = this.findViewById(R.id.sub_title2);
        this.descriptionView = this.findViewById(R.id.description);
        this.titleView.setText(this.getIntent().getStringExtra("groupName"));
        this.titleView2.setText(this.getIntent().getStringExtra("groupName"));
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The user counts as the creator when the saved "emailSaved" matches the
        // "groupCreatedByEmail" extra; otherwise the subtitle shows the creator's e-mail and the
        // edit controls and logo stay disabled.
        if (this.preferences.getString("emailSaved", "").equals(this.getIntent().getStringExtra("groupCreatedByEmail"))) {
            this.subTitleView.setText(AppUtils.newBuilder("Created by you, ").append(this.getIntent().getStringExtra("time")).toString());
            this.subTitleView2.setText(AppUtils.newBuilder("Created by you, ").append(this.getIntent().getStringExtra("time")).toString());
        } else {
            this.subTitleView.setText(AppUtils.newBuilder("Created by ").append(this.getIntent().getStringExtra("groupCreatedByEmail")).append(", ").append(this.getIntent().getStringExtra("time")).toString());
            this.subTitleView2.setText(AppUtils.newBuilder("Created by ").append(this.getIntent().getStringExtra("groupCreatedByEmail")).append(", ").append(this.getIntent().getStringExtra("time")).toString());
            // Makes the read-only code row visible.
            this.innerLayoutTwo.setVisibility(View.VISIBLE);
            // Quiz groups keep the read and write row hidden, as set above.
            if (this.getIntent().getStringExtra("tag3") == null || !this.getIntent().getStringExtra("tag3").equals("quiz")) {
                this.innerLayoutFive.setVisibility(View.VISIBLE);
            }
            this.editNameButton.setVisibility(View.GONE);
            // With the logo disabled, its tap and long press cannot open the change-image menu.
            this.groupLogo.setClickable(false);
            this.groupLogo.setEnabled(false);
            this.editDescriptionButton.setVisibility(View.GONE);
            this.thirdRow.setVisibility(View.GONE);
            this.viewPager.setVisibility(View.VISIBLE);
            // Replace the creator's e-mail with the creator's name once it is loaded
            FirebaseFirestore.getInstance().collection("Teachers").document(this.getIntent().getStringExtra("groupCreatedById")).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public final void onSuccess(DocumentSnapshot snapshot) {
                    // A missing Teachers document leaves the e-mail subtitle in place.
                    if (snapshot.exists()) {
                        TeacherSingleGroupSubAdmin.this.subTitleView.setText(AppUtils.newBuilder("Created by ").append(snapshot.getString("name")).append(", ").append(TeacherSingleGroupSubAdmin.this.getIntent().getStringExtra("time")).toString());
                        TeacherSingleGroupSubAdmin.this.subTitleView2.setText(AppUtils.newBuilder("Created by ").append(snapshot.getString("name")).append(", ").append(TeacherSingleGroupSubAdmin.this.getIntent().getStringExtra("time")).toString());
                    }

                }
            });
        }

        this.descriptionView.setText(this.getIntent().getStringExtra("groupDescription"));
        this.invalidateOptionsMenu();
        this.searchView.setHint("");
        // Closing the search sets every header part visible again, both the full and the collapsed
        // header included.
        MaterialSearchView.SearchViewListener searchViewListener = new MaterialSearchView.SearchViewListener() {
            @Override
            public final void onSearchViewClosed() {
                TeacherSingleGroupSubAdmin.this.groupLogo.setVisibility(View.VISIBLE);
                TeacherSingleGroupSubAdmin.this.headerLayout.setVisibility(View.VISIBLE);
                TeacherSingleGroupSubAdmin.this.collapsedHeader.setVisibility(View.VISIBLE);
                TeacherSingleGroupSubAdmin.this.firstRow.setVisibility(View.VISIBLE);
                TeacherSingleGroupSubAdmin.this.secondRow.setVisibility(View.VISIBLE);
                TeacherSingleGroupSubAdmin.this.thirdRow.setVisibility(View.VISIBLE);
                TeacherSingleGroupSubAdmin.this.appBarLayout.setVisibility(View.VISIBLE);
                TeacherSingleGroupSubAdmin.this.titleView.setVisibility(View.VISIBLE);
                TeacherSingleGroupSubAdmin.this.titleView2.setVisibility(View.VISIBLE);
                TeacherSingleGroupSubAdmin.this.subTitleView.setVisibility(View.VISIBLE);
                TeacherSingleGroupSubAdmin.this.subTitleView2.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onSearchViewShown() {
            }
        };
        this.searchView.setOnSearchViewListener(searchViewListener);
    }

    @Override
    public final void onStart() {
        // Replaces the default transition with a fade for this activity.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Offers the change and delete entries handled in onContextItemSelected.
        this.getMenuInflater().inflate(R.menu.menu_change_image, menu);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked image: crop it into the temp file
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri pickedUri = data.getData();
            String tempPath = this.getFilesPath() + "grPic_" + this.getIntent().getStringExtra("groupId") + "_temp.png";
            Uri tempUri = Uri.fromFile(new File(tempPath));
            Intent cropIntent = new Intent();
            Bundle cropOptions = new Bundle();
            cropOptions.putParcelable(UCrop.EXTRA_INPUT_URI, pickedUri);
            cropOptions.putParcelable(UCrop.EXTRA_OUTPUT_URI, tempUri);
            // Equal X and Y ratios make the crop square, and the output is capped at 512 by 512
            // pixels.
            cropOptions.putFloat(UCrop.EXTRA_ASPECT_RATIO_X, 16.0F);
            cropOptions.putFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 16.0F);
            cropOptions.putInt(UCrop.EXTRA_MAX_SIZE_X, 512);
            cropOptions.putInt(UCrop.EXTRA_MAX_SIZE_Y, 512);
            cropIntent.setClass(this, UCropActivity.class);
            cropIntent.putExtras(cropOptions);
            // uCrop writes its result to the temp file and returns under UCrop.REQUEST_CROP.
            this.startActivityForResult(cropIntent, UCrop.REQUEST_CROP);
        }

        // Cropped image: move it to the group picture file and upload it
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // outputUri is not used below; the upload reads the fixed picture path instead.
            Uri outputUri = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            this.loadingDialog.show();
            StorageReference pictureRef = FirebaseStorage.getInstance().getReference().child(AppUtils.newBuilder("Groups/grPic_").append(this.getIntent().getStringExtra("groupId")).append(".png").toString());
            String tempPath = this.getFilesPath() + "grPic_" + this.getIntent().getStringExtra("groupId") + "_temp.png";
            String picPath = this.getFilesPath() + "grPic_" + this.getIntent().getStringExtra("groupId") + ".png";
            (new File(tempPath)).renameTo(new File(picPath));
            // Overwrites "Groups/grPic_<groupId>.png" in Firebase Storage; GroupPicLoadedListener
            // handles success and GroupPicDeleteOnFailureListener handles failure.
            UploadTask uploadTask = pictureRef.putFile(Uri.fromFile(new File(picPath)));
            GroupPicLoadedListener loadedListener = new GroupPicLoadedListener(this);
            uploadTask.addOnSuccessListener(loadedListener);
            GroupPicDeleteOnFailureListener failureListener = new GroupPicDeleteOnFailureListener(this);
            uploadTask.addOnFailureListener(failureListener);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Throwable cropError = (Throwable) data.getSerializableExtra(UCrop.EXTRA_ERROR);
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        }

        // Voice search result
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                String query = results.get(0);
                if (!TextUtils.isEmpty(query)) {
                    this.searchView.setQuery(query, false);
                }
            }

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // Change opens the gallery only when connected; otherwise access is requested with true,
        // where other callers in this class pass false.
        if (item.getItemId() == R.id.change) {
            if (this.accessChecker.isConnected(this)) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, 1);
            } else {
                this.accessChecker.requestAccess(this, true);
            }

            return true;
        } else if (item.getItemId() == R.id.delete) {
            // Does nothing while the default picture is shown.
            if (!this.usingDefaultImage) {
                if (this.accessChecker.isConnected(this)) {
                    this.loadingDialog.show();
                    StringBuilder picturePath = AppUtils.newBuilder("Groups/grPic_");
                    picturePath.append(this.getIntent().getStringExtra("groupId"));
                    picturePath.append(".png");
                    StorageReference pictureRef = FirebaseStorage.getInstance().getReference().child(picturePath.toString());
                    // Replace the uploaded picture with the default group image
                    StringBuilder defaultImageUri = AppUtils.newBuilder("android.resource://");
                    defaultImageUri.append(this.getResources().getResourcePackageName(R.drawable.group_img));
                    defaultImageUri.append('/');
                    defaultImageUri.append(this.getResources().getResourceTypeName(R.drawable.group_img));
                    defaultImageUri.append('/');
                    defaultImageUri.append(this.getResources().getResourceEntryName(R.drawable.group_img));
                    // The remote picture is overwritten with the default image, not deleted;
                    // GroupPicResetListener handles success and SaveFailureToastListener handles
                    // failure.
                    UploadTask uploadTask = pictureRef.putFile(Uri.parse(defaultImageUri.toString()));
                    GroupPicResetListener resetListener = new GroupPicResetListener(this);
                    uploadTask.addOnSuccessListener(resetListener);
                    SaveFailureToastListener failureToastListener = new SaveFailureToastListener(this);
                    uploadTask.addOnFailureListener(failureToastListener);
                } else {
                    this.accessChecker.requestAccess(this, true);
                }
            }

            return true;
        } else {
            // Anything else falls back to the framework.
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu for the app bar listener and the search button, both of which use it
        // later.
        this.getMenuInflater().inflate(R.menu.menu_teacher_single_group, menu);
        this.optionsMenu = menu;
        this.searchMenuItem = menu.findItem(R.id.search);
        // Search stays hidden in the bar; it is opened through the search button view instead.
        this.searchMenuItem.setVisible(false);
        MenuItem editNameItem = menu.findItem(R.id.edit_name);
        MenuItem addParticipantItem = menu.findItem(R.id.add_participant);
        addParticipantItem.setVisible(false);
        // edit_name starts hidden; the app bar listener shows it only when fully collapsed and the
        // group is not deactivated.
        this.hideMenuItem(R.id.edit_name);
        this.getIntent().getStringExtra("status").equals("deactivated");
        this.hideMenuItem(R.id.add_participant);
        // Non-creators also lose the header's name edit button.
        if (!this.preferences.getString("emailSaved", "").equals(this.getIntent().getStringExtra("groupCreatedByEmail"))) {
            editNameItem.setVisible(false);
            addParticipantItem.setVisible(false);
            this.editNameButton.setVisibility(View.GONE);
        }

        if (this.getIntent().getStringExtra("status").equals("deactivated")) {
            editNameItem.setVisible(false);
        }

        addParticipantItem.setVisible(false);
        this.searchView = this.findViewById(R.id.search_view);
        this.searchView.setMenuItem(this.searchMenuItem);
        MaterialSearchView.OnQueryTextListener queryListener = new MaterialSearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextChange(String query) {
                // instantiateItem returns the fragment the pager already holds at position 0, the
                // only page, so the filter acts on the visible member list.
                Fragment page = (Fragment) TeacherSingleGroupSubAdmin.this.viewPager.getAdapter().instantiateItem(TeacherSingleGroupSubAdmin.this.viewPager, 0);
                GroupMembersFragment membersFragment = (GroupMembersFragment) page;
                // Filtering runs on every keystroke; submit does nothing extra.
                membersFragment.adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public final boolean onQueryTextSubmit(String query) {
                return false;
            }
        };
        this.searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like back and edit_name only shows the admin-only toast; every item counts as
        // handled.
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId == R.id.edit_name) {
                this.showAdminOnlyToast("name");
            }
        } else {
            this.onBackPressed();
        }
        return true;
    }

    /**
     * Pager adapter backed by a plain list; fragments are added before setAdapter, and getCount
     * and getItem read the list directly.
     */
    public final class GroupPagerAdapter extends FragmentPagerAdapter {
        /**
         * Order of this list is the page order, so index 0 is the member list.
         */
        public final ArrayList<Fragment> fragments = new ArrayList<>();

        public GroupPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final int getCount() {
            return this.fragments.size();
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public final Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }
}
