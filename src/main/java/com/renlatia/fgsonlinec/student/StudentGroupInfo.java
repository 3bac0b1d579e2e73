/*
 * Shows a group's details screen built from Intent extras: the group picture (a cached PNG, or a
 * default picked by the "tag3" extra), the name, a creator line and the description, inside a
 * collapsing app bar that swaps between an expanded and a collapsed header. The creator line
 * starts with the creator email from the extras and is rewritten with the name from the creator's
 * Teachers document if that read succeeds. Turning the leave switch on asks for confirmation. When
 * online, it then commits one Firestore batch that removes the member record under the teacher's
 * group and the group entry under the user's own Students or Staff record, and LeaveGroupListener
 * receives the result. Each back button and the toolbar home item finish the activity.
 */
package com.renlatia.fgsonlinec.student;

import util.AppUtils;

import com.google.android.gms.tasks.OnSuccessListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.auth.AccessChecker;

import com.renlatia.fgsonlinec.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.appcompat.app.AppCompatActivity;

import app.group.listeners.LeaveGroupListener;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.WriteBatch;

public class StudentGroupInfo extends AppCompatActivity {

    /**
     * collapsedTitle and collapsedSubTitle get the same text as title and subTitle, so whichever
     * header is visible shows it; any text change has to be applied to both pairs.
     */
    public ImageView logo;
    public TextView title, subTitle, description;
    public TextView collapsedTitle, collapsedSubTitle;

    public ImageButton backButton;
    public Switch leaveSwitch;

    public Toolbar toolbar;

    public AppBarLayout appBarLayout;
    public LinearLayout expandedLayout;
    public LinearLayout collapsedLayout;

    /**
     * Built once in onCreate and shown only while the leave batch is being committed.
     */
    public AlertDialog loadingDialog;

