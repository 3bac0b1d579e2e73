/*
 * Shows one group member's details and lets the viewer mute or unmute that member, grant or take
 * away sub-admin rights, or remove the member, each only after a confirmation dialog and a
 * connectivity check. onCreate reads the member from the launching Intent's extras, sets the
 * starting switch positions, builds one loading dialog and wires the switch listeners.
 * updateStatus and updateSubAdmin each write one field to two Firestore documents in a single
 * batch: the member's own group record and the Members record under the group creator's Teachers
 * document. When the batch finishes, they move the switch to its final position. Back and
 * toolbar-up both build a new group screen from the AppState singleton instead of returning
 * through the back stack.
 */
package com.renlatia.fgsonlinec.teacher.single_group;

import util.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.auth.AppState;
import app.auth.AccessChecker;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.appcompat.app.AppCompatActivity;

import app.group.callback.SingleMemberUpdateListener;

import com.google.firebase.firestore.WriteBatch;

/**
 * All state lives in public fields that onCreate fills; the anonymous listeners and the two update
 * methods then read and change them from UI callbacks.
 */
public class TeacherSingleGroupSingleMember extends AppCompatActivity {

    /**
     * Shared singleton that supplies the group identity for back navigation and groupCreatedById
     * for the Firestore paths; nothing in this class writes to it.
     */
    public AppState appState = AppState.INSTANCE;
    /**
     * Gate checked before every write: when isConnected returns false no batch is built and the
     * touched switch is put back where it was.
     */
    public AccessChecker accessChecker = new AccessChecker();
    public TextView nameText, adminText;
    public TextView timeText;
    public Switch muteSwitch, removeSwitch, adminSwitch;
    public RelativeLayout adminSection;
    public View adminSectionLine;
    public AlertDialog loadingDialog;
    /**
     * memberCollection is "Students", "Teachers" or "Staff" and is fixed in onCreate. muteState
     * and adminState hold the last confirmed switch position as "on" or "off". The click listeners
     * branch on them rather than on isChecked, because a Switch has already flipped itself by the
     * time its OnClickListener runs. muteState stays null for an invited member, whose mute switch
     * is made unclickable.
     */
    public String memberCollection, muteState, adminState;

    /**
     * Replaces the default back behaviour with a new group screen whose extras come from AppState,
     * then finishes this activity so it does not stay behind the new screen.
     */
    @Override
    public final void onBackPressed() {
        Intent i;
        // The return screen depends on groupRole, the viewer's own role in the group.
        if(appState.groupRole.equals("subAdmin")) {
            i = new Intent(this, TeacherSingleGroupSubAdmin.class);
            // Extras are filled from AppState. Both branches send the same set and differ only in
            // the target class.
            i.putExtra("groupId", appState.groupId);
            i.putExtra("groupName", appState.userName);
            i.putExtra("groupDescription", appState.groupDescription);
            i.putExtra("groupCreatedByEmail", appState.groupCreatedByEmail);
            i.putExtra("groupCreatedById", appState.groupCreatedById);
            i.putExtra("groupCode",appState.groupCode);
            i.putExtra("groupCodeRw",appState.groupCodeRw);
            i.putExtra("status",appState.groupStatus);
            i.putExtra("time",appState.groupTime);
            i.putExtra("tag1",appState.autoAccept);
            i.putExtra("tag2",appState.groupRole);
        }
        else {
            i = new Intent(this, TeacherSingleGroup.class);
            i.putExtra("groupId", appState.groupId);
            i.putExtra("groupName", appState.userName);
            i.putExtra("groupDescription", appState.groupDescription);
            i.putExtra("groupCreatedByEmail", appState.groupCreatedByEmail);
            i.putExtra("groupCreatedById", appState.groupCreatedById);
            i.putExtra("groupCode",appState.groupCode);
            i.putExtra("groupCodeRw",appState.groupCodeRw);
            i.putExtra("status",appState.groupStatus);
            i.putExtra("time",appState.groupTime);
            i.putExtra("tag1",appState.autoAccept);
            i.putExtra("tag2",appState.groupRole);
        }
        // These two extras are added after the branch, so both target screens get them.
        i.putExtra("tag3",appState.groupType);
        i.putExtra("groupCodePrefix",appState.groupCodePrefix);
        startActivity(i);
        finish();
    }

