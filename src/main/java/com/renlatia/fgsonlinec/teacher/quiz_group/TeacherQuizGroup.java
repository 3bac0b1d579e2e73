/*
 * Runs a teacher's screen for one quiz group. It lists the ten newest quiz messages from Firestore
 * and lets the teacher compose a new quiz in a dialog, with question text, answer, image, release
 * date and time, and evaluation scheme. sendQuiz writes the quiz to Firestore, then either uploads
 * the image to Firebase Storage or sends a topic notification through Volley. onCreate copies the
 * group's intent extras into the shared AppState and builds sendingDialog and the adapter, which
 * onStart and onStop then start and stop. The add button fills the date fields and resets the
 * image state that sendQuiz reads. showEvaluationDialog sets the scheme index, and
 * onActivityResult appends cropped images to imageUris.
 */
package com.renlatia.fgsonlinec.teacher.quiz_group;

import util.AppUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.AccessChecker;
import app.auth.AppState;
import app.auth.NotificationDbHelper;

import app.quiz.ui.AnswerTextListener;
import app.quiz.ui.CloseDialogListener;
import app.quiz.ui.ClearQuestionListener;
import app.quiz.ui.ClearStatusClickListener;
import app.quiz.ui.DatePickerClickListener;
import app.quiz.ui.EvaluationSchemeClickListener;
import app.quiz.ui.EvaluationSchemeSelectListener;
import app.quiz.ui.FullScreenImageClickListener;
import app.quiz.ui.IgnoreFailureListener;
import app.quiz.ui.LoginStatusListener;
import app.quiz.ui.ClearInputClickListener;
import app.quiz.ui.PickImageClickListener;
import app.quiz.ui.PickImageListener;
import app.quiz.ui.QuestionTextListener;
import app.quiz.ui.QuizInputWatcher;
import app.quiz.ui.ScrollPositionListener;
import app.quiz.ui.ShowAnswerTextListener;
import app.quiz.ui.ShowTextQuestionListener;
import app.quiz.ui.SubmitQuizListener;
import app.quiz.ui.TimePickerClickListener;
import app.quiz.ui.UploadFailureListener;
import app.quiz.ui.UploadProgressListener;
import app.quiz.ui.UploadSuccessListener;

import com.renlatia.fgsonlinec.NotificationRequest;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.MessageQuiz;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field except initialFlag is public and mutable, and the listener objects built in onCreate
 * are given this activity as an argument, so these fields act as state shared between the dialog
 * controls and sendQuiz.
 */
public class TeacherQuizGroup extends AppCompatActivity {

