/*
 * Runs one teacher group's detail screen, where the user can view and copy its two join codes, and
 * the group's creator can also change the picture, name, description and codes, toggle auto-accept
 * of join requests, deactivate or reactivate the group, leave it or start deleting it. The group's
 * id, name, status and creator arrive as intent extras, while the codes and the auto-accept flag
 * are read from the shared AppState. onCreate wires every view and listener and then calls
 * loadGroupCodes, which queries AllGroups. Edits go to Firestore as write batches or single
 * queries, and their results are handed to the listener classes constructed with this activity.
 * Switches are flipped by the user first and put back with setChecked when a dialog is refused or
 * a write fails.
 */
package com.renlatia.fgsonlinec.teacher.single_group;

import util.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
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
import android.view.MenuInflater;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.auth.AccessChecker;
import app.auth.AppState;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Member;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import app.group.callback.GroupCodeLoadFailureListener;
import app.group.callback.GroupCodeLookupListener;
import app.group.callback.GroupCreatedListener;
import app.group.callback.MembersFragment;
import app.group.callback.MembersLoadedListener;
import app.group.callback.PictureDownloadListener;
import app.group.callback.PictureFailureListener;
import app.group.callback.PictureLoadListener;
import app.group.callback.PictureResetListener;
import app.group.callback.PlaceholderFailureListener;
import app.group.callback.ReadOnlyCodeListener;
import app.group.callback.ReadWriteCodeListener;
import app.group.callback.SwitchStatusListener;
import app.group.callback.ToastFailureListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launching intent must carry at least groupId, status, groupCreatedById, groupCreatedByEmail,
 * groupName, groupDescription, time and groupCode. status is compared with equals directly, so it
 * has to be present. tag2 and tag3 are optional, and a tag3 of "quiz" switches the screen to the
 * quiz look.
 */
