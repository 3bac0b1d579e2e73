/*
 * Screen where a student answers a quiz in a quiz group. A FirestoreRecyclerAdapter lists the
 * newest quiz message whose quizTimestamp is earlier than the moment the screen was created, and
 * typed text is sent as the answer. Shared state lives in the AppState singleton (quizAnswered,
 * quizMessageId, group ids); onCreate resets it and trySendMessage reads it to decide whether an
 * answer may go out. onCreate hands Firestore reads of the user's and the group creator's
 * documents to SessionCheckListener and NameCheckListener. The adapter listens only between
 * onStart and onStop, and the info menu item opens StudentGroupInfo with this screen's group
 * extras.
 */
package com.renlatia.fgsonlinec.student.quiz_group;

import util.AppUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.AccessChecker;
import app.auth.AppState;
import app.auth.NotificationDbHelper;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.MessageQuiz;
import com.renlatia.fgsonlinec.student.StudentGroupInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;

import app.quiz.callbacks.AnswerSubmitListener;
import app.quiz.callbacks.EmptyFailureListener;
import app.quiz.callbacks.IgnoreFailureListener;
import app.quiz.callbacks.NameCheckListener;
import app.quiz.callbacks.QuizScrollListener;
import app.quiz.callbacks.SessionCheckListener;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;

public class StudentQuizGroup extends AppCompatActivity {

    public RecyclerView messageList;

    public ImageButton attachButton;
    public ImageView groupImage;

    public TextView mutedText;
    public LinearLayout mutedLayout;

    /**
     * Shown while the user's Answers document is read before an answer is submitted; built once in
     * onCreate.
     */
    public AlertDialog sendingDialog;

    public EditText messageInput;

    public CollectionReference messagesRef;
    public StudentQuizGroupAdapter messageAdapter;
    public SharedPreferences prefs;

    /**
     * Taken from the tag4 and tag5 extras, with defaults filled in for missing or empty values.
     */
    public String quizTime;
    public String quizId;

    public AccessChecker accessChecker = new AccessChecker();

    public AppState appState = AppState.INSTANCE;