    /**
     * Hidden in onCreate when the group status is "deactivated" or "inactive", so no new quiz can
     * be started there.
     */
    public ImageButton fileButton;
    /**
     * Each successful crop appends one URI, and the add button clears the list. sendQuiz only
     * uploads and copies the entry at index 0.
     */
    public ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * Set to "png" just before either the gallery pick or the camera capture starts.
     */
    public String  imageExtension = "";
    public TextView loadingText;
    /**
     * sendingDialog is built once in onCreate. quizDialog is rebuilt on each press of add, and
     * evaluationDialog on each call to showEvaluationDialog. Click handlers dismiss through these
     * fields, so they always act on the dialog built most recently.
     */
    public AlertDialog sendingDialog, quizDialog, evaluationDialog;
    public AccessChecker accessChecker = new AccessChecker();
    public Toolbar mToolbar;
    public TextView titleView;
    /**
     * Compared with "Image" and "Camera" when permission request 100 is granted, so it must be
     * non-null by then.
     */
    public String uploadSource;
    public static final int initialFlag = 0;
    public SharedPreferences preferences;
    /**
     * Process-wide singleton. This activity writes the group's intent extras into it and reads the
     * evaluation scheme lists and selectedSchemeIndex from it.
     */
    public AppState session = AppState.INSTANCE;
    public String draftText = "";
    public ImageView groupImage;
    public RecyclerView recyclerView;
    public TeacherQuizGroupAdapter adapter;
    public TextView deactivatedView;
    public String groupName, groupDescription;
    public LinearLayout messageLayout;
    /**
     * imageContainer and attachedImage point into the most recent quiz dialog. onActivityResult
     * writes to them after a crop, so a quiz dialog must have been opened before any crop result
     * arrives.
     */
    public RelativeLayout imageContainer;
    public ImageView attachedImage;
    /**
     * Holds the string "no" or "yes". It becomes "yes" only after a crop succeeds and goes back to
     * "no" on each press of add.
     */
    public String imageAttachedFlag = "no";
    /**
     * quizDate and quizTime are display strings used in the dialog and the notification.
     * quizIsoDate and quizIsoTime are machine forms that sendQuiz joins and parses into
     * quizTimestamp.
     */
    public String quizDate, quizTime, quizIsoDate, quizIsoTime;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_quiz_group);

        // Marks this screen as open in the shared state. onBackPressed resets it to "no".
        session.pushKeepsScreen = "yes";

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Clears the stored notification rows for this group id, and the helper is closed right
        // after, because the group is now being viewed.
        NotificationDbHelper dbHelper = new NotificationDbHelper(this);
        dbHelper.deleteGroup(getIntent().getStringExtra("groupId"));
        dbHelper.close();

        // Picks the Firestore user collection from the "member" preference. "staff" is tested
        // before "student", and anything else, including an empty value, falls back to "Teachers".
        // For example, "Student" lowercases to "student" and gives "Students".
        final String userCollection = preferences.getString("member","").toLowerCase().contains("staff") ? "Staff" : preferences.getString("member","").toLowerCase().contains("student") ? "Students" : "Teachers";

        /*For checking login status*/
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(userCollection).document(preferences.getString("userId","")).get();
        // MAIN_THREAD makes the login check's success callback run on the UI thread. A failed
        // lookup is passed to a listener that ignores it, so the screen stays usable offline.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new LoginStatusListener(this));
        task.addOnFailureListener(new IgnoreFailureListener());

        getWindow().setBackgroundDrawableResource(R.drawable.background);

        deactivatedView = findViewById(R.id.deactivated);
        messageLayout = findViewById(R.id.llm);
        fileButton = findViewById(R.id.file);
        LinearLayout repliedLayout = findViewById(R.id.menu_reply);
        TextView textOld = findViewById(R.id.text_old);
        TextView whoOld = findViewById(R.id.who_old);
        ImageView fileReply = findViewById(R.id.file_reply);
        ImageButton close = findViewById(R.id.close);

        groupImage = findViewById(R.id.roundedImageView);
        // Path of the cached group picture in the app's data directory. If getFilesDir is
        // "/data/data/app/files", the path is "/data/data/app/grPic_<groupId>.png". Without that
        // file, the bundled quiz image is shown.
        String output = getAppDirectory() + "grPic_" + getGroupId() + ".png";
        if (AppUtils.fileExists(output)) {
            Bitmap bitmap = BitmapFactory.decodeFile(output);
            groupImage.setImageBitmap(bitmap);
        } else {
            groupImage.setImageResource(R.drawable.group_img_quiz);
        }

        // Kept in fields rather than reread from the intent, because onResume can replace both
        // after the group details are edited elsewhere.
        groupName = getIntent().getStringExtra("groupName");
        groupDescription = getIntent().getStringExtra("groupDescription");

        // The shared AppState keeps this group's intent extras.
        session.groupId = getIntent().getStringExtra("groupId");
        session.userName = groupName;
        session.groupDescription = groupDescription;
        session.groupCreatedById = getIntent().getStringExtra("groupCreatedById");
        session.groupCreatedByEmail = getIntent().getStringExtra("groupCreatedByEmail");
        session.groupStatus = getIntent().getStringExtra("status");
        session.groupTime = getIntent().getStringExtra("time");
        session.groupCode = getIntent().getStringExtra("groupCode");
        session.groupCodeRw = getIntent().getStringExtra("groupCodeRw");
        session.groupCodePrefix = getIntent().getStringExtra("groupCodePrefix");
        session.autoAccept = getIntent().getStringExtra("tag1");
        session.groupRole = getIntent().getStringExtra("tag2");
        session.groupType = getIntent().getStringExtra("tag3");

        // The "status" extra must be non-null here. "deactivated" hides all input. "inactive" also
        // hides input, and the next check replaces the banner with a read-only note. Any other
        // status leaves composing enabled.
        if (getIntent().getStringExtra("status").equals("deactivated")) {
            deactivatedView.setVisibility(View.VISIBLE);
            fileButton.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
        }

        if (getIntent().getStringExtra("status").equals("inactive")) {
            deactivatedView.setVisibility(View.VISIBLE);
            deactivatedView.setText("You can only view messages.");
            fileButton.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
        }

        // The path uses session.groupCreatedById, set above from "groupCreatedById". sendQuiz writes
        // under the same id and always stores quizOrAns as "quiz", so new quizzes show up in this
        // list.
        Query query = FirebaseFirestore.getInstance().collection("Teachers").document(session.groupCreatedById).collection("Groups").document(getGroupId()).collection("Messages").whereEqualTo("quizOrAns", "quiz").orderBy("timestamp", Query.Direction.ASCENDING).limitToLast(10);
        // limitToLast(10) on an ascending timestamp order returns the ten newest quizzes, still in
        // oldest-first order. Firestore needs the orderBy for limitToLast.
        FirestoreRecyclerOptions<MessageQuiz> response = new FirestoreRecyclerOptions.Builder<MessageQuiz>().setQuery(query, MessageQuiz.class).build();
        adapter = new TeacherQuizGroupAdapter(response);
        recyclerView = findViewById(R.id.lv);
        recyclerView.setHasFixedSize(true);
        // Empties the recycled view pool so no row views are reused from an earlier adapter.
        recyclerView.getRecycledViewPool().clear();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The observer is registered before setAdapter, so it sees the first batch of data the
        // adapter delivers.
        adapter.registerAdapterDataObserver(new ScrollPositionListener(TeacherQuizGroup.this));
        recyclerView.setAdapter(adapter);


        /*For loading views*/
        AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(TeacherQuizGroup.this, R.style.WrapContentDialog);
        View loadingView = getLayoutInflater().inflate(R.layout.loading_layout, null);
        loadingBuilder.setView(loadingView);
        loadingBuilder.setCancelable(false);
        loadingText = loadingView.findViewById(R.id.tvm);
        loadingText.setText("Sending...");
        sendingDialog = loadingBuilder.create();

        // Both the back arrow and the surrounding layout go through onBackPressed, so
        // pushKeepsScreen is reset on every exit path they offer.
        ImageButton imageButton = findViewById(R.id.back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        LinearLayout linearLayout = findViewById(R.id.llback);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        /*For creating toolbar*/
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(mToolbar);
        // The toolbar's own title is turned off, so the group name appears only in the custom
        // titleView beneath it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = findViewById(R.id.title);
        titleView.setText(groupName);
        TextView subTitle = findViewById(R.id.sub_title);
        subTitle.setText("Messages");
        // Forces onCreateOptionsMenu to run again now that the support action bar is set.
        invalidateOptionsMenu();

        final ImageButton add = findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press starts a fresh quiz. selectedSchemeIndex -1 means no scheme is chosen;
                // sendQuiz indexes the scheme lists with it, so a row must be picked before
                // sending. sendQuiz uploads imageUris.get(0), so old crops are dropped here.
                draftText = "";
                session.selectedSchemeIndex = -1;
                imageUris.clear();
                imageAttachedFlag = "no";

                final Calendar cal = Calendar.getInstance();
                Date defaultDate = cal.getTime();
                // The default release time is an hour from now. If opened at 14:20, quizIsoTime is
                // "15:20:00".
                Date defaultTime = new Date(defaultDate.getTime() + DateUtils.HOUR_IN_MILLIS);
                // The release date is that hour's date too, so opened at 23:30 it is tomorrow.
                defaultDate = defaultTime;
                // The display date uses the device locale, while the display time is forced to
                // English so it always reads like "3:20 PM". sendQuiz writes both strings into the
                // quiz and puts them in the notification text.
                quizDate = new SimpleDateFormat("EEE, d MMM, yyyy", Locale.getDefault()).format(defaultDate);
                quizIsoDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(defaultDate);
                quizTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(defaultTime);
                quizIsoTime = new SimpleDateFormat("HH:mm:ss").format(defaultTime);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeacherQuizGroup.this);
                View dialogView = getLayoutInflater().inflate(R.layout.file_qn_uploader_dialog_layout, null);
                dialogBuilder.setView(dialogView);

                TextView dateText = dialogView.findViewById(R.id.date_text);
                // The date and time picker listeners receive this same TextView along with the
                // fields above, so they can rewrite the release sentence after a change.
                dateText.setText("It will be released on " + quizDate + " at " + quizTime);
                EditText typeQuizOrAns = dialogView.findViewById(R.id.type_text);
                TextView errorText = dialogView.findViewById(R.id.error);
                LinearLayout parent = dialogView.findViewById(R.id.parent);
                imageContainer = dialogView.findViewById(R.id.img_container);
                // The image, question, answer and error sections all start hidden, and each
                // appears only once it has content.
                imageContainer.setVisibility(View.GONE);
                RelativeLayout textContainer = dialogView.findViewById(R.id.text_container);
                textContainer.setVisibility(View.GONE);
                RelativeLayout ansContainer = dialogView.findViewById(R.id.ans_container);
                ansContainer.setVisibility(View.GONE);
                RelativeLayout errorContainer = dialogView.findViewById(R.id.error_container);
                errorContainer.setVisibility(View.GONE);
                ProgressBar progress = dialogView.findViewById(R.id.progress);
                progress.setVisibility(View.GONE);

                //noinspection ConstantConditions
                parent.setOnClickListener(new ClearInputClickListener(TeacherQuizGroup.this, typeQuizOrAns, errorText, errorContainer));

                TextView evaluationSchemeText = dialogView.findViewById(R.id.add_evaluation);
                evaluationSchemeText.setOnClickListener(new EvaluationSchemeClickListener(TeacherQuizGroup.this, typeQuizOrAns, errorText, errorContainer, progress, evaluationSchemeText));

                ImageButton evaluationAbout = dialogView.findViewById(R.id.about_eval);
                evaluationAbout.setOnClickListener(new EvaluationSchemeSelectListener(TeacherQuizGroup.this, errorText, errorContainer));

                ImageButton closeError = dialogView.findViewById(R.id.close_err);
                closeError.setOnClickListener(new ClearStatusClickListener(errorText, errorContainer));

                attachedImage = dialogView.findViewById(R.id.img_file);
                // The placeholder shown before an image is picked. The same drawable is handed to
                // the delete listener below.
                final Drawable drawable = getResources().getDrawable(R.drawable.photo_icon3);
                attachedImage.setImageDrawable(drawable);

                ImageButton openImage = dialogView.findViewById(R.id.open);
                openImage.setOnClickListener(new FullScreenImageClickListener(TeacherQuizGroup.this, typeQuizOrAns, errorText, errorContainer));

                ImageButton editImage = dialogView.findViewById(R.id.edit);
                editImage.setOnClickListener(new PickImageClickListener(TeacherQuizGroup.this, typeQuizOrAns, errorText, errorContainer));

                ImageButton deleteImage = dialogView.findViewById(R.id.delete);
                deleteImage.setOnClickListener(new ClearQuestionListener(TeacherQuizGroup.this, typeQuizOrAns, errorText, errorContainer, drawable));

                TextView datePicker = dialogView.findViewById(R.id.edit_date);
                datePicker.setOnClickListener(new DatePickerClickListener(TeacherQuizGroup.this, typeQuizOrAns, dateText));

                TextView timePicker = dialogView.findViewById(R.id.edit_time);
                timePicker.setOnClickListener(new TimePickerClickListener(TeacherQuizGroup.this, typeQuizOrAns, dateText));

                TextView addQuestionImage = dialogView.findViewById(R.id.add_image);
                addQuestionImage.setOnClickListener(new PickImageListener(TeacherQuizGroup.this, typeQuizOrAns));

                TextView addedQuestion = dialogView.findViewById(R.id.text);
                addedQuestion.setText("");
                ImageButton editQuestionButton = dialogView.findViewById(R.id.edit_text);
                editQuestionButton.setOnClickListener(new ShowTextQuestionListener(TeacherQuizGroup.this, typeQuizOrAns, addedQuestion, errorText, errorContainer));

                TextView addedAnswer = dialogView.findViewById(R.id.answer);
                addedAnswer.setText("");
                ImageButton editAnswerButton = dialogView.findViewById(R.id.edit_ans);
                editAnswerButton.setOnClickListener(new ShowAnswerTextListener(TeacherQuizGroup.this, typeQuizOrAns, addedAnswer, errorText, errorContainer));

                TextView questionText = dialogView.findViewById(R.id.add_text);
                questionText.setOnClickListener(new QuestionTextListener(TeacherQuizGroup.this, typeQuizOrAns, errorText, errorContainer));

                TextView answerText = dialogView.findViewById(R.id.add_answer);
                answerText.setOnClickListener(new AnswerTextListener(TeacherQuizGroup.this, typeQuizOrAns, errorText, errorContainer));

                //noinspection ConstantConditions
                typeQuizOrAns.addTextChangedListener(new QuizInputWatcher(TeacherQuizGroup.this, questionText, textContainer, addedQuestion, typeQuizOrAns, answerText, ansContainer, addedAnswer));

                // The insert button is given the question and answer views shown in the dialog
                // along with the error views, so it can report problems inside the dialog.
                ImageButton insert = dialogView.findViewById(R.id.insert);
                //noinspection ConstantConditions
                insert.setOnClickListener(new SubmitQuizListener(TeacherQuizGroup.this, errorContainer, typeQuizOrAns, addedQuestion, errorText, addedAnswer));

                ImageButton close = dialogView.findViewById(R.id.close);
                close.setOnClickListener(new CloseDialogListener(TeacherQuizGroup.this));

                // Stored in quizDialog so sendQuiz can dismiss it once the write finishes.
                // Touching outside does not close it, so a draft cannot be lost by a stray tap.
                quizDialog = dialogBuilder.create();
                quizDialog.setCanceledOnTouchOutside(false);
                quizDialog.show();
            }
        });
    }

    /**
     * Reads the "groupId" extra on every call, which is the same value onCreate stores in
     * session.groupId.
     */
    public final String getGroupId() {
        return getIntent().getStringExtra("groupId");
    }

    /**
     * Strips every occurrence of "files" from the files directory path, leaving its parent with a
     * trailing separator. "/data/data/app/files" becomes "/data/data/app/", and callers append
     * names directly.
     */
    public final String getAppDirectory() {
        return getFilesDir().getAbsolutePath().replace("files", "");
    }

    /**
     * Sends a push message to the topic named after the group id. The payload is
     * {"to":"/topics/<groupId>","data":{"extra":"[...]"}}, where "extra" holds a one-element JSON
     * array serialized as a string, so the receiver must parse that string. Both the success and
     * error callbacks dismiss sendingDialog, and the error callback also shows the Volley error.
     */
    public final void sendNotification(String message) {
        JSONObject jsonObject = new JSONObject();
        // A new Volley queue is created on every call and is not reused by later notifications.
        RequestQueue requestQueue = Volley.newRequestQueue(TeacherQuizGroup.this);
        try {
            jsonObject.put("to", "/topics/" + getIntent().getStringExtra("groupId"));
            JSONArray jsonArray = new JSONArray();
            JSONObject dataObject = new JSONObject();
            dataObject.put("title", groupName);
            dataObject.put("message",message);
            dataObject.put("typeBucket",getIntent().getStringExtra("groupId"));
            // "TtoS" and "sid" travel with the message, and "typeBucket" repeats the group id
            // inside the data object.
            dataObject.put("from","TtoS");
            dataObject.put("sid",preferences.getString("userId",""));
            jsonArray.put(dataObject);
            JSONObject extraObject = new JSONObject();
            extraObject.put("extra", jsonArray.toString());
            jsonObject.put("data", extraObject);
            NotificationRequest request = new NotificationRequest(jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    sendingDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendingDialog.dismiss();
                    Toast.makeText(TeacherQuizGroup.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            });
            requestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            // Dismissing here keeps the non-cancelable dialog from staying on screen when the JSON
            // cannot be built.
            sendingDialog.dismiss();
        }
    }

    /**
     * Builds one row per evaluation scheme. Names come from schemeNames and descriptions from
     * schemeDescriptions, which must be at least as long. Choosing a row sets selectedSchemeIndex,
     * which sendQuiz then applies to all nine scheme lists. An empty list gives an empty table.
     */
    public final void showEvaluationDialog(final TextView  schemeNameText) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeacherQuizGroup.this);
        View dialogView = getLayoutInflater().inflate(R.layout.evaluation_scheme_dialog_layout, null);
        dialogBuilder.setView(dialogView);

        TableLayout table = dialogView.findViewById(R.id.table);
        // Removes any children the layout defines, so the table holds only the rows built below.
        table.removeAllViews();
        // All these arrays are sized from schemeNames at build time. Index i refers to the same
        // scheme in each.
        final View[] row = new View[session.schemeNames.size()];
        final LinearLayout[] tableRow = new LinearLayout[session.schemeNames.size()];
        final ImageButton[] info = new ImageButton[session.schemeNames.size()];
        final ImageButton[] select = new ImageButton[session.schemeNames.size()];
        final TextView[] desc = new TextView[session.schemeNames.size()];
        // Parallel to the row arrays: "down" means the row's description is collapsed and "up"
        // means it is expanded. Every row starts collapsed.
        final List<String> visibilityArray = new ArrayList<>();
        int i;
        for (i = 0; i < session.schemeNames.size(); i++) {
            visibilityArray.add("down");
        }

        for (i = 0; i < session.schemeNames.size(); i++) {
            row[i] = LayoutInflater.from(TeacherQuizGroup.this).inflate(R.layout.evaluation_table_row, table, false);
            info[i] = row[i].findViewById(R.id.about);
            select[i] = row[i].findViewById(R.id.select);
            desc[i] = row[i].findViewById(R.id.description);
            ((TextView) row[i].findViewById(R.id.name)).setText(session.schemeNames.get(i));
            desc[i].setText(session.schemeDescriptions.get(i));

            // A final copy of the loop index, so each row's click handlers refer to their own
            // scheme.
            final int finalI = i;
            // Works as an accordion. A click toggles this row and collapses every other row. With
            // three rows and row 0 open, clicking row 1 closes row 0 and opens row 1, and clicking
            // row 1 again leaves all three closed.
            info[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    for (int j = 0; j < session.schemeNames.size(); j++) {
                        if (j == finalI) {
                            if (visibilityArray.get(finalI).equals("down")) {
                                desc[finalI].setVisibility(View.VISIBLE);
                                info[finalI].setImageResource(R.drawable.ic_up);
                                visibilityArray.set(finalI, "up");
                            } else {
                                desc[finalI].setVisibility(View.GONE);
                                info[finalI].setImageResource(R.drawable.ic_down);
                                visibilityArray.set(finalI, "down");
                            }
                        } else {
                            desc[j].setVisibility(View.GONE);
                            info[j].setImageResource(R.drawable.ic_down);
                            visibilityArray.set(j, "down");
                        }
                    }
                }
            });

            // Picking a row shows its name in the quiz dialog, records the index that sendQuiz
            // reads, and closes this dialog.
            select[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    schemeNameText.setText(session.schemeNames.get(finalI));
                    session.selectedSchemeIndex = finalI;
                    evaluationDialog.dismiss();
                }
            });

            // Each inflated row is wrapped in its own LinearLayout before being added to the
            // table. setMargins takes pixels, so the 12 is not scaled by screen density.
            tableRow[i] = new LinearLayout(table.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tableRow[i].addView(row[i], layoutParams);
            layoutParams.setMargins(12, 0, 12, 12);
            layoutParams.weight = 1;
            table.addView(tableRow[i]);
        }

        ImageButton close = dialogView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                evaluationDialog.dismiss();
            }
        });
        // The row and close handlers only read evaluationDialog when clicked, by which time this
        // assignment has run.
        evaluationDialog = dialogBuilder.create();
        evaluationDialog.setCanceledOnTouchOutside(false);
        evaluationDialog.show();
    }

    /**
     * Writes one quiz document. When textImage is "image" or "both", the first picked image is
     * uploaded as <docId>.png and copied locally; any other value sends the notification at once.
     * Preconditions: selectedSchemeIndex is valid for the scheme lists, and imageUris is non-empty for image
     * quizzes.
     */
    public final void sendQuiz(final String textImage, final String quizText, final String quizAnswer) {
        sendingDialog.show();
        // The 'Z' is a quoted literal, so the string is parsed in the device's default time zone,
        // not UTC. For example, quizIsoTime "15:20:00" becomes "<quizIsoDate>T15:20:00Z", read as
        // 15:20 local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date quizTimestamp = null;
        try {
            // If parsing fails, quizTimestamp stays null and the quiz is still written, with a
            // null quizTimestamp.
            quizTimestamp = format.parse(quizIsoDate + "T" + quizIsoTime + "Z");
        } catch (ParseException e) {
        }

        // Read once so all nine eval fields come from the same scheme entry, even if the selection
        // changes while the write is in progress.
        final int index = session.selectedSchemeIndex;
        Map<String, Object> initialQuiz = new HashMap<>();
        // Set by the server at write time. The list query orders by this field, so a new quiz
        // sorts by when it was sent, not by its release time.
        initialQuiz.put("timestamp", FieldValue.serverTimestamp());
        initialQuiz.put("message", "");
        initialQuiz.put("fileExtention", "png");
        initialQuiz.put("pdfFile", "");
        // Stored as "image" for every quiz, and the textImage field carries the real content type.
        initialQuiz.put("imageFile", "image");
        initialQuiz.put("videoFile", "");
        initialQuiz.put("postedByName", preferences.getString("userName",""));
        initialQuiz.put("postedById", preferences.getString("userId",""));
        initialQuiz.put("postedByType", "teacher");
        initialQuiz.put("status", "active");
        initialQuiz.put("studentVisibility", "yes");
        initialQuiz.put("extra1", "");
        initialQuiz.put("extra2", "");
        initialQuiz.put("textImage", textImage);
        initialQuiz.put("quizText", quizText);
        initialQuiz.put("quizAnswer", quizAnswer);
        initialQuiz.put("evalName", session.schemeNames.get(index));
        initialQuiz.put("evalDesc", session.schemeDescriptions.get(index));
        initialQuiz.put("evalMaxPoint", session.maxPoints.get(index));
        initialQuiz.put("evalMaxPointInterval", session.maxPointIntervals.get(index));
        initialQuiz.put("evalMinPoint", session.minPoints.get(index));
        initialQuiz.put("evalMinPointInterval", session.minPointIntervals.get(index));
        initialQuiz.put("evalDipFunction", session.dipFunctions.get(index));
        initialQuiz.put("evalDipInterval", session.dipIntervals.get(index));
        initialQuiz.put("evalDipFinalPoint", session.dipFinalPoints.get(index));
        initialQuiz.put("quizDate",quizDate);
        initialQuiz.put("quizTime",quizTime);
        initialQuiz.put("quizOrAns","quiz");
        initialQuiz.put("responseAns","");
        initialQuiz.put("marksObtained","");
        initialQuiz.put("currentStatus","");
        // The same date and time as quizTimestamp, kept as a plain "yyyy-MM-dd HH:mm:ss" string.
        initialQuiz.put("quizDateTime",quizIsoDate + " " + quizIsoTime);
        initialQuiz.put("quizTimestamp",quizTimestamp);
        initialQuiz.put("quizExtra1","");
        initialQuiz.put("quizExtra2","");
        initialQuiz.put("quizExtra3","");
        initialQuiz.put("quizExtra4","");

        // The path uses the "groupCreatedById" extra, the same id the list query takes from
        // session.groupCreatedById.
        FirebaseFirestore.getInstance().collection("Teachers").document(getIntent().getStringExtra("groupCreatedById")).collection("Groups").document(getIntent().getStringExtra("groupId")).collection("Messages").add(initialQuiz)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        // The compose dialog closes as soon as the document exists. In the image
                        // branch, sendingDialog is left to the upload listeners, which receive
                        // this activity.
                        quizDialog.dismiss();
                        if (textImage.equals("image") || textImage.equals("both")) {
                            final String fileName = documentReference.getId() + ".png";
                            Uri file = imageUris.get(0);
                            // The image is stored at Groups/<groupId>/<docId>.png in the default
                            // Storage bucket.
                            UploadTask uploadTask = FirebaseStorage.getInstance().getReference().child("Groups").child(getGroupId()).child(fileName).putFile(file);
                            uploadTask.addOnSuccessListener(new UploadSuccessListener(TeacherQuizGroup.this));
                            uploadTask.addOnFailureListener(new UploadFailureListener(TeacherQuizGroup.this));
                            uploadTask.addOnProgressListener(new UploadProgressListener(TeacherQuizGroup.this));
                            // The crop output is a file URI, so getPath gives a filesystem path.
                            // The image is copied to "<appDir><groupId>_<docId>.png", and the copy
                            // runs alongside the upload.
                            String sourceFileUri = imageUris.get(0).getPath();
                            String destinationFileUri = getAppDirectory() + getGroupId() + "_" + documentReference.getId() + ".png";
                            BufferedInputStream in = null;
                            BufferedOutputStream out = null;
                            try {
                                in = new BufferedInputStream(new FileInputStream(sourceFileUri));
                                // false truncates any existing file of the same name instead of
                                // appending to it.
                                out = new BufferedOutputStream(new FileOutputStream(destinationFileUri, false));
                                byte[] buffer = new byte[1024];
                                int length;
                                // Copies in 1024-byte chunks until read returns -1 at end of file.
                                while ((length = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, length);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Closing the output stream flushes whatever is left in its
                                // buffer. Both streams are closed even after a copy error, and the
                                // quiz document stays written either way.
                                try {
                                    if (in != null)
                                        in.close();
                                    if (out != null)
                                        out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A quiz without an image is announced right away, and the
                            // notification callbacks then dismiss sendingDialog.
                            sendNotification("Quiz on " + quizDate + " at " + quizTime + ".");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        // Both dialogs close when the write fails, and the next press of add
                        // starts a blank draft.
                        quizDialog.dismiss();
                        sendingDialog.dismiss();
                    }
                });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 10 is the gallery pick started after permission is granted. The picked image
        // goes to UCrop, which writes at most 1000 by 1000 pixels to temp123.png in the app
        // directory.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                Uri sourceUri = intent.getData();
                // getAppDirectory already ends with a separator, so this path contains a doubled
                // separator.
                String destination = getAppDirectory() + File.separator + "temp123.png";
                Uri destinationUri = Uri.fromFile(new File(destination));
                Intent uCropIntent = new Intent();
                Bundle cropExtras = new Bundle();
                cropExtras.putParcelable(UCrop.EXTRA_INPUT_URI, sourceUri);
                cropExtras.putParcelable(UCrop.EXTRA_OUTPUT_URI, destinationUri);
                cropExtras.putInt(UCrop.EXTRA_MAX_SIZE_X, 1000);
                cropExtras.putInt(UCrop.EXTRA_MAX_SIZE_Y, 1000);
                uCropIntent.setClass(TeacherQuizGroup.this, UCropActivity.class);
                uCropIntent.putExtras(cropExtras);
                startActivityForResult(uCropIntent, UCrop.REQUEST_CROP);
            }
        }

        // Request 11 is the camera capture, which wrote to test1.png in the app's external
        // pictures folder. The FileProvider URI for that file, built with the same authority as at
        // capture time, feeds the crop, whose output is temp456.png.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            String destination = getAppDirectory() + File.separator + "temp456.png";
            File imagePath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "test1.png");
            Uri sourceUri = FileProvider.getUriForFile(TeacherQuizGroup.this, "com.renlatia.fgsonlinec.provider", imagePath);
            Uri destinationUri = Uri.fromFile(new File(destination));
            Intent uCropIntent = new Intent();
            Bundle cropExtras = new Bundle();
            cropExtras.putParcelable(UCrop.EXTRA_INPUT_URI, sourceUri);
            cropExtras.putParcelable(UCrop.EXTRA_OUTPUT_URI, destinationUri);
            cropExtras.putInt(UCrop.EXTRA_MAX_SIZE_X, 1000);
            cropExtras.putInt(UCrop.EXTRA_MAX_SIZE_Y, 1000);
            uCropIntent.setClass(TeacherQuizGroup.this, UCropActivity.class);
            uCropIntent.putExtras(cropExtras);
            startActivityForResult(uCropIntent, UCrop.REQUEST_CROP);
        }

        // The crop result intent must be non-null here. Both sources reuse fixed output names, so
        // cropping twice from the gallery adds the same URI twice, and both entries point at the
        // latest crop.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            imageUris.add(resultUri);
            imageContainer.setVisibility(View.VISIBLE);
            attachedImage.setImageURI(resultUri);
            imageAttachedFlag = "yes";
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = (Throwable) intent.getSerializableExtra(UCrop.EXTRA_ERROR);
            Toast.makeText(TeacherQuizGroup.this, "Error", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onBackPressed() {
        // Only this path resets pushKeepsScreen, which onCreate sets to "yes".
        session.pushKeepsScreen = "no";
        // finish is called directly instead of super.onBackPressed, so leaving through the system
        // back key also runs the reset above.
        finish();
    }

    @Override
    public final void onStart() {
        // Applies a fade in place of the default transition when the screen becomes visible.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
        // The adapter receives live Firestore updates only between onStart and onStop, so no
        // snapshot listener stays attached while the screen is hidden.
        adapter.startListening();
    }

    @Override
    public final void onStop() {
        super.onStop();
        adapter.stopListening();
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_messages, menu);
        MenuItem item = menu.findItem(R.id.search);
        // The shared group-messages menu includes a search item that this screen hides.
        item.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // The toolbar's home item takes the same exit path as the back buttons.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.info:

                Intent intent;
                // The "tag2" extra must be non-null. "subAdmin" opens the sub-admin version of the
                // group details screen, and any other role opens the standard one.
                if(getIntent().getStringExtra("tag2").equals("subAdmin")) {
                    intent = new Intent(TeacherQuizGroup.this, TeacherSingleGroupSubAdmin.class);
                }
                else {
                    intent = new Intent(TeacherQuizGroup.this, TeacherSingleGroup.class);
                }
                intent.putExtra("groupId",getIntent().getStringExtra("groupId"));
                // groupName and groupDescription come from the fields, which onResume may have
                // updated, while the other extras are copied unchanged from this screen's intent.
                intent.putExtra("groupName",groupName);
                intent.putExtra("groupDescription",groupDescription);
                intent.putExtra("groupCreatedByEmail",getIntent().getStringExtra("groupCreatedByEmail"));
                intent.putExtra("groupCreatedById",getIntent().getStringExtra("groupCreatedById"));
                intent.putExtra("groupCode",getIntent().getStringExtra("groupCode"));
                intent.putExtra("groupCodeRw",getIntent().getStringExtra("groupCodeRw"));
                intent.putExtra("groupCodePrefix",getIntent().getStringExtra("groupCodePrefix"));
                intent.putExtra("status",getIntent().getStringExtra("status"));
                intent.putExtra("time",getIntent().getStringExtra("time"));
                intent.putExtra("tag2",getIntent().getStringExtra("tag2"));
                intent.putExtra("tag3",getIntent().getStringExtra("tag3"));
                startActivity(intent);
                break;
        }
        // Returns true for every item, including ones not handled in the switch.
        return true;
    }

    public final void logout() {
        // Signs out of Firebase, then clearApplicationUserData wipes the app's data, including
        // preferences, and the system stops the app. Any exception from that call is only printed.
        FirebaseAuth.getInstance().signOut();
        try{
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            activityManager.clearApplicationUserData();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reloads the cached group picture in case it changed while another screen was open. If
        // the file is missing, the image set earlier stays.
        String output = getAppDirectory() + "grPic_" + getGroupId() + ".png";
        if (AppUtils.fileExists(output)) {
            Bitmap bitmap = BitmapFactory.decodeFile(output);
            groupImage.setImageBitmap(bitmap);
        }

        // A groupDetailsChanged of "yes" means changedGroupName and changedGroupDescription hold
        // a new group name and description. Resetting the flag makes the update apply once.
        // groupDetailsChanged must not be null.
        if (session.groupDetailsChanged.equals("yes")) {
            titleView.setText(session.changedGroupName);
            groupName = session.changedGroupName;
            groupDescription = session.changedGroupDescription;
            session.groupDetailsChanged = "no";
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Only request code 100 with the first permission granted starts a pick. "Image" opens the
        // gallery with request 10, and "Camera" captures into test1.png with request 11. Any other
        // uploadSource does nothing.
        if (requestCode == 100 && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {

            if (uploadSource.equals("Image")) {

                imageExtension = "png";
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,10);

            } else if(uploadSource.equals("Camera")) {

                imageExtension = "png";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File imagePath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "test1.png");
                // The capture app gets a content URI for test1.png through the FileProvider, and
                // onActivityResult builds the same URI to find the photo.
                Uri uri = FileProvider.getUriForFile(TeacherQuizGroup.this, "com.renlatia.fgsonlinec.provider", imagePath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 11);

            }

        } else {

            // Shown when the permission is denied, when the grant array is empty, and for any
            // request code other than 100.
            new AlertDialog.Builder(this)
                    .setMessage("You need to grant the permissions to upload files.")
                    .setPositiveButton("Ok",null)
                    .create()
                    .show();
        }
    }
}