public class TeacherSingleGroup extends AppCompatActivity {
    public static final int defaultFlags = 0;
    public ImageView groupImage;
    public AlertDialog progressDialog;
    public Menu optionsMenu;
    public Toolbar toolbar;
    public MaterialSearchView searchView;
    public MenuItem searchItem;
    public ViewPager viewPager;
    public TextView titleText, subTitleText, titleText2, subTitleText2, groupCodeText, groupCodeRwText;
    public LinearLayout expandedHeader, collapsedHeader;
    public ImageButton editNameButton, editDescriptionButton, backButton, editCodeButton, readOnlyIcon, editCodeRwButton, readWriteIcon;
    public ProgressBar readOnlyProgress, readWriteProgress;
    public Switch activeSwitch, leaveSwitch, autoAcceptSwitch;
    public RelativeLayout rl0Layout, rl1Layout, rl2Layout, inner2Layout, inner3Layout, inner4Layout, inner5Layout, inner6Layout, inner7Layout;
    public AppBarLayout appBarLayout;
    /**
     * Raw list that holds Member objects. updateGroupStatus and the delete flow each replace it
     * with a fresh list before querying, and elements are cast back to Member when they are read.
     */
    public ArrayList members;
    public FirebaseFirestore firestore;
    /**
     * readOnlyIconMode and readWriteIconMode start as "reload", so the first tap retries the lookup.
     * allGroupsDocId and codeDocId start empty, which blocks the status and join-approval writes.
     */
    public String activeSwitchState, groupCode, groupCodeRw, teacherGreeting, studentGreeting, readOnlyIconMode = "reload", readWriteIconMode = "reload", allGroupsDocId = "", codeDocId = "";
    public String newGroupCode, newGroupCodeRw;
    public TextView descriptionText;
    public SharedPreferences prefs;
    /**
     * Becomes false only when a cached picture file is found in onCreate. While it is true, the
     * Delete entry of the picture context menu does nothing.
     */
    public boolean pictureLoading = true;
    /**
     * Every network action is gated on isConnected. When offline, requestAccess is called instead,
     * with false from most actions and true from the picture menu.
     */
    public AccessChecker accessChecker = new AccessChecker();
    /**
     * Shared singleton that supplies groupCode, groupCodeRw and autoAccept, and receives the
     * participants TextView. Values written here, such as autoAccept, are seen by every other user
     * of AppState.INSTANCE.
     */
    public AppState appState = AppState.INSTANCE;
    public View viewRo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_single_group);
        // Removes any crop output left in grPic_<groupId>_temp.png by an earlier visit. The crop
        // step later renames that file over the real picture, so a stale copy must not remain.
        String tempPath = getAppDataPath() + "grPic_" + getIntent().getStringExtra("groupId") + "_temp.png";
        File file = new File(tempPath);
        if (file.exists()) {
            file.delete();
        }

        viewPager = findViewById(R.id.view_pager);

        // The pager holds exactly one page, a MembersFragment at position 0. The search listener
        // in onCreateOptionsMenu reaches it by that index, so adding pages in front of it would
        // break filtering.
        GroupPagerAdapter adapter = new GroupPagerAdapter(getSupportFragmentManager());
        MembersFragment fragmentMembers = new MembersFragment();
        adapter.fragments.add(fragmentMembers);
        viewPager.setAdapter(adapter);

        groupImage = findViewById(R.id.logo);
        expandedHeader = findViewById(R.id.ll);
        collapsedHeader = findViewById(R.id.ll2);
        rl0Layout = findViewById(R.id.rl0);
        rl1Layout = findViewById(R.id.rl1);
        rl2Layout = findViewById(R.id.rl2);
        inner2Layout = findViewById(R.id.inner2);
        inner3Layout = findViewById(R.id.inner3);
        inner4Layout = findViewById(R.id.inner4);
        inner5Layout = findViewById(R.id.inner5);
        inner6Layout = findViewById(R.id.inner6);
        inner7Layout = findViewById(R.id.inner7);
        viewRo = findViewById(R.id.view_ro);
        appBarLayout = findViewById(R.id.app_bar_layout);
        TextView participants = findViewById(R.id.participants);
        appState.participantsView = participants;

        // tag3 may be missing, so it is null-checked before equals. Quiz groups hide inner5Layout
        // and its divider viewRo.
        if (getIntent().getStringExtra("tag3") != null && getIntent().getStringExtra("tag3").equals("quiz")) {
            inner5Layout.setVisibility(View.GONE);
            viewRo.setVisibility(View.GONE);
        }

        // Builds one non-cancelable loading dialog with its text hidden, and reuses it for every
        // network action. The completion paths in this class dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.WrapContentDialog);
        LayoutInflater inflater = (LayoutInflater) this.
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.loading_layout, null);
        builder.setView(alertLayout);
        builder.setCancelable(false);
        TextView loadingText = alertLayout.findViewById(R.id.tvm);
        loadingText.setVisibility(View.INVISIBLE);
        progressDialog = builder.create();
        String picPath = getAppDataPath() + "grPic_" + getIntent().getStringExtra("groupId") + ".png";

        // A cached file at <appData>grPic_<groupId>.png is shown at once. For groupId g1 that file
        // is grPic_g1.png. Otherwise the placeholder for the group kind is shown while the same
        // name is downloaded from Groups/grPic_g1.png in Storage into that path, and
        // PictureDownloadListener receives the path.
        if (AppUtils.fileExists(picPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(picPath);
            groupImage.setImageBitmap(bitmap);
            pictureLoading = false;
        } else {
            if (getIntent().getStringExtra("tag3") != null && getIntent().getStringExtra("tag3").equals("quiz"))
                groupImage.setImageResource(R.drawable.group_img_quiz);
            else
                groupImage.setImageResource(R.drawable.group_img);

            String path = getAppDataPath() + "grPic_" + getIntent().getStringExtra("groupId") + ".png";
            File newFile = new File(path);
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("Groups/grPic_" + getIntent().getStringExtra("groupId") + ".png");
            FileDownloadTask downloadTask = storageReference.getFile(newFile);
            downloadTask.addOnSuccessListener(new PictureDownloadListener(this, path));
            downloadTask.addOnFailureListener(new PlaceholderFailureListener(this));
        }
        // Turns a plain tap into a long click, so the context menu registered on the next line
        // opens on either gesture.
        groupImage.setOnClickListener(view -> groupImage.performLongClick());

        registerForContextMenu(groupImage);

        ImageButton collapsedBackButton = findViewById(R.id.go_back2);
        collapsedBackButton.setOnClickListener(v -> onBackPressed());

        backButton = findViewById(R.id.go_back);
        backButton.setOnClickListener(v -> onBackPressed());
        editNameButton = findViewById(R.id.edit);
        editNameButton.setOnClickListener(view -> openEditDetails("name"));

        editDescriptionButton = findViewById(R.id.edit_description);
        editDescriptionButton.setOnClickListener(view -> openEditDetails("description"));

        editCodeButton = findViewById(R.id.edit_code);
        // After confirmation, looks up the AllGroups document whose groupCode field equals the
        // current read-only code and passes the query result to ReadOnlyCodeListener. The loading
        // dialog is shown first, and when offline only access is requested.
        editCodeButton.setOnClickListener(view -> {
            new AlertDialog.Builder(this).setTitle("Caution")
                    .setMessage("If you change the group code (for read only), you will have to share the new code with the participants who intend to join this group." + System.getProperty("line.separator") + System.getProperty("line.separator") + System.getProperty("line.separator") + "Do you want to proceed?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        dialog.dismiss();
                        if (accessChecker.isConnected(this)) {
                            progressDialog.show();
                            CollectionReference allGroups = FirebaseFirestore.getInstance().collection("AllGroups");
                            allGroups.whereEqualTo("groupCode", groupCode).get().addOnCompleteListener(new ReadOnlyCodeListener(this));
                        } else {
                            accessChecker.requestAccess(this, false);
                        }

                    })
                    .setNegativeButton("No", (dialog, which) -> {
                        dialog.dismiss();
                        leaveSwitch.setChecked(false);

                    }).show();
        });
        editCodeRwButton = findViewById(R.id.edit_code_rw);
        // Same flow as the read-only code above, but matches the groupCodeRw field and hands the
        // result to ReadWriteCodeListener.
        editCodeRwButton.setOnClickListener(view -> {

            new AlertDialog.Builder(this).setTitle("Caution")
                    .setMessage("If you change the group code (for read & write), you will have to share the new code with the participants who intend to join this group." + System.getProperty("line.separator") + System.getProperty("line.separator") + System.getProperty("line.separator") + "Do you want to proceed?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        dialog.dismiss();
                        if (accessChecker.isConnected(this)) {
                            progressDialog.show();
                            CollectionReference allGroups = FirebaseFirestore.getInstance().collection("AllGroups");
                            allGroups.whereEqualTo("groupCodeRw", groupCodeRw).get().addOnCompleteListener(new ReadWriteCodeListener(this));

                        } else {
                            accessChecker.requestAccess(this, false);
                        }

                    })
                    .setNegativeButton("No", (dialog, which) -> {
                        dialog.dismiss();
                        leaveSwitch.setChecked(false);

                    }).show();
        });


        // The codes shown and copied come from AppState and not from the intent. loadGroupCodes,
        // by contrast, queries with the intent's groupCode extra.
        groupCode = appState.groupCode;
        groupCodeRw = appState.groupCodeRw;


        // Both code labels start with an error text, which stays until another part of the code
        // writes a loaded code into them.
        groupCodeText = findViewById(R.id.gr_code);
        groupCodeText.setText("Group code (read only) error!");

        groupCodeRwText = findViewById(R.id.gr_code_rw);
        groupCodeRwText.setText("Group code (read & write) error!");

        // Shared start of the invitation copied for either code. The clipboard text is this
        // prefix, then the code and a period, then a line break and the saved userName. For
        // example, code ABC12 gives "...Group code - ABC12." followed by <userName> on the next
        // line.
        final String invitePrefix = "Dear Student," + System.getProperty("line.separator") + "Pls join my group on Hello Teacher Android app available at download.example/hello-teacher by creating a student account for yourself and Group code - ";

        readOnlyIcon = findViewById(R.id.copy_code);
        readOnlyIcon.setOnClickListener(v -> {
            // Unless readOnlyIconMode is exactly "copy", the icon acts as a refresh button and
            // reruns loadGroupCodes, which reloads both codes and not only this one.
            if (!readOnlyIconMode.equals("copy")) {
                loadGroupCodes();
            } else {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("groupCode", invitePrefix + groupCode + "." + System.getProperty("line.separator") + prefs.getString("userName", ""));
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(this, "Code (read only) copied", Toast.LENGTH_SHORT).show();
            }
        });
        readWriteIcon = findViewById(R.id.copy_code_rw);
        readWriteIcon.setOnClickListener(v -> {
            // Mirrors the read-only icon, driven by readWriteIconMode and copying groupCodeRw.
            if (!readWriteIconMode.equals("copy")) {
                loadGroupCodes();
            } else {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("groupCodeRw", invitePrefix + groupCodeRw + "." + System.getProperty("line.separator") + prefs.getString("userName", ""));
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(this, "Code (read & write) copied", Toast.LENGTH_SHORT).show();
            }
        });

        readOnlyProgress = findViewById(R.id.code_loader);
        readWriteProgress = findViewById(R.id.code_loader_rw);

        // Runs before prefs is assigned further down. loadGroupCodes does not read prefs, so this
        // order works.
        loadGroupCodes();

        //leave
        leaveSwitch = findViewById(R.id.switch1);
        // Only a change to checked opens the leave dialog. The No button's setChecked(false)
        // re-enters this listener with b false and falls through without action.
        leaveSwitch.setOnCheckedChangeListener((v, b) -> {
            if (b) {
                new AlertDialog.Builder(this).setMessage("Do you want to leave this group?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            dialog.dismiss();
                            if (accessChecker.isConnected(this)) {
                                progressDialog.show();
                                firestore = FirebaseFirestore.getInstance();
                                // One batch deletes both the user's entry in the creator's Members
                                // collection for this group and the group entry under the user's
                                // own Teachers record. A Firestore batch applies all of its writes
                                // or none of them. GroupCreatedListener receives the commit
                                // result.
                                WriteBatch writeBatch = firestore.batch();
                                writeBatch.delete(firestore.collection("Teachers").document(getIntent().getStringExtra("groupCreatedById"))
                                        .collection("Groups").document(getIntent().getStringExtra("groupId")).collection("Members")
                                        .document(prefs.getString("userId", "")));

                                CollectionReference teacherCollection = firestore.collection("Teachers");

                                writeBatch.delete(AppUtils.userCollection(prefs, "userId", "", teacherCollection, "Groups")
                                        .document(getIntent().getStringExtra("groupId")));
                                writeBatch.commit().addOnCompleteListener(new GroupCreatedListener(this));

                            } else {
                                accessChecker.requestAccess(this, false);
                            }

                        }).setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                    leaveSwitch.setChecked(false);

                }).show();

            }
        });
        autoAcceptSwitch = findViewById(R.id.switch3);
        // Only the exact value "yes" counts as enabled. Any other value, including the empty
        // string used for manual approval, leaves the switch off.
        if (appState.autoAccept.equals("yes"))
            autoAcceptSwitch.setChecked(true);
        else
            autoAcceptSwitch.setChecked(false);
        autoAcceptSwitch.setOnCheckedChangeListener((v, b) -> {
            // A change back to the stored state is a roll-back by setChecked below, not a choice.
            if (b == appState.autoAccept.equals("yes"))
                return;
            // Checked means the user asked to turn auto-accept on. Each No or notice button puts
            // the switch back with setChecked, and the guard above swallows that callback.
            if (b) {
                new AlertDialog.Builder(this).setMessage("Any request sent by a user to join this group will be aceepted automatically." + System.lineSeparator() + System.lineSeparator() + "Do you want to grant this permission?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            dialog.dismiss();
                            // codeDocId starts empty, so approval writes stay blocked until an
                            // AllGroups document id longer than 8 characters has been stored in
                            // it. The "Refresh group code first." notice then restores the
                            // previous switch position.
                            if (codeDocId.length() > 8) {
                                if (accessChecker.isConnected(this)) {
                                    updateJoinApproval("yes");
                                } else {
                                    accessChecker.requestAccess(this, false);
                                }
                            } else {
                                new AlertDialog.Builder(this).setMessage("Refresh group code first.")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", (noticeDialog, button) -> {
                                            noticeDialog.dismiss();
                                            autoAcceptSwitch.setChecked(false);
                                        }).show();
                            }
                        })
                        .setNegativeButton("No", (dialog, which) -> {
                            dialog.dismiss();
                            autoAcceptSwitch.setChecked(false);

                        }).show();
            } else {
                // Turning the switch off asks for manual approval. It is written as the empty
                // string through updateJoinApproval(""), and the same codeDocId gate applies.
                new AlertDialog.Builder(this).setMessage("Any request sent by a user to join this group will have be accepted manually." + System.lineSeparator() + System.lineSeparator() + "Do you want to proceed?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            dialog.dismiss();
                            if (codeDocId.length() > 8) {
                                if (accessChecker.isConnected(this)) {
                                    updateJoinApproval("");
                                } else {
                                    accessChecker.requestAccess(this, false);
                                }
                            } else {
                                new AlertDialog.Builder(this).setMessage("Refresh group code first.")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", (noticeDialog, button) -> {
                                            noticeDialog.dismiss();
                                            autoAcceptSwitch.setChecked(true);
                                        }).show();
                            }
                        })
                        .setNegativeButton("No", (dialog, which) -> {
                            dialog.dismiss();
                            autoAcceptSwitch.setChecked(true);

                        }).show();
            }

        });

        //active
        activeSwitch = findViewById(R.id.switch2);
        // A checked activeSwitch means the group is deactivated. Status "deactivated" checks it,
        // sets activeSwitchState to "on" and hides the name and description edit buttons. Every
        // other status leaves it unchecked with state "off".
        if (getIntent().getStringExtra("status").equals("deactivated")) {
            activeSwitch.setChecked(true);
            activeSwitchState = "on";
            editNameButton.setVisibility(View.GONE);
            editDescriptionButton.setVisibility(View.GONE);
        } else
            activeSwitchState = "off";
        // A click listener fires after the Switch has already toggled, so activeSwitchState, not
        // isChecked, says which action was requested. Each No and Ok button resets both the switch
        // and activeSwitchState to the values from before the tap.
        activeSwitch.setOnClickListener(view -> {
            if (activeSwitchState.equals("off")) {
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this).setTitle("Deactivate group")
                        .setMessage("Participants will not be able to see the messages in this group. The group can be activated at a later stage." + System.getProperty("line.separator") + System.getProperty("line.separator") + "Do you want to deactivate this group?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", (confirmDialog, which) -> {
                            confirmDialog.dismiss();
                            if (accessChecker.isConnected(this)) {
                                // allGroupsDocId starts empty, so the status write is refused
                                // until the AllGroups document id is known. DeactivateOkListener
                                // then restores the unchecked "off" state.
                                if (!allGroupsDocId.equals("")) {
                                    updateGroupStatus("deactivated");
                                } else {
                                    new AlertDialog.Builder(this).setMessage("Load group code first.")
                                            .setCancelable(true)
                                            .setPositiveButton("Ok", new DeactivateOkListener(this))
                                            .show();
                                }
                            } else {
                                new AlertDialog.Builder(this).setMessage("You are not connected to the internet.")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", (noticeDialog, button) -> {
                                            noticeDialog.dismiss();
                                            activeSwitch.setChecked(false);
                                            activeSwitchState = "off";
                                        }).show();
                            }

                        })
                        .setNegativeButton("No", (confirmDialog, which) -> {
                            confirmDialog.dismiss();
                            activeSwitch.setChecked(false);
                            activeSwitchState = "off";
                        });
                confirmBuilder.create().show();
            } else {
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this).setTitle("Activate group")
                        .setMessage("Do you want to activate this group?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", (confirmDialog, which) -> {
                            confirmDialog.dismiss();
                            if (accessChecker.isConnected(this)) {
                                // The activate path has the same allGroupsDocId gate.
                                // ActivateOkListener restores the checked "on" state, which means
                                // still deactivated.
                                if (!allGroupsDocId.equals("")) {
                                    updateGroupStatus("active");
                                } else {
                                    new AlertDialog.Builder(this).setMessage("Load group code first.")
                                            .setCancelable(true)
                                            .setPositiveButton("Ok", new ActivateOkListener(this))
                                            .show();
                                }
                            } else {
                                new AlertDialog.Builder(this).setMessage("You are not connected to the internet.")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", (noticeDialog, button) -> {
                                            noticeDialog.dismiss();
                                            activeSwitch.setChecked(true);
                                            activeSwitchState = "on";
                                        }).show();
                            }

                        })
                        .setNegativeButton("No", (confirmDialog, which) -> {
                            confirmDialog.dismiss();
                            activeSwitch.setChecked(true);
                            activeSwitchState = "on";
                        });
                confirmBuilder.create().show();
            }
        });

        ImageButton delete = findViewById(R.id.delete);
        // Deletion starts by loading the members of this group, newest first by timestamp, from
        // the path AppUtils.userCollection builds from the saved userId. MembersLoadedListener
        // receives the query result and members is reset before the query.
        delete.setOnClickListener(view -> {
            new AlertDialog.Builder(this).setTitle("Caution")
                    .setMessage("If deleted, all contents of this group will be lost permanently." + System.getProperty("line.separator") + System.getProperty("line.separator") + "Do you want to delete this group?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        dialog.dismiss();
                        if (accessChecker.isConnected(this)) {
                            progressDialog.show();
                            members = new ArrayList<>();
                            firestore = FirebaseFirestore.getInstance();
                            CollectionReference teachers = firestore.collection("Teachers");
                            AppUtils.userCollection(prefs, "userId", "", teachers, "Groups")
                                    .document(getIntent().getStringExtra("groupId"))
                                    .collection("Members").orderBy("timestamp", Query.Direction.DESCENDING).get().addOnCompleteListener(new MembersLoadedListener(this));


                        } else {
                            accessChecker.requestAccess(this, false);
                        }
                    })
                    .setNegativeButton("No", null).show();
        });

        // Switches between the expanded and collapsed headers as the app bar scrolls.
        // verticalOffset runs from 0 when fully expanded down to minus the total scroll range when
        // fully collapsed.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public boolean collapsed = false;
            public int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The -1 sentinel makes the total scroll range be read once, on the first
                // callback, and then reused.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // With a range of 500, an offset of -320 leaves 180 pixels, which is under 196, so
                // the collapsed header replaces the expanded one. An offset of -200 leaves 300,
                // which brings the expanded header and, for active groups, the name edit button
                // back.
                if ((scrollRange + verticalOffset) < 196) {
                    expandedHeader.setVisibility(View.GONE);
                    collapsedHeader.setVisibility(View.VISIBLE);
                    editNameButton.setVisibility(View.GONE);


                } else {
                    expandedHeader.setVisibility(View.VISIBLE);
                    collapsedHeader.setVisibility(View.GONE);
                    if (!getIntent().getStringExtra("status").equals("deactivated"))
                        editNameButton.setVisibility(View.VISIBLE);
                    else
                        editNameButton.setVisibility(View.GONE);
                }
                // Only the fully collapsed position, where range plus offset is exactly 0, shows
                // the back button and the toolbar edit item for active groups. These calls need
                // optionsMenu, which onCreateOptionsMenu sets.
                if (scrollRange + verticalOffset == 0) {
                    if (getIntent().getStringExtra("status").equals("deactivated")) {
                        hideMenuItem(R.id.edit_name);
                    } else {
                        optionsMenu.findItem(R.id.edit_name).setVisible(true);
                    }
                    collapsed = true;
                    backButton.setVisibility(View.VISIBLE);
                } else if (collapsed) {
                    collapsed = false;
                    hideMenuItem(R.id.edit_name);
                    backButton.setVisibility(View.GONE);
                }
            }
        });


        ImageButton searchButton = findViewById(R.id.search);
        // Hides the header so the search bar can take over, then opens the search menu item.
        // titleText and the other title fields are assigned later in onCreate, which is fine
        // because the lambda reads them only when clicked.
        searchButton.setOnClickListener(v -> {
            groupImage.setVisibility(View.GONE);
            expandedHeader.setVisibility(View.GONE);
            collapsedHeader.setVisibility(View.GONE);
            rl0Layout.setVisibility(View.GONE);
            rl1Layout.setVisibility(View.GONE);
            rl2Layout.setVisibility(View.GONE);

            titleText.setVisibility(View.GONE);
            titleText2.setVisibility(View.GONE);
            subTitleText.setVisibility(View.GONE);
            subTitleText2.setVisibility(View.GONE);

            appBarLayout.setVisibility(View.VISIBLE);
            optionsMenu.performIdentifierAction(R.id.search, 0);
        });

        searchView = findViewById(R.id.search_view);

        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_c);
        searchView.setEllipsize(true);

        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null only after setSupportActionBar above. The group title is
        // drawn by titleText rather than by the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleText = findViewById(R.id.title);
        titleText2 = findViewById(R.id.title2);
        subTitleText = findViewById(R.id.sub_title);
        subTitleText2 = findViewById(R.id.sub_title2);

        descriptionText = findViewById(R.id.description);


        titleText.setText(getIntent().getStringExtra("groupName"));
        titleText2.setText(getIntent().getStringExtra("groupName"));

        // prefs is first assigned here. Earlier listeners in onCreate read it only when they run,
        // which is after onCreate returns.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The user counts as the creator when the saved emailSaved equals the groupCreatedByEmail
        // extra. openEditDetails, onCreateOptionsMenu and showCodeActions use the same test.
        if (prefs.getString("emailSaved", "").equals(getIntent().getStringExtra("groupCreatedByEmail"))) {
            subTitleText.setText("Created by you," + System.lineSeparator() + getIntent().getStringExtra("time"));
            subTitleText2.setText("Created by you," + System.lineSeparator() + getIntent().getStringExtra("time"));
        } else {
            subTitleText.setText("Created by " + getIntent().getStringExtra("groupCreatedByEmail") + "," + System.lineSeparator() + getIntent().getStringExtra("time"));
            subTitleText2.setText("Created by " + getIntent().getStringExtra("groupCreatedByEmail") + "," + System.lineSeparator() + getIntent().getStringExtra("time"));


            // For anyone other than the creator, the screen becomes read-only. Every editing
            // control, the member pager and the picture menu trigger are hidden or disabled, and
            // inner2Layout is shown.
            inner2Layout.setVisibility(View.VISIBLE);
            inner3Layout.setVisibility(View.GONE);
            inner5Layout.setVisibility(View.GONE);
            viewRo.setVisibility(View.GONE);
            inner6Layout.setVisibility(View.GONE);
            inner4Layout.setVisibility(View.GONE);
            inner7Layout.setVisibility(View.GONE);

            editNameButton.setVisibility(View.GONE);
            groupImage.setClickable(false);
            groupImage.setEnabled(false);

            editDescriptionButton.setVisibility(View.GONE);
            rl2Layout.setVisibility(View.GONE);


            viewPager.setVisibility(View.GONE);

            editCodeButton.setVisibility(View.GONE);
            editCodeRwButton.setVisibility(View.GONE);
            // show the creator's name once their teacher profile is loaded
            FirebaseFirestore.getInstance().collection("Teachers").document(getIntent().getStringExtra("groupCreatedById")).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public final void onSuccess(DocumentSnapshot creator) {
                    // If the creator's Teachers document does not exist, the subtitle keeps the
                    // creator's email set just above.
                    if (creator.exists()) {
                        subTitleText.setText("Created by " + creator.getString("name") + "," + System.getProperty("line.separator") + getIntent().getStringExtra("time"));
                        subTitleText2.setText("Created by " + creator.getString("name") + "," + System.getProperty("line.separator") + getIntent().getStringExtra("time"));
                    }
                }
            });
        }
        descriptionText.setText(getIntent().getStringExtra("groupDescription"));

        // Makes the system rebuild the options menu through onCreateOptionsMenu, which hides items
        // according to creator and status.
        invalidateOptionsMenu();

        searchView.setHint("");

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            // Reverses every visibility change made by the search button. It also makes both the
            // expanded and collapsed headers visible at once until the next offset callback picks
            // one.
            @Override
            public void onSearchViewClosed() {
                groupImage.setVisibility(View.VISIBLE);
                expandedHeader.setVisibility(View.VISIBLE);
                collapsedHeader.setVisibility(View.VISIBLE);
                rl0Layout.setVisibility(View.VISIBLE);
                rl1Layout.setVisibility(View.VISIBLE);
                rl2Layout.setVisibility(View.VISIBLE);
                appBarLayout.setVisibility(View.VISIBLE);

                titleText.setVisibility(View.VISIBLE);
                titleText2.setVisibility(View.VISIBLE);
                subTitleText.setVisibility(View.VISIBLE);
                subTitleText2.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only the creator gets through. All group extras are forwarded to ChangeGroupDetails,
     * together with the current codes, appState.autoAccept as tag1 and changeWhat ("name" or
     * "description"). finish() then closes this screen, so going back from the editor does not
     * return to this instance.
     */
    public final void openEditDetails(String changeWhat) {
        if (prefs.getString("emailSaved", "").equals(getIntent().getStringExtra("groupCreatedByEmail"))) {
            Intent intent = new Intent(this, ChangeGroupDetails.class);
            intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
            intent.putExtra("groupName", getIntent().getStringExtra("groupName"));
            intent.putExtra("groupDescription", getIntent().getStringExtra("groupDescription"));
            intent.putExtra("groupCreatedByEmail", getIntent().getStringExtra("groupCreatedByEmail"));
            intent.putExtra("groupCreatedById", getIntent().getStringExtra("groupCreatedById"));
            intent.putExtra("groupCode", groupCode);
            intent.putExtra("groupCodeRw", groupCodeRw);
            intent.putExtra("groupCodePrefix", getIntent().getStringExtra("groupCodePrefix"));
            intent.putExtra("status", getIntent().getStringExtra("status"));
            intent.putExtra("time", getIntent().getStringExtra("time"));
            intent.putExtra("changeWhat", changeWhat);
            intent.putExtra("tag1", appState.autoAccept);
            intent.putExtra("tag2", getIntent().getStringExtra("tag2"));
            intent.putExtra("tag3", getIntent().getStringExtra("tag3"));
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, "Only group admin can change name.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * what is "yes" to enable auto-accept or "" for manual approval. One batch writes it to tag1
     * on the creator's copy of the group and to extra1 on AllGroups/<codeDocId>, so the two fields
     * change together or not at all.
     */
    public final void updateJoinApproval(String what) {
        progressDialog.show();
        firestore = FirebaseFirestore.getInstance();
        WriteBatch writeBatch = firestore.batch();
        CollectionReference teachers = firestore.collection("Teachers");
        CollectionReference nestedGroups = teachers.document(getIntent().getStringExtra("groupCreatedById")).collection("Groups");
        writeBatch.update(nestedGroups.document(getIntent().getStringExtra("groupId")), "tag1", what);
        CollectionReference allGroups = firestore.collection("AllGroups");
        writeBatch.update(allGroups.document(codeDocId), "extra1", what);
        writeBatch.commit().addOnCompleteListener((OnCompleteListener<Void>) task -> {
            if (task.isSuccessful()) {
                progressDialog.dismiss();

                // On success the switch and appState.autoAccept take the requested value.
                // setChecked runs before autoAccept changes, so the switch listener still compares
                // against the old value and ignores the call.
                if (what.equals("yes")) {
                    autoAcceptSwitch.setChecked(true);
                    appState.autoAccept = "yes";
                } else {
                    autoAcceptSwitch.setChecked(false);
                    appState.autoAccept = "";
                }
            } else {

                progressDialog.dismiss();
                // On failure the switch and flag go back to the opposite of the request. Again,
                // setChecked comes first, so the listener sees the old stored value and returns
                // without opening a dialog.
                if (what.equals("yes")) {
                    autoAcceptSwitch.setChecked(false);
                    appState.autoAccept = "";
                } else {
                    autoAcceptSwitch.setChecked(true);
                    appState.autoAccept = "yes";
                }
                new AlertDialog.Builder(TeacherSingleGroup.this)
                        .setMessage("Please try again.")
                        .setPositiveButton("Ok", null)
                        .create().show();
            }
        });


    }

    /**
     * what is "active" or "deactivated". The group's members are read first, so that every
     * member's copy of the group can be updated in the same batch as the creator's copy and
     * AllGroups/<allGroupsDocId>.
     */
    public final void updateGroupStatus(String what) {
        progressDialog.show();
        members = new ArrayList<>();
        firestore = FirebaseFirestore.getInstance();
        CollectionReference teachers = firestore.collection("Teachers");
        AppUtils.userCollection(prefs, "userId", "", teachers, "Groups")
                .document(getIntent().getStringExtra("groupId"))
                .collection("Members").orderBy("timestamp", Query.Direction.DESCENDING).get().addOnCompleteListener(task -> {
            // A failed query has an exception and no result. The error branch restores the switch
            // to the pre-tap state: asking for "active" returns it to checked "on", meaning still
            // deactivated. A null snapshot then skips the write entirely.
            QuerySnapshot snapshot = task.isSuccessful() ? task.getResult() : null;
            Exception error = task.getException();
            if (error != null) {
                progressDialog.dismiss();
                if (what.equals("active")) {
                    activeSwitchState = "on";
                    activeSwitch.setChecked(true);
                } else {
                    activeSwitchState = "off";
                    activeSwitch.setChecked(false);
                }
                new AlertDialog.Builder(TeacherSingleGroup.this)
                        .setMessage("Please try again.")
                        .setPositiveButton("Ok", null)
                        .create().show();
            }
            // Only document changes of type ADDED become Member entries, each tagged with its
            // document id through withID.
            if (snapshot != null) {
                for (DocumentChange doc : snapshot.getDocumentChanges()) {
                    // only documents reported as added
                    if (doc.getType() == DocumentChange.Type.ADDED) {
                        Member member = doc.getDocument().toObject(Member.class).withID(doc.getDocument().getId());
                        members.add(member);
                    }
                }
                WriteBatch writeBatch = firestore.batch();

                writeBatch.update(AppUtils.userCollection(prefs, "userId", "", teachers, "Groups")
                        .document(getIntent().getStringExtra("groupId")), "status", what);
                // The member type is lowercased and tested in order for "student", "teacher" and
                // "staff". For example, "Student" updates Students/<userID>/Groups/<groupId>. A
                // type matching none of the three gets no update, and one containing two of the
                // words takes the first match.
                for (int i = 0; i < members.size(); i++) {
                    if (((Member) members.get(i)).getType().toLowerCase().contains("student")) {
                        CollectionReference collectionRef = firestore.collection("Students");
                        writeBatch.update(collectionRef.document(((Member) members.get(i)).userID).collection("Groups")
                                .document(getIntent().getStringExtra("groupId")), "status", what);

                    } else if (((Member) members.get(i)).getType().toLowerCase().contains("teacher")) {
                        CollectionReference collectionRef = firestore.collection("Teachers");
                        writeBatch.update(collectionRef.document(((Member) members.get(i)).userID).collection("Groups")
                                .document(getIntent().getStringExtra("groupId")), "status", what);
                    } else if (((Member) members.get(i)).getType().toLowerCase().contains("staff")) {
                        CollectionReference collectionRef = firestore.collection("Staff");
                        writeBatch.update(collectionRef.document(((Member) members.get(i)).userID).collection("Groups")
                                .document(getIntent().getStringExtra("groupId")), "status", what);
                    }
                }

                CollectionReference allGroups = firestore.collection("AllGroups");
                // allGroupsDocId was checked as non-empty before this method was called.
                // SwitchStatusListener receives the commit result along with the requested status.
                writeBatch.update(allGroups.document(allGroupsDocId), "status", what);
                writeBatch.commit().addOnCompleteListener(new SwitchStatusListener(this, what));


            }
        });

    }

    /**
     * When online, both codes show spinners while their copy icons and edit buttons are hidden.
     * The AllGroups query matches the intent's groupCode extra. Its success listener runs on the
     * main thread because it touches views, and failures go to GroupCodeLoadFailureListener.
     */
    public final void loadGroupCodes() {
        if (accessChecker.isConnected(this)) {
            readOnlyProgress.setVisibility(View.VISIBLE);
            readOnlyIcon.setVisibility(View.GONE);
            editCodeButton.setVisibility(View.GONE);
            readWriteProgress.setVisibility(View.VISIBLE);
            readWriteIcon.setVisibility(View.GONE);
            editCodeRwButton.setVisibility(View.GONE);
            Task<QuerySnapshot> groupTask = FirebaseFirestore.getInstance().collection("AllGroups")
                    .whereEqualTo("groupCode", getIntent().getStringExtra("groupCode")).get();
            groupTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new GroupCodeLookupListener(this));
            groupTask.addOnFailureListener(new GroupCodeLoadFailureListener(this));
        } else {
            // Offline, both copy buttons show a refresh icon. While readOnlyIconMode is anything but
            // "copy", tapping one retries this method.
            readOnlyProgress.setVisibility(View.GONE);
            readOnlyIcon.setVisibility(View.VISIBLE);
            readOnlyIcon.setImageResource(R.drawable.refresh_icon_blue);
            editCodeButton.setVisibility(View.GONE);
            readWriteProgress.setVisibility(View.GONE);
            readWriteIcon.setVisibility(View.VISIBLE);
            readWriteIcon.setImageResource(R.drawable.refresh_icon_blue);
            editCodeRwButton.setVisibility(View.GONE);
            accessChecker.requestAccess(this, false);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the gallery pick started from the picture context menu. The chosen
        // image is cropped into the temp file.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();

            String tempPath = getAppDataPath() + "grPic_" + getIntent().getStringExtra("groupId") + "_temp.png";
            Uri uri = Uri.fromFile(new File(tempPath));
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(UCrop.EXTRA_INPUT_URI, selectedImage);
            bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, uri);
            // Equal aspect values of 16 and 16 force a square crop, and the output is capped at
            // 512 by 512 pixels.
            bundle.putFloat(UCrop.EXTRA_ASPECT_RATIO_X, 16);
            bundle.putFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 16);
            bundle.putInt(UCrop.EXTRA_MAX_SIZE_X, 512);
            bundle.putInt(UCrop.EXTRA_MAX_SIZE_Y, 512);
            intent.setClass(TeacherSingleGroup.this, UCropActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, UCrop.REQUEST_CROP);
        }

        // A finished crop is uploaded; a crop error only shows a toast.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            progressDialog.show();
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("Groups/grPic_" + getIntent().getStringExtra("groupId") + ".png");
            String tempPath = getAppDataPath() + "grPic_" + getIntent().getStringExtra("groupId") + "_temp.png";
            String finalPath = getAppDataPath() + "grPic_" + getIntent().getStringExtra("groupId") + ".png";
            // The crop output replaces the cached grPic_<groupId>.png before the upload begins, so
            // the local file already shows the new picture even if the upload fails.
            // PictureLoadListener or PictureFailureListener receives the upload outcome.
            new File(tempPath).renameTo(new File(finalPath));
            UploadTask uploadTask = storageReference.putFile(Uri.fromFile(new File(finalPath)));
            uploadTask.addOnSuccessListener(new PictureLoadListener(this));
            uploadTask.addOnFailureListener(new PictureFailureListener(this));
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = (Throwable) data.getSerializableExtra(UCrop.EXTRA_ERROR);
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        }
        // Request code 9999 carries speech-recognition results. The first non-empty result is put
        // into the search view without submitting it.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                String voiceSearchQuery = results.get(0);

                if (!TextUtils.isEmpty(voiceSearchQuery)) {
                    searchView.setQuery(voiceSearchQuery, false);
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // Handles the picture context menu. Both entries return true whether or not any work was
        // started.
        switch (item.getItemId()) {
            case R.id.change:
                if (accessChecker.isConnected(this)) {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 1);
                } else {
                    accessChecker.requestAccess(this, true);
                }
                return true;

            case R.id.delete:
                // Delete resets the picture by uploading the bundled placeholder over
                // Groups/grPic_<groupId>.png. It does nothing while pictureLoading is still true.
                if (!pictureLoading)
                    if (accessChecker.isConnected(this)) {
                        progressDialog.show();
                        StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("Groups/grPic_" + getIntent().getStringExtra("groupId") + ".png");
                        int image;
                        if (getIntent().getStringExtra("tag3") != null && getIntent().getStringExtra("tag3").equals("quiz"))
                            image = R.drawable.group_img_quiz;
                        else
                            image = R.drawable.group_img;
                        UploadTask uploadTask = storageReference.putFile(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getResources().getResourcePackageName(image)
                                + '/' + getResources().getResourceTypeName(image) + '/' + getResources().getResourceEntryName(image)));
                        uploadTask.addOnSuccessListener(new PictureResetListener(this));
                        uploadTask.addOnFailureListener(new ToastFailureListener(this));
                    } else {
                        accessChecker.requestAccess(this, true);
                    }
                return true;

            default:
                return super.onContextItemSelected(item);

        }
    }

    /**
     * Strips "files" from the files directory path, leaving its parent folder with a trailing
     * slash. For example, .../app/files becomes .../app/. String.replace removes every occurrence,
     * not only the last segment.
     */
    public final String getAppDataPath() {
        return getFilesDir().getAbsolutePath().replace("files", "");
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_change_image, menu);
    }

    /**
     * Pager adapter that serves fragments from the list in insertion order, so position n is the
     * nth fragment added.
     */
    public final class GroupPagerAdapter extends FragmentPagerAdapter {
        public final ArrayList<Fragment> fragments = new ArrayList<>();

        public GroupPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }
    }

    /**
     * Reads the group id from the launching intent on each call rather than caching it.
     */
    public final String getGroupId() {
        return getIntent().getStringExtra("groupId");
    }

    /**
     * Deletes any uncropped or unuploaded temp picture before closing. The toolbar home item and
     * both back buttons also route here.
     */
    @Override
    public final void onBackPressed() {
        String tempPath = getAppDataPath() + "grPic_" + getIntent().getStringExtra("groupId") + "_temp.png";
        File file = new File(tempPath);
        if (file.exists()) {
            file.delete();
        }
        finish();


    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_teacher_single_group, menu);
        // optionsMenu is kept for hideMenuItem and the app bar listener, which would fail if they
        // ran before this method.
        optionsMenu = menu;
        searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(false);
        MenuItem edit = menu.findItem(R.id.edit_name);
        MenuItem add = menu.findItem(R.id.add_participant);
        add.setVisible(false);
        hideMenuItem(R.id.edit_name);
        getIntent().getStringExtra("status").equals("deactivated");
        hideMenuItem(R.id.add_participant);
        if (!prefs.getString("emailSaved", "").equals(getIntent().getStringExtra("groupCreatedByEmail"))) {
            edit.setVisible(false);

            add.setVisible(false);
            editNameButton.setVisibility(View.GONE);
        }
        if (getIntent().getStringExtra("status").equals("deactivated")) {
            edit.setVisible(false);
        }

        // The add-participant item ends up hidden in every case, and search starts hidden until
        // the search button opens it.
        add.setVisible(false);

        searchView = findViewById(R.id.search_view);
        searchView.setMenuItem(searchItem);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // For a FragmentPagerAdapter, instantiateItem returns the fragment already
                // attached at position 0, so the query filters the live MembersFragment's adapter
                // on each keystroke.
                Fragment frag = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
                ((MembersFragment) frag).membersAdapter.getFilter().filter(query);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back and the name edit item are handled here. Every item, handled or not, is reported as
     * consumed.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId == R.id.edit_name) {
                openEditDetails("name");
            }
        } else {
            onBackPressed();
        }
        return true;
    }


    @Override
    public final void onStart() {
        // Sets a fade transition for this screen before the start logic runs.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }


    /**
     * Shows the code edit buttons only to the creator. The same emailSaved comparison as in
     * onCreate is used after re-reading the default preferences.
     */
    public final void showCodeActions() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getString("emailSaved", "").equals(getIntent().getStringExtra("groupCreatedByEmail"))) {
            editCodeButton.setVisibility(View.VISIBLE);
            editCodeRwButton.setVisibility(View.VISIBLE);
        } else {
            editCodeButton.setVisibility(View.GONE);
            editCodeRwButton.setVisibility(View.GONE);
        }
    }

    /**
     * Requires optionsMenu to be set and the id to exist in the inflated menu, because findItem's
     * result is used without a null check.
     */
    public final void hideMenuItem(int id) {
        optionsMenu.findItem(id).setVisible(false);
    }

}
