/*
 * Shows a teacher every participant's answer to one quiz message as a live list, newest first. On
 * creation it clears the stored notifications for the group and loads the group picture from local
 * storage, or a default image if none is found. It then builds the Firestore path to that
 * message's Answers collection and binds it through SingleQuizStatisticsAdapter to the
 * RecyclerView. The adapter listens for changes between onStart and onStop, so the list updates
 * while the screen is visible. The groupId and docId extras and the AppState session fields must
 * be set before launch.
 */
package com.renlatia.fgsonlinec.teacher.quiz_group;

import util.AppUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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

import app.quiz.ui.ParticipantResponseObserver;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.MessageQuiz;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;

import com.google.firebase.firestore.CollectionReference;

public class SingleQuizStatistics extends AppCompatActivity {

    public AccessChecker accessChecker = new AccessChecker();
    /**
     * Shared session state whose groupCreatedById and groupId fields address the Firestore path
     * built in onCreate.
     */
    public AppState appState = AppState.INSTANCE;

    public Toolbar toolbar;
    public ImageView groupImage;
    public TextView subTitleView;
    public CollectionReference answersReference;
    public SingleQuizStatisticsAdapter adapter;
    public RecyclerView recyclerView;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_quiz_statistics);

        PreferenceManager.getDefaultSharedPreferences(this);
        // Deletes the locally stored notification entries for this group's id, and closes the
        // helper right after so no database handle outlives this step.
        NotificationDbHelper db = new NotificationDbHelper(this);
        db.deleteGroup(getIntent().getStringExtra("groupId"));
        db.close();
        getWindow().setBackgroundDrawableResource(R.drawable.background);

        groupImage = findViewById(R.id.roundedImageView);
        Objects.requireNonNull(accessChecker);
        // Group pictures are stored in the app's data directory, next to "files"
        String imagePath = getFilesDir().getAbsolutePath().replace("files", "") + "grPic_" + getIntent().getStringExtra("groupId") + ".png";
        // For example, a files dir of /data/user/0/pkg/files becomes
        // /data/user/0/pkg/grPic_<groupId>.png. When no such file exists, the bundled quiz-group
        // picture is shown instead.
        if (AppUtils.fileExists(imagePath)){
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            groupImage.setImageBitmap(bitmap);
        }else{
            groupImage.setImageResource(R.drawable.group_img_quiz);
        }



        // Path is Teachers/{groupCreatedById}/Groups/{groupId}/Messages/{docId}/Answers. Firestore
        // rejects null path segments, so the session fields and the "docId" extra must be set
        // before this screen opens.
        answersReference = FirebaseFirestore.getInstance()
                .collection("Teachers")
                .document(appState.groupCreatedById)
                .collection("Groups")
                .document(appState.groupId)
                .collection("Messages")
                .document(getIntent().getStringExtra("docId"))
                .collection("Answers");



        // Both the back icon and the layout around it finish the activity through onBackPressed,
        // so a tap anywhere in that area leaves the screen.
        ImageButton button = findViewById(R.id.back);
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        LinearLayout linearLayout = findViewById(R.id.llback);
        linearLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });




        // The toolbar is installed as the support action bar and then hidden, so the visible
        // heading comes from the layout's own title and sub_title views.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = findViewById(R.id.title);
        subTitleView = findViewById(R.id.sub_title);
        subTitleView.setText("Participant responses");



        // Answers are ordered by their timestamp field, descending, so the newest submission is at
        // the top, and each document is mapped onto a MessageQuiz.
        com.google.firebase.firestore.Query query = answersReference.orderBy("timestamp", com.google.firebase.firestore.Query.Direction.DESCENDING);
        FirestoreRecyclerOptions<MessageQuiz> options = new FirestoreRecyclerOptions.Builder<MessageQuiz>().setQuery(query, MessageQuiz.class).build();

        adapter = new SingleQuizStatisticsAdapter(options);
        recyclerView = findViewById(R.id.lv);
        recyclerView.setHasFixedSize(true);
        recyclerView.getRecycledViewPool().clear();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The observer is registered before the adapter is attached and before listening starts,
        // so it sees the first batch of snapshot results as well as later changes.
        adapter.registerAdapterDataObserver(new ParticipantResponseObserver(this));


        recyclerView.setAdapter(adapter);

        invalidateOptionsMenu();

    }


    /**
     * Going back finishes the activity, so this screen is closed rather than kept on the back
     * stack.
     */
    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        adapter.startListening();
    }

    /**
     * Applies the fade transition and starts the Firestore listener. onResume also calls
     * startListening, and onStop stops it, so no snapshot updates reach the list while the screen
     * is hidden.
     */
    @Override
    public final void onStart() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
        adapter.startListening();
    }

    @Override
    public final void onStop() {
        super.onStop();
        adapter.stopListening();
    }
}