    public Toolbar toolbar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_quiz_group);

        // Reset on every creation. quizAnswered "refresh" is not "yes", so sending is not blocked.
        // quizMessageId holds the string "null", which trySendMessage treats as no quiz.
        // pushKeepsScreen "yes" is set back to "no" in onBackPressed.
        appState.pushKeepsScreen = "yes";
        appState.quizAnswered = "refresh";
        appState.quizMessageId = "null";

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The helper is opened only for the deleteGroup call on this group id and is closed right
        // after.
        NotificationDbHelper notificationDbHelper = new NotificationDbHelper(this);
        notificationDbHelper.deleteGroup(getIntent().getStringExtra("groupId"));
        notificationDbHelper.close();

        quizTime = getIntent().getStringExtra("tag4");
        quizId = getIntent().getStringExtra("tag5");

        if(quizTime==null || quizTime.equals("")) {
            // String.valueOf(0.0) is "0.0", so a missing time becomes "0.0" while a missing id
            // becomes "0".
            quizTime = String.valueOf(Double.parseDouble("0"));
        }
        if(quizId==null || quizId.equals("")) {
            quizId = "0";
        }

        // Staff is tested before student, and any other value, including an empty preference,
        // reads from Teachers. The user's document is fetched by the stored userId;
        // SessionCheckListener gets the success on the main thread and EmptyFailureListener gets
        // failures.
        final String userCollection = prefs.getString("member", "").toLowerCase().contains("staff")? "Staff" : prefs.getString("member", "").toLowerCase().contains("student")? "Students" : "Teachers";

        Task<DocumentSnapshot> userTask = FirebaseFirestore.getInstance().collection(userCollection).document(prefs.getString("userId","")).get();
        userTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new SessionCheckListener(StudentQuizGroup.this));
        userTask.addOnFailureListener(new EmptyFailureListener());

        // The group creator's Teachers document goes to NameCheckListener on the main thread, and
        // failures go to IgnoreFailureListener.
        Task<DocumentSnapshot> teacherTask = FirebaseFirestore.getInstance().collection("Teachers").document(getIntent().getStringExtra("groupCreatedById")).get();
        teacherTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new NameCheckListener());
        teacherTask.addOnFailureListener(new IgnoreFailureListener());

        this.getWindow().setBackgroundDrawableResource(R.drawable.background);

        mutedText = findViewById(R.id.muted);
        mutedLayout = findViewById(R.id.llm);
        attachButton = findViewById(R.id.file);
        ImageButton close = findViewById(R.id.close);
        groupImage = findViewById(R.id.roundedImageView);

        final String filename = getFilesDir().getAbsolutePath().replace("files", "") + "grPic_" + getIntent().getStringExtra("groupId") + ".png";
        if(AppUtils.fileExists(filename)) {
            Bitmap bitmap = BitmapFactory.decodeFile(filename);
            groupImage.setImageBitmap(bitmap);
        }
        else {
            groupImage.setImageResource(R.drawable.group_img_quiz);
        }

        String groupName = getIntent().getStringExtra("groupName");
        String groupDescription = getIntent().getStringExtra("groupDescription");

        appState.groupId = getIntent().getStringExtra("groupId");
        appState.groupDescription = getIntent().getStringExtra("groupDescription");
        appState.groupCreatedById = getIntent().getStringExtra("groupCreatedById");

        // The status extra must be present, since equals is called on it. "inactive" shows the
        // muted note and hides attachButton and mutedLayout.
        if(getIntent().getStringExtra("status").equals("inactive")) {
            mutedText.setVisibility(View.VISIBLE);
            attachButton.setVisibility(View.GONE);
            mutedLayout.setVisibility(View.GONE);
        }

        // Teachers/<creatorId>/Groups/<groupId>/Messages, using the creator id just stored in
        // appState.
        messagesRef = FirebaseFirestore.getInstance().collection("Teachers").document(appState.groupCreatedById).collection("Groups").document(getIntent().getStringExtra("groupId")).collection("Messages");

        // now is captured once, so a quiz whose quizTimestamp passes while the screen is open is
        // not matched until the activity is created again.
        com.google.firebase.Timestamp now = com.google.firebase.Timestamp.now();

        // Ascending order with limitToLast(1) keeps only the newest quiz before now. For example,
        // quizzes at t=1 and t=5 with now at t=3 give just the t=1 quiz.
        com.google.firebase.firestore.Query query = messagesRef.whereLessThan("quizTimestamp", now).orderBy("quizTimestamp", com.google.firebase.firestore.Query.Direction.ASCENDING).limitToLast(1L);

        FirestoreRecyclerOptions<MessageQuiz> options = new FirestoreRecyclerOptions.Builder<MessageQuiz>().setQuery(query, MessageQuiz.class).build();

        messageAdapter = new StudentQuizGroupAdapter(options);

        messageList = findViewById(R.id.lv);
        messageList.setHasFixedSize(true);

        messageList.getRecycledViewPool().clear();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        messageList.setLayoutManager(linearLayoutManager);

        // Registered in onCreate, before startListening runs in onStart, so the observer is in
        // place before any query results reach the adapter.
        messageAdapter.registerAdapterDataObserver(new QuizScrollListener(StudentQuizGroup.this));

        messageList.setAdapter(messageAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(StudentQuizGroup.this, R.style.WrapContentDialog);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.loading_layout, null);
        builder.setView(v);
        builder.setCancelable(false);
        final TextView loadMsg = v.findViewById(R.id.tvm);
        // This loading layout shows its message text, set here to "Sending...".
        loadMsg.setText("Sending...");
        sendingDialog = builder.create();

        ImageButton back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout llback = findViewById(R.id.llback);
        llback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView titleText = findViewById(R.id.title);
        titleText.setText(getIntent().getStringExtra("groupName"));

        TextView subTitleText = findViewById(R.id.sub_title);
        subTitleText.setText("Messages");

        invalidateOptionsMenu();

        messageInput = findViewById(R.id.type_text);

        ImageButton insert = findViewById(R.id.insert);
        insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trySendMessage();
            }
        });

        // The attach button only warns that an answer is final; it attaches nothing.
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StudentQuizGroup.this);
                AppUtils.showAlert(builder, "Answer to a quiz can't be changed later.", true, "Close", null);
            }
        });
    }

    /**
     * Sends the input as a quiz answer in stages. Blank input (after trimming) does nothing. An
     * already answered quiz clears the input and shows an alert. With no connection it asks for
     * access. Otherwise it reads the user's Answers document for the current quiz message and
     * hands that task and the text to AnswerSubmitListener.
     */
    private void trySendMessage() {

        final String messageText = messageInput.getText().toString().trim();
        if (!messageText.equals("")) {
            // Only the exact string "yes" blocks a second answer; the "refresh" value set in
            // onCreate lets it through.
            if(appState.quizAnswered.equals("yes")) {
                messageInput.setText("");
                AlertDialog.Builder builder = new AlertDialog.Builder(StudentQuizGroup.this);
                AppUtils.showAlert(builder, "You have already answered this quiz.", true, "Close", null);
            }
            else {

                if(accessChecker.isConnected(StudentQuizGroup.this)) {
                    // The text is read again through AppUtils.textOf rather than reusing the
                    // trimmed messageText, and this value is what the listener receives.
                    final String message = AppUtils.textOf(messageInput);

                    // quizMessageId left as the string "null" from onCreate means no quiz message
                    // has been picked. In that case the input is cleared and the user is told
                    // there is nothing to answer.
                    if(!appState.quizMessageId.equals("null") && appState.quizMessageId!= null) {
                        sendingDialog.show();
                        // Reads
                        // Teachers/<creatorId>/Groups/<groupId>/Messages/<quizMessageId>/Answers/<userId>;
                        // this method writes nothing itself, and handling the result is left to
                        // AnswerSubmitListener.
                        FirebaseFirestore.getInstance().collection("Teachers").document(appState.groupCreatedById).collection("Groups").document(appState.groupId).collection("Messages").document(appState.quizMessageId)
                                .collection("Answers")
                                .document(prefs.getString("userId",""))
                                .get()
                                .addOnCompleteListener(new AnswerSubmitListener(StudentQuizGroup.this, message));
                    }
                    else {
                        messageInput.setText("");
                        new AlertDialog.Builder(StudentQuizGroup.this)
                                .setMessage("There is no quiz to be answered.")
                                .setCancelable(true)
                                .setPositiveButton("Close", null)
                                .show();
                    }
                }
                else {
                    accessChecker.requestAccess( StudentQuizGroup.this, false);
                }

            }

        }
    }

    /**
     * Reads the extra on each call instead of a cached field, so it reflects the Intent this
     * activity was started with.
     */
    public final String getGroupId() {
        return getIntent().getStringExtra("groupId");
    }

    @Override
    public final void onBackPressed() {
        // Undoes the "yes" set in onCreate before the activity finishes.
        appState.pushKeepsScreen = "no";
        finish();
    }

    /**
     * Signs out of Firebase first, then asks the system to wipe this app's user data; any
     * exception is only printed.
     */
    public final void clearAppData() {
        FirebaseAuth.getInstance().signOut();
        try {
            // clearing app data
            ((ActivityManager) StudentQuizGroup.this.getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData(); // note: it has a return value!
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_messages, menu);
        MenuItem item = menu.findItem(R.id.search);
        // The shared group-messages menu is reused with its search item hidden.
        item.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both handled cases, and any other item, return true.
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
            }
            break;
            case R.id.info: {
                // Passes the same extra keys StudentGroupInfo reads; tag3 lets it pick the quiz
                // default image.
                Intent i = new Intent(StudentQuizGroup.this, StudentGroupInfo.class);
                i.putExtra("groupId", getIntent().getStringExtra("groupId"));
                i.putExtra("groupName", getIntent().getStringExtra("groupName"));
                i.putExtra("groupDescription", getIntent().getStringExtra("groupDescription"));
                i.putExtra("groupCreatedByEmail", getIntent().getStringExtra("groupCreatedByEmail"));
                i.putExtra("groupCreatedById", getIntent().getStringExtra("groupCreatedById"));
                i.putExtra("time", getIntent().getStringExtra("time"));
                i.putExtra("tag3", getIntent().getStringExtra("tag3"));
                startActivity(i);
            }
            break;
        }
        return true;
    }

    @Override
    public final void onStart() {
        // The fade is applied before super.onStart on every start.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
        // Paired with stopListening in onStop, so the adapter gets Firestore updates only while
        // the screen is visible.
        messageAdapter.startListening();
    }

    @Override
    public final void onStop() {
        super.onStop();
        messageAdapter.stopListening();
    }

    /**
     * TimeUnit.convert truncates toward zero: a gap of 150000 ms gives 2, and date2 before date1
     * gives a negative count.
     */
    public static long minutesBetween(Date date1, Date date2) {
        return TimeUnit.MINUTES.convert(date2.getTime() - date1.getTime(), TimeUnit.MILLISECONDS);
    }
}
