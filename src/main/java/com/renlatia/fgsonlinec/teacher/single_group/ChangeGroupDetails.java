/*
 * Edits either the name or the description of a teacher's group, chosen by the "changeWhat" extra,
 * and shows the other field read-only. onCreate fills both fields from the intent extras. A submit
 * with both fields non-blank locks the form, shows the loader, and queries the group's Members
 * newest timestamp first, handing the result to a GroupMembersListener built with this activity.
 * The public fields (inputs, loader, prefs, firestore, members) are the state that this activity
 * reference exposes, and showRetryDialog undoes the submit lock. Going back, by key or by the home
 * arrow, reopens TeacherSingleGroup with the group extras this screen received.
 */
package com.renlatia.fgsonlinec.teacher.single_group;

import util.AppUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlatia.fgsonlinec.R;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import androidx.appcompat.app.AppCompatActivity;

import app.group.callback.DismissClickListener;
import app.group.callback.GroupMembersListener;

import java.util.ArrayList;

public class ChangeGroupDetails extends AppCompatActivity {

    public EditText nameInput, descriptionInput;
    public TextView errorText;
    public Button createButton;
    public ProgressBar loader;
    /**
     * Read in onCreate from the app-wide default preferences; its "userId" entry picks the teacher
     * path used by the Members query.
     */
    public SharedPreferences prefs;
    /**
     * Assigned on submit, not in onCreate, so it stays null until the first submit that passes
     * both checks.
     */
    public FirebaseFirestore firestore;
    /**
     * Replaced with a new empty list on every submit that passes validation, and null before the
     * first one.
     */
    public ArrayList members;

    /**
     * Reverses the lock set on submit so the form can be used again; only the field that
     * "changeWhat" picks becomes editable. The dialog is not cancelable, so it closes only through Ok.
     */
    public final void showRetryDialog() {
        loader.setVisibility(View.GONE);
        // Example: changeWhat "name" enables the name field and disables the description; any
        // other value does the reverse, matching the choice made in onCreate.
        nameInput.setEnabled(getIntent().getStringExtra("changeWhat").equals("name"));
        nameInput.setClickable(nameInput.isEnabled());
        descriptionInput.setEnabled(!nameInput.isEnabled());
        descriptionInput.setClickable(!nameInput.isEnabled());
        createButton.setEnabled(true);
        createButton.setClickable(true);
        new AlertDialog.Builder(ChangeGroupDetails.this)
                .setMessage("Please try again.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DismissClickListener())
                .show();
    }

    @Override
    public void onBackPressed() {
        // Forwards the thirteen group extras exactly as this screen received them, so the edited
        // text is not carried back; finish then removes this screen from the back stack.
        Intent intent = new Intent(this, TeacherSingleGroup.class);
        intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
        intent.putExtra("groupName", getIntent().getStringExtra("groupName"));
        intent.putExtra("groupDescription", getIntent().getStringExtra("groupDescription"));
        intent.putExtra("groupCreatedByEmail", getIntent().getStringExtra("groupCreatedByEmail"));
        intent.putExtra("groupCreatedById", getIntent().getStringExtra("groupCreatedById"));
        intent.putExtra("groupCode", getIntent().getStringExtra("groupCode"));
        intent.putExtra("groupCodeRw", getIntent().getStringExtra("groupCodeRw"));
        intent.putExtra("groupCodePrefix", getIntent().getStringExtra("groupCodePrefix"));
        intent.putExtra("status", getIntent().getStringExtra("status"));
        intent.putExtra("time", getIntent().getStringExtra("time"));
        intent.putExtra("tag1", getIntent().getStringExtra("tag1"));
        intent.putExtra("tag2", getIntent().getStringExtra("tag2"));
        intent.putExtra("tag3", getIntent().getStringExtra("tag3"));
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_group_details);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The action bar is used without a check, so the theme must supply one or this line fails.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        nameInput = findViewById(R.id.name);
        descriptionInput = findViewById(R.id.description);
        errorText = findViewById(R.id.error);
        loader = findViewById(R.id.loader);

        // Only the exact string "name" selects name editing; every other value, including "Name",
        // edits the description instead.
        if (getIntent().getStringExtra("changeWhat").equals("name")) {
            descriptionInput.setEnabled(false);
            descriptionInput.setClickable(false);
            getSupportActionBar().setTitle("Change group name");
        } else {
            nameInput.setEnabled(false);
            nameInput.setClickable(false);
            getSupportActionBar().setTitle("Change group description");
        }

        // Both fields are filled even though one is locked, because the submit checks below
        // require both to be non-blank.
        nameInput.setText(getIntent().getStringExtra("groupName"));
        descriptionInput.setText(getIntent().getStringExtra("groupDescription"));

        // Any edit to either field hides the last validation error at once, before the user
        // submits again.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        createButton = findViewById(R.id.create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked first, after trimming: a name of three spaces becomes "" and
                // shows "Name is required" without the description being checked.
                if (nameInput.getText().toString().trim().equals("")) {
                    errorText.setText("Name is required");
                    errorText.setVisibility(View.VISIBLE);
                } else if (descriptionInput.getText().toString().trim().equals("")) {
                    errorText.setText("Description is required");
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    // Both fields and the button are locked before the query starts, so a second
                    // tap cannot launch another query while one is pending.
                    loader.setVisibility(View.VISIBLE);
                    nameInput.setEnabled(false);
                    nameInput.setClickable(false);
                    descriptionInput.setEnabled(false);
                    descriptionInput.setClickable(false);
                    createButton.setEnabled(false);
                    createButton.setClickable(false);

                    members = new ArrayList<>();
                    firestore = FirebaseFirestore.getInstance();
                    // The path is the Groups collection that AppUtils.userCollection returns from
                    // prefs, the "userId" key (default "") and the Teachers collection, then this
                    // group's document by the "groupId" extra, then its Members, newest timestamp
                    // first.
                    AppUtils.userCollection(prefs, "userId", "", firestore.collection("Teachers"), "Groups")
                            .document(getIntent().getStringExtra("groupId"))
                            .collection("Members")
                            .orderBy("timestamp", Query.Direction.DESCENDING)
                            .get().addOnCompleteListener(new GroupMembersListener(ChangeGroupDetails.this));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so none falls through to the superclass; only the home arrow
        // acts, and it takes the same path as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onStart() {
        // Sets fade-in and fade-out animations for the screen change before the normal start work
        // runs.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }
}
