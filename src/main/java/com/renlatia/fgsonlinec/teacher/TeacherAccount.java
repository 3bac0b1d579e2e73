/*
 * Shows the teacher's saved name, email and mobile number read from preferences, and lets the name
 * be edited in a non-cancelable dialog. Each edit click inflates a new dialog and stores its views
 * in public fields; its text watcher and buttons get listeners that receive this activity, and
 * hideLoading re-enables those fields' controls. Back always opens a new GroupsCreated and
 * finishes this screen.
 */
package com.renlatia.fgsonlinec.teacher;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.auth.AccessChecker;
import app.auth.AppState;

import app.groups.AccountTextWatcher;
import app.groups.TeacherAccountDismissListener;
import app.groups.TeacherAccountSaveListener;

import com.renlatia.fgsonlinec.R;

import androidx.appcompat.app.AppCompatActivity;

public class TeacherAccount extends AppCompatActivity {

    public TextView name,email,mobile,errorText;
    public ProgressBar progressBar;
    public AccessChecker accessChecker = new AccessChecker();
    public ImageButton edit;

    public AlertDialog editDialog;
    public EditText editname;
    public Button cancel, done;

    public AppState appState=AppState.INSTANCE;

    @Override
    public void onStart() {

        // Sets a fade for the window transition each time the screen starts.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item returns true; home goes through onBackPressed.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // Starts a new GroupsCreated before finishing, so leaving this screen always lands on a
        // freshly created home screen rather than the one below.
        Intent back = new Intent(this, GroupsCreated.class);
        startActivity(back);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_account);

        // A push in the foreground leaves this screen open while this is "yes". GroupsCreated sets
        // it back to "no".
        appState.pushKeepsScreen = "yes";

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Your account");

        name = findViewById(R.id.name1);
        edit = findViewById(R.id.edit);
        email = findViewById(R.id.email1);
        mobile = findViewById(R.id.mobile1);
        ProgressBar loader = findViewById(R.id.loader);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing key shows as an empty string; the values are not refreshed while the screen
        // stays open.
        name.setText(prefs.getString("userName",""));
        email.setText(prefs.getString("emailSaved",""));
        mobile.setText(prefs.getString("mobileNo",""));

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each click builds a new dialog and reassigns the fields below, so hideLoading
                // and the listeners act on the most recent dialog; it cannot be closed by Back or
                // an outside tap.
                AlertDialog.Builder builder = new AlertDialog.Builder(TeacherAccount.this);
                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.edit_name_layout,null);
                builder.setView(dialogView);
                builder.setCancelable(false);

                editname=dialogView.findViewById(R.id.name);
                errorText=dialogView.findViewById(R.id.error);
                cancel = dialogView.findViewById(R.id.cancel);
                done = dialogView.findViewById(R.id.done);
                progressBar= dialogView.findViewById(R.id.prgress_bar);

                editname.addTextChangedListener(new AccountTextWatcher(TeacherAccount.this));

                editDialog = builder.create();
                editDialog.show();

                // Save and cancel handlers are attached after show() and receive this activity,
                // not the dialog.
                done.setOnClickListener(new TeacherAccountSaveListener(TeacherAccount.this));

                cancel.setOnClickListener(new TeacherAccountDismissListener(TeacherAccount.this));

            }
        });

    }



    /**
     * Returns the edit dialog to its editable state: hides the progress bar and enables the name
     * field and both buttons. Needs the dialog to have been opened at least once, since the fields
     * are set only there.
     */
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        editname.setEnabled(true);
        editname.setClickable(true);

        cancel.setEnabled(true);
        cancel.setClickable(true);

        done.setEnabled(true);
        done.setClickable(true);
    }
}
