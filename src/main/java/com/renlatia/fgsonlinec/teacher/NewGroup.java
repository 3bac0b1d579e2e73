/*
 * Collects a new group's name and description plus a quiz switch, and draws two numeric codes when
 * the screen is created. Create checks the fields in order, then the connection, then locks the
 * form and reads one fixed Indexing document; the result goes on the main thread to a listener
 * given this activity, and a failure to another. showRetryError unlocks the form and shows a retry
 * dialog. groupType holds "quiz" while the switch is on and "" otherwise.
 */
package com.renlatia.fgsonlinec.teacher;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import app.auth.AccessChecker;

import app.groups.DialogDismissListener;
import app.groups.NewGroupFailureListener;
import app.groups.NewGroupIndexListener;

import com.renlatia.fgsonlinec.R;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;

import com.google.firebase.firestore.DocumentSnapshot;

public class NewGroup extends AppCompatActivity {

    public EditText gname, gdesc;
    public Button create;
    public TextView perror;
    public ProgressBar loader;
    /**
     * Starts empty and follows the quiz switch.
     */
    public String groupType = "";
    /**
     * Assigned only when a create attempt passes validation and the connection check.
     */
    public FirebaseFirestore database;
    public SharedPreferences preferences;
    public ImageButton image;
    public TextView text;
    public Switch quizSwitch;
    public String groupCode,groupCodeRw;
    public AccessChecker accessChecker = new AccessChecker();

    @Override
    public void onStart() {
        // Sets a fade for the window transition each time the screen starts.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item returns true; only home does anything, closing the screen through
        // onBackPressed.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen without saving, returning to whatever opened it.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Shows the up arrow, whose taps reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("New group");


        gname = findViewById(R.id.name);
        gdesc = findViewById(R.id.description);
        perror = findViewById(R.id.error);
        image = findViewById(R.id.image);
        text = findViewById(R.id.text);
        quizSwitch = findViewById(R.id.switch2);
        loader = findViewById(R.id.loader);

        // The codes are drawn once per screen, so a retry after a failure reuses the same pair.
        // groupCode is always five digits, 10000 to 99999. groupCodeRw is groupCode minus 100 to 999, so it
        // lies between 9001 and 99899. For example, 52345 - 300 = 52045.
        SecureRandom rand = new SecureRandom();
        int code = rand.nextInt(90000) + 10000;
        groupCode = String.valueOf(code);
        int rwOffset = rand.nextInt(900)+100;
        groupCodeRw = String.valueOf(code-rwOffset);


        // Editing either field hides the current error message.
        gname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                perror.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        gdesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                perror.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        create = findViewById(R.id.create);

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: a name or description that is
                // empty after trimming shows its own error, so whitespace alone counts as empty;
                // only then is the connection checked, and when offline the access request is
                // shown with the form left editable.
                if (gname.getText().toString().trim().equals("")) {

                    perror.setText("Name is required");
                    perror.setVisibility(View.VISIBLE);

                }  else if (gdesc.getText().toString().trim().equals("")){
                    perror.setText("Description is required");
                    perror.setVisibility(View.VISIBLE);

                } else if (accessChecker.isConnected(NewGroup.this)) {
                    // Locks both fields and the create button while the read is in flight so a
                    // second tap cannot start another; showRetryError reverses each step.
                    loader.setVisibility(View.VISIBLE);
                    gname.setEnabled(false);
                    gname.setClickable(false);
                    gdesc.setEnabled(false);
                    gdesc.setClickable(false);
                    create.setEnabled(false);
                    create.setClickable(false);
                    database = FirebaseFirestore.getInstance();

                    // The success listener is given the main-thread executor; the failure listener
                    // has none, which the Task API also runs on the main thread.
                    Task<DocumentSnapshot> task = database.collection("Indexing").document("SXJcNdEXZmLe91RErvXO").get();
                    task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new NewGroupIndexListener(NewGroup.this));
                    task.addOnFailureListener(new NewGroupFailureListener(NewGroup.this));

                }   else {
                    accessChecker.requestAccess(NewGroup.this, false);
                }
            }

        });

        quizSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Switching on highlights the label and icon and marks the group as a quiz;
                // switching off restores the plain look and clears the type.
                if (isChecked == true) {

                    text.setTextColor(Color.parseColor("#0F9D58"));
                    image.setImageResource(R.drawable.quiz_icon_green);
                    groupType = "quiz";



                } else {
                    text.setTextColor(Color.parseColor("#222222"));
                    image.setImageResource(R.drawable.quiz_icon);
                    groupType = "";
                }
            }
        });

    }

    /**
     * Restores the form to editable and hides the loader, then shows a dialog that can only be
     * closed with Ok.
     */
    public void showRetryError() {
        loader.setVisibility(View.GONE);
        gname.setEnabled(true);
        gname.setClickable(true);
        gdesc.setEnabled(true);
        gdesc.setClickable(true);
        create.setEnabled(true);
        create.setClickable(true);
        new AlertDialog.Builder(this)
                .setMessage("Please try again.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogDismissListener())
                .show();
    }
}