    /**
     * Checks connectivity before the leave write and prompts the user when offline.
     */
    public AccessChecker accessChecker = new AccessChecker();


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_group_info);

        logo = findViewById(R.id.logo);

        expandedLayout = findViewById(R.id.ll);
        collapsedLayout = findViewById(R.id.ll2);

        RelativeLayout r0 = findViewById(R.id.rl0);
        RelativeLayout r1 = findViewById(R.id.rl1);
        RelativeLayout r2 = findViewById(R.id.rl2);

        description = findViewById(R.id.description);

        ImageButton leaveHelpButton = findViewById(R.id.disable_help);

        appBarLayout = findViewById(R.id.app_bar_layout);

        // setCancelable(false) keeps the back key from dismissing the dialog while the batch is in
        // flight; the layout's message TextView is hidden, so no text is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(StudentGroupInfo.this, R.style.WrapContentDialog);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.loading_layout, null);
        builder.setView(v);
        builder.setCancelable(false);
        TextView loadMsg = v.findViewById(R.id.tvm);
        loadMsg.setVisibility(View.INVISIBLE);
        loadingDialog = builder.create();

        // replace removes every "files" in the path, turning the files dir into its parent with a
        // trailing slash. For example, "/data/user/0/app/files" becomes
        // "/data/user/0/app/grPic_<groupId>.png".
        String filename = getFilesDir().getAbsolutePath().replace("files", "") + "grPic_" + getIntent().getStringExtra("groupId") + ".png";
        if(AppUtils.fileExists(filename)) {
            Bitmap bitmap = BitmapFactory.decodeFile(filename);
            logo.setImageBitmap(bitmap);
        }
        else {

            // The null check comes first, so a missing tag3 extra falls back to the generic image
            // instead of calling equals on null.
            if(getIntent().getStringExtra("tag3")!=null && getIntent().getStringExtra("tag3").equals("quiz")) logo.setImageResource(R.drawable.group_img_quiz);
            else logo.setImageResource(R.drawable.group_img);
        }

        ImageButton expandedBackButton = findViewById(R.id.go_back2);
        expandedBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        backButton = findViewById(R.id.go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // verticalOffset is 0 when the bar is fully expanded and -totalScrollRange when fully
        // collapsed, so scrollRange + verticalOffset is how many pixels of the bar are still open.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean wasCollapsed = false;
            // -1 means not measured yet. The range is read on the first callback, after layout,
            // and then cached for later calls.
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                // With a scroll range of 400, an offset of -250 leaves 150, which is below 196, so
                // the collapsed header shows; an offset of -100 leaves 300, so the expanded header
                // stays.
                if (scrollRange + verticalOffset < 196)
                {
                    expandedLayout.setVisibility(View.GONE);
                    collapsedLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    expandedLayout.setVisibility(View.VISIBLE);
                    collapsedLayout.setVisibility(View.GONE);
                }

                // The back button appears only at full collapse (sum 0). wasCollapsed makes it
                // hide just once, on the first offset after leaving that state, instead of on
                // every scroll event.
                if (scrollRange + verticalOffset == 0)
                {
                    wasCollapsed = true;
                    backButton.setVisibility(View.VISIBLE);
                }
                else if (wasCollapsed) {

                    wasCollapsed = false;
                    backButton.setVisibility(View.GONE);
                }
            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The toolbar's own title is off because the group name is shown in the title views set up
        // below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


        title = findViewById(R.id.title);
        collapsedTitle = findViewById(R.id.title2);
        subTitle = findViewById(R.id.sub_title);
        collapsedSubTitle = findViewById(R.id.sub_title2);

        title.setText(getIntent().getStringExtra("groupName"));
        collapsedTitle.setText(getIntent().getStringExtra("groupName"));


        subTitle.setText(AppUtils.newBuilder("Created by ").append(getIntent().getStringExtra("groupCreatedByEmail")).append(",").append(System.getProperty("line.separator")).append(getIntent().getStringExtra("time")).toString());

        collapsedSubTitle.setText(AppUtils.newBuilder("Created by ").append(getIntent().getStringExtra("groupCreatedByEmail")).append(",").append(System.getProperty("line.separator")).append(getIntent().getStringExtra("time")).toString());

        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection("Teachers").document(getIntent().getStringExtra("groupCreatedById")).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // Only an existing creator document replaces the email with its name field; the
                // time part is rebuilt from the same extra.
                if(documentSnapshot.exists()) {

                    subTitle.setText(AppUtils.newBuilder("Created by ").append("" + documentSnapshot.getString("name")).append(",").append(System.getProperty("line.separator")).append(getIntent().getStringExtra("time")).toString());

                    collapsedSubTitle.setText(AppUtils.newBuilder("Created by ").append("" + documentSnapshot.getString("name")).append(",").append(System.getProperty("line.separator")).append(getIntent().getStringExtra("time")).toString());
                }

            }
        });

        description.setText(getIntent().getStringExtra("groupDescription"));

        leaveHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Informational only: the single button, labelled Cancel, just closes the dialog.
                new AlertDialog.Builder(StudentGroupInfo.this).setTitle("Leave group").setMessage("You will not receive any new message and will not be able to view the old ones.").setCancelable(true).setPositiveButton("Cancel", null).show();
            }
        });

        leaveSwitch = findViewById(R.id.switch1);
        leaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only turning the switch on starts the flow. The setChecked(false) resets below
                // re-enter this listener with isChecked false and do nothing, so they don't prompt
                // again.
                if(isChecked) {

                    new AlertDialog.Builder(StudentGroupInfo.this)
                            .setMessage("Do you want to leave this group?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // The confirm dialog is dismissed first so it doesn't stay
                                    // under the loading dialog.
                                    if(accessChecker.isConnected(StudentGroupInfo.this)) {
                                        loadingDialog.show();
                                        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StudentGroupInfo.this);
                                        // A batch makes both deletes commit together or not at
                                        // all, so the group's member list and the user's own group
                                        // list don't end up disagreeing.
                                        WriteBatch batch = firestore.batch();

                                        // Teachers/<creatorId>/Groups/<groupId>/Members/<userId>;
                                        // the userId preference defaults to "" when absent.
                                        batch.delete(firestore.collection("Teachers").document(getIntent().getStringExtra("groupCreatedById")).collection("Groups").document(getIntent().getStringExtra("groupId")).collection("Members").document(prefs.getString("userId","")));

                                        // Member type comes from the stored "member" preference,
                                        // compared case-insensitively. Student is tested before
                                        // staff, and a value containing neither leaves only the
                                        // member-list delete in the batch.
                                        if(prefs.getString("member","").toLowerCase().contains("student")) {
                                            batch.delete(AppUtils.userCollection(prefs, "userId", "", firestore.collection("Students"), "Groups").document(getIntent().getStringExtra("groupId")));
                                        }
                                        else if(prefs.getString("member","").toLowerCase().contains("staff")) {

                                            batch.delete(AppUtils.userCollection(prefs, "userId", "", firestore.collection("Staff"), "Groups").document(getIntent().getStringExtra("groupId")));
                                        }

                                        // Nothing in this method dismisses the loading dialog or
                                        // resets the switch after the commit; the completion goes
                                        // only to LeaveGroupListener.
                                        batch.commit().addOnCompleteListener(new LeaveGroupListener(StudentGroupInfo.this));

                                    }
                                    else {
                                        // Offline: ask for access and uncheck the switch, so the
                                        // user can try again once connected.
                                        accessChecker.requestAccess(StudentGroupInfo.this, false);
                                        leaveSwitch.setChecked(false);
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Unchecking on No returns the switch to its resting state;
                                    // the listener ignores this change.
                                    dialogInterface.dismiss();
                                    leaveSwitch.setChecked(false);
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Every back path on this screen, including the toolbar buttons and the home item, ends here.
     */
    @Override
    public final void onBackPressed() {
        finish();
    }

    /**
     * Returns true for any item, so every selection is reported as handled.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public final void onStart() {
        // The fade is set before super.onStart and applies on every start, including when the user
        // returns from another screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }
}