    /**
     * Requests a fade-in/fade-out transition every time the activity starts, before handing on to
     * super.
     */
    @Override
    public final void onStart() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }

    /**
     * Requires the Intent to carry name, status, time, type, tag2, documentId and groupId extras;
     * status, type and tag2 are dereferenced directly, so a missing one throws
     * NullPointerException during creation.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_single_group_single_member);
        PreferenceManager.getDefaultSharedPreferences(this);
        nameText = findViewById(R.id.name);
        TextView muteText = findViewById(R.id.mute);
        TextView removeText = findViewById(R.id.delete);
        adminText = findViewById(R.id.admin);
        timeText = findViewById(R.id.time);
        muteSwitch = findViewById(R.id.switch1);
        removeSwitch = findViewById(R.id.switch2);
        adminSwitch = findViewById(R.id.switch3);
        adminSection = findViewById(R.id.inner40);
        adminSectionLine = findViewById(R.id.inner40line);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Member details");

        // Shows the raw status extra, for example "(inactive)", while updateStatus later replaces
        // it with "(muted)" or "(active)".
        nameText.setText(getIntent().getStringExtra("name") + " (" +
                getIntent().getStringExtra("status") + ")");
        // The "Invited on" prefix is used whatever the status is.
        timeText.setText(AppUtils.newBuilder("Invited on ").append(getIntent().getStringExtra("time")).toString());
        // Three cases: "invited" makes the mute and admin switches unclickable and leaves their
        // states unset; "inactive" starts the mute switch on; any other value, such as "active",
        // starts it off.
        if (getIntent().getStringExtra("status").equals("invited")) {
            muteSwitch.setClickable(false);
            adminSwitch.setClickable(false);
        }
        else if (getIntent().getStringExtra("status").equals("inactive")) {
            muteSwitch.setChecked(true); muteState = "on";
            // For teachers and staff the type block below runs afterwards and overwrites
            // adminState from tag2. Only students keep this value, and their admin section is
            // hidden.
            adminSwitch.setChecked(false); adminState = "off";
        }
        else {
            muteSwitch.setChecked(false); muteState = "off";
        }

        // The type extra is matched by lowercase substring, and "student" is tested first. A type
        // containing both words is treated as a student, and anything matching neither falls to
        // Staff. memberCollection picks the collection that the status, admin and remove writes
        // use.
        // Teachers and Staff take their starting admin state from tag2.
        if (getIntent().getStringExtra("type").toLowerCase().contains("student")) {
            memberCollection = "Students";
            adminSection.setVisibility(View.GONE);
            adminSectionLine.setVisibility(View.GONE);
        }
        else if (getIntent().getStringExtra("type").toLowerCase().contains("teacher")) {
            memberCollection = "Teachers";
            // Exact, case-sensitive match: only "subAdmin" starts the switch on; any other tag2
            // value, including an empty one, starts it off.
            if(getIntent().getStringExtra("tag2").equals("subAdmin")) { adminSwitch.setChecked(true); adminState = "on"; }
            else { adminSwitch.setChecked(false); adminState = "off"; }
        }
        else {
            memberCollection = "Staff";
            if(getIntent().getStringExtra("tag2").equals("subAdmin")) { adminSwitch.setChecked(true); adminState = "on"; }
            else { adminSwitch.setChecked(false); adminState = "off"; }
        }

        // Built once here and reused by the remove handler, updateStatus and updateSubAdmin, so
        // none of them can run before onCreate.
        AlertDialog.Builder loadingDialogBuilder = new AlertDialog.Builder(this, R.style.WrapContentDialog);
        View loadingView = getLayoutInflater().inflate(R.layout.loading_layout,null);
        loadingDialogBuilder.setView(loadingView);
        // Cancelable, so back can close the spinner while a batch is still running; the completion
        // handlers' later dismiss then has no visible effect.
        loadingDialogBuilder.setCancelable(true);
        // Hides the loading layout's tvm text so only the rest of the layout shows.
        TextView tvm = loadingView.findViewById(R.id.tvm); tvm.setVisibility(View.INVISIBLE);
        loadingDialog = loadingDialogBuilder.create();

        // Set on click listeners on the switches
        muteSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (muteState.equals("off")) {
                    new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("Do you want to mute this member?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The loading dialog appears inside updateStatus, which is
                                    // only reached once the connection check passes.
                                    if (accessChecker.isConnected(TeacherSingleGroupSingleMember.this))
                                        updateStatus("inactive");
                                    else {
                                        new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("You are not connected to the internet.")
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Restores the pre-tap position, because the Switch
                                                        // toggled itself before this listener ran.
                                                        muteState = "off";
                                                        muteSwitch.setChecked(false);
                                                    }
                                                }).show();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    muteState = "off";
                                    muteSwitch.setChecked(false);
                                }
                            })
                            .show();
                }
                else {
                    // Unmute mirrors the mute path with the values swapped: "Yes" sends "active",
                    // and every cancel path puts the switch back on.
                    new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("Do you want to unmute this member?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (accessChecker.isConnected(TeacherSingleGroupSingleMember.this))
                                        updateStatus("active");
                                    else {
                                        new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("You are not connected to the internet.")
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        muteState = "on";
                                                        muteSwitch.setChecked(true);
                                                    }
                                                }).show();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    muteState = "on";
                                    muteSwitch.setChecked(true);
                                }
                            })
                            .show();
                }
            }
        });
        // Uses a checked-change listener, unlike the other two switches. Only a change to checked
        // starts the flow. When the handlers below call setChecked(false), this listener runs
        // again with false and does nothing, so no loop occurs.
        removeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("Do you want to remove this member from the group?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Two deletes go into one batch. One is on the path built from
                                    // memberCollection and documentId; the other is on the path
                                    // built from Teachers, groupCreatedById, groupId, Members and
                                    // documentId.
                                    if (accessChecker.isConnected(TeacherSingleGroupSingleMember.this)) {
                                        // Completion goes to SingleMemberUpdateListener, which
                                        // receives this activity. Nothing in this class dismisses
                                        // the loading dialog or resets removeSwitch after the
                                        // commit.
                                        loadingDialog.show();

                                        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                                        WriteBatch batch = firestore.batch();
                                        batch.delete(firestore.collection(memberCollection).document(getIntent().getStringExtra("documentId"))
                                                .collection("Groups").document(appState.groupId));
                                        batch.delete(firestore.collection("Teachers").document(appState.groupCreatedById)
                                                .collection("Groups").document(getIntent().getStringExtra("groupId"))
                                                .collection("Members").document(getIntent().getStringExtra("documentId")));
                                        // A Firestore batch commits all of its writes or none of
                                        // them, so the two records are removed together or both
                                        // stay.
                                        batch.commit().addOnCompleteListener(new SingleMemberUpdateListener(TeacherSingleGroupSingleMember.this));
                                    }
                                    else {
                                        new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("You are not connected to the internet.")
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Unchecking here re-enters onCheckedChanged with
                                                        // false, which is ignored.
                                                        removeSwitch.setChecked(false);
                                                    }
                                                }).show();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    removeSwitch.setChecked(false);
                                }
                            })
                            .show();
                }
            }
        });
        // Example: adminState is "off" and the user taps. The switch already shows on. "Yes" while
        // connected calls updateSubAdmin("subAdmin"), and on success the label becomes "Take admin
        // rights". "No" or being offline sets adminState back to "off" and unchecks the switch.
        adminSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adminState.equals("off")) {
                    new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("Do you want to give admin rights to this member?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (accessChecker.isConnected(TeacherSingleGroupSingleMember.this))
                                        updateSubAdmin("subAdmin");
                                    else {
                                        new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("You are not connected to the internet.")
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Same restore rule as the mute switch: undo the
                                                        // self-toggle that happened before onClick.
                                                        adminState = "off";
                                                        adminSwitch.setChecked(false);
                                                    }
                                                }).show();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    adminState = "off";
                                    adminSwitch.setChecked(false);
                                }
                            })
                            .show();
                }
                else {
                    // Taking rights away mirrors granting them; every cancel path puts the switch
                    // back on.
                    new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("Do you want to take away admin rights from this member?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (accessChecker.isConnected(TeacherSingleGroupSingleMember.this))
                                        updateSubAdmin("");
                                    else {
                                        new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("You are not connected to the internet.")
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        adminState = "on";
                                                        adminSwitch.setChecked(true);
                                                    }
                                                }).show();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    adminState = "on";
                                    adminSwitch.setChecked(true);
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Writes status ("inactive" to mute, "active" to unmute) to both member records in one batch,
     * then updates muteState, the name label and the switch. It shows the loading dialog itself
     * and relies on onCreate having set memberCollection and loadingDialog.
     */
    public final void updateStatus(final String status) {
        loadingDialog.show();

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        WriteBatch batch = firestore.batch();
        // batch.update fails if a target document does not exist, and the batch is atomic, so a
        // missing record on either path leaves both unchanged and takes the failure branch.
        batch.update(firestore.collection(memberCollection)
                .document(getIntent().getStringExtra("documentId"))
                .collection("Groups").document(getIntent().getStringExtra("groupId")), "status", status);
        batch.update(firestore.collection("Teachers").document(appState.groupCreatedById)
                .collection("Groups").document(getIntent().getStringExtra("groupId"))
                .collection("Members").document(getIntent().getStringExtra("documentId")), "status", status);
        Task<Void> task = batch.commit();
        // Get a response from database.
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    loadingDialog.dismiss();
                    // Success example: status "inactive" sets muteState "on", turns the switch on
                    // and shows the name followed by "(muted)". Any other value gives "off", an
                    // unchecked switch and "(active)".
                    if(status.equals("inactive")) {
                        muteState = "on"; nameText.setText(getIntent().getStringExtra("name") + " (muted)"); muteSwitch.setChecked(true);
                    }
                    else {
                        muteState = "off"; nameText.setText(getIntent().getStringExtra("name") + " (active)"); muteSwitch.setChecked(false);
                    }
                }
                else {
                    loadingDialog.dismiss();
                    // Failure restores the position held before the tap: a request for "inactive"
                    // means the member was active, so the switch goes back off, and the reverse
                    // for "active".
                    if(status.equals("inactive")) { muteState = "off"; muteSwitch.setChecked(false); }
                    else { muteState = "on"; muteSwitch.setChecked(true); }
                    new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("Please try again.")
                            .setPositiveButton("Ok", null).create().show();
                }
            }
        });
        // Registered without an executor, which for Play services tasks means the main thread. It
        // repeats the restore done in the unsuccessful branch above.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                if(status.equals("inactive")) { muteState = "off"; muteSwitch.setChecked(false); }
                else { muteState = "on"; muteSwitch.setChecked(true); }
                new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("Please try again.")
                        .setPositiveButton("Ok", null).create().show();
            }
        });
    }

    /**
     * Sets the member's tag2 to "subAdmin" to grant rights or to "" to take them away, writing
     * both member records in one batch. It follows the same show, commit, settle pattern as
     * updateStatus.
     */
    public final void updateSubAdmin(final String value) {
        loadingDialog.show();

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        WriteBatch batch = firestore.batch();
        // Field name tag2 matches the extra onCreate reads to choose the admin switch's starting
        // position.
        batch.update(firestore.collection(memberCollection)
                .document(getIntent().getStringExtra("documentId"))
                .collection("Groups").document(getIntent().getStringExtra("groupId")), "tag2", value);
        batch.update(firestore.collection("Teachers").document(appState.groupCreatedById)
                .collection("Groups").document(getIntent().getStringExtra("groupId"))
                .collection("Members").document(getIntent().getStringExtra("documentId")), "tag2", value);
        Task<Void> task = batch.commit();
        // Get a response from database.
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    loadingDialog.dismiss();
                    // adminText is changed only here. Until the first successful update it keeps
                    // whatever text the layout gives it.
                    if(value.equals("subAdmin")) {
                        adminState = "on"; adminText.setText("Take admin rights"); adminSwitch.setChecked(true);
                    }
                    else {
                        adminState = "off"; adminText.setText("Give admin rights"); adminSwitch.setChecked(false);
                    }
                }
                else {
                    loadingDialog.dismiss();
                    // On failure the switch returns to its position before the tap: off after a
                    // failed grant, on after a failed revoke.
                    if(value.equals("subAdmin")) { adminState = "off"; adminSwitch.setChecked(false); }
                    else { adminState = "on"; adminSwitch.setChecked(true); }
                    new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("Please try again.")
                            .setPositiveButton("Ok", null).create().show();
                }
            }
        });
        // Same default-executor failure handling as in updateStatus, applied to adminState and the
        // admin switch.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                if(value.equals("subAdmin")) { adminState = "off"; adminSwitch.setChecked(false); }
                else { adminState = "on"; adminSwitch.setChecked(true); }
                new AlertDialog.Builder(TeacherSingleGroupSingleMember.this).setMessage("Please try again.")
                        .setPositiveButton("Ok", null).create().show();
            }
        });
    }

    /**
     * Sends the toolbar up button through onBackPressed, so both routes open the same rebuilt
     * group screen.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { onBackPressed(); }
        // Returns true for every item, so no menu selection is passed on to the superclass.
        return true;
    }
}
