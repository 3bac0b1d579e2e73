/*
 * Binds Firestore quiz messages into chat-bubble rows of a student's group screen, using
 * FirebaseUI's snapshot-backed adapter. onCreateViewHolder inflates a row and captures the
 * Context; every other method depends on that Context, and several cast it to StudentQuizGroup to
 * get the group id. onBindViewHolder resets the evaluation views and shows the correct answer only
 * from 30 minutes after the quiz time. It then starts an asynchronous read of the student's
 * answer, which AnswerLoadCallback applies to the row, and styles the bubble as outgoing or
 * incoming by comparing the poster id with the stored userId. Images are read from a per-group
 * file under the app directory, otherwise downloaded from Firebase Storage through loadImage and
 * loadFirebaseImage. AppState.INSTANCE is shared state: groupCreatedById and groupId are read, and
 * quizMessageId, messageQuiz and quizAnswered are written.
 */
package com.renlatia.fgsonlinec.student.quiz_group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.AppState;
import app.auth.AccessChecker;

import com.renlatia.fgsonlinec.FullScreenImage;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.MessageQuiz;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.google.firebase.firestore.FirebaseFirestore;

import app.quiz.callbacks.DismissDialogListener;
import app.quiz.callbacks.DownloadFailureListener;
import app.quiz.callbacks.DownloadProgressListener;
import app.quiz.callbacks.ImageLoadListener;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;

public class StudentQuizGroupAdapter extends FirestoreRecyclerAdapter<MessageQuiz, StudentQuizGroupAdapter.ViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder, so dpToPx, getImageDirectory and the image
     * loaders must not run before the first row is created.
     */
    public Context context;

    public AccessChecker accessChecker = new AccessChecker();

    /**
     * A process-wide singleton, so values written here are visible to every other user of
     * AppState.
     */
    public AppState appState = AppState.INSTANCE;

    /**
     * Re-read on every bind. Its "userId" entry names the answer document and identifies the
     * student's own messages; a missing entry yields "".
     */
    public SharedPreferences prefs;

    public StudentQuizGroupAdapter(@NonNull FirestoreRecyclerOptions<MessageQuiz> options) {
        super(options);
    }

    @NonNull
    @Override
    public final ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.chat_layout4,
                parent, false);
        return new ViewHolder(view);
    }

    /**
     * Overwritten on every bind, so these always point at the most recently bound row's views, not
     * at any particular quiz.
     */
    public LinearLayout evalContainer;
    public TextView answerView, responseView, pointsView;
    public ImageButton tickCrossButton;

    @Override
    public final void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull MessageQuiz model) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        ViewGroup.MarginLayoutParams paramCoordinator = (ViewGroup.MarginLayoutParams) holder.coordinatorLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.attachmentTable.getLayoutParams();
        ViewGroup.MarginLayoutParams paramsAttachment= (ViewGroup.MarginLayoutParams) holder.attachmentRow.getLayoutParams();

        // The Firestore document id of the message; it serves as the Messages document id and as
        // part of the local image file name.
        String quizId = getSnapshots().getSnapshot(position).getReference().getId();
        // Overwritten per bind, so AppState ends up holding whichever row was bound last.
        appState.quizMessageId = quizId;
        appState.messageQuiz = model;
        // A recycled holder may still show a previous quiz's result, so the evaluation views are
        // reset here before the asynchronous answer lookup fills them in again.
        holder.responseText.setVisibility(View.GONE);
        holder.tickCrossButton.setVisibility(View.GONE);
        holder.pointsText.setVisibility(View.GONE);
        holder.scoreChart.setVisibility(View.GONE);
        holder.evaluationButton0.setVisibility(View.VISIBLE);

        evalContainer = holder.evalContainer;
        answerView = holder.answerText;
        responseView = holder.responseText;
        pointsView = holder.pointsText;
        tickCrossButton = holder.tickCrossButton;

        // Both the quiz time and "now" go through this pattern, so "now" is truncated to whole
        // seconds before the difference is taken.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String quizDueDate = model.getQuizDateTime();
        String systemDate = simpleDateFormat.format(new Date());

        Date quizDate = null, now = null;
        try{
            quizDate = simpleDateFormat.parse(quizDueDate);
            now = simpleDateFormat.parse(systemDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long difference = quizDate == null ? 0 : now.getTime() - quizDate.getTime();
        // MINUTES.convert truncates toward zero. A quiz at 10:00:00 gives 29 minutes at 10:29:59
        // and 30 at 10:30:00; a future quiz gives a negative value and stays hidden.
        long minutesSinceQuiz = TimeUnit.MINUTES.convert(difference, TimeUnit.MILLISECONDS);

        // The answer is shown once 30 minutes have passed since the quiz time; an unreadable quiz time keeps it hidden
        if(minutesSinceQuiz >= 30){
            holder.evalContainer.setVisibility(View.VISIBLE);
            holder.answerText.setVisibility(View.VISIBLE);
            // The answer text is set in both branches so the view never keeps a previous row's
            // answer, even while hidden.
            holder.answerText.setText(model.getQuizAnswer()+" (ans)");
        }
        else {
            holder.evalContainer.setVisibility(View.GONE);
            holder.answerText.setText(model.getQuizAnswer()+" (ans)");
            holder.answerText.setVisibility(View.GONE);
        }


        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // Reads Teachers/{groupCreatedById}/Groups/{groupId}/Messages/{quizId}/Answers/{userId}.
        // The callback runs later and may hide or show the views just configured above.
        db.collection("Teachers").document(appState.groupCreatedById)
                .collection("Groups").document(appState.groupId)
                .collection("Messages").document(quizId)
                .collection("Answers").document(prefs.getString("userId", ""))
                .get().addOnCompleteListener(new AnswerLoadCallback(this, holder, model));

        RelativeLayout.LayoutParams paramImage;
        if(model.getPostedByType().toLowerCase().equals("teacher") && model.getPostedById().toLowerCase().equals(prefs.getString("userId", ""))) {
            paramImage = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        }
        else {
            paramImage = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        }
        paramImage.setMargins(10,8,10,4);

        DateFormat outputFormat = new SimpleDateFormat("dd MMM yy hh:mm a");
        Date date;
        // Timestamp seconds are turned into milliseconds and nanoseconds are dropped; a missing
        // timestamp falls back to the current time.
        if(model.getTimestamp() != null){
            date = new Date(model.getTimestamp().getSeconds()*1000L);
        }
        else {
            date = new Date();
        }

        Date releaseDate;
        if(model.getQuizTimestamp() != null){
            releaseDate = new Date(model.getQuizTimestamp().getSeconds()*1000L);
        }
        else {
            releaseDate = new Date();
        }

        String formattedDate = outputFormat.format(date);

        // In "dd MMM yy hh:mm a" the day, month abbreviation and two-digit year fill the first 9
        // characters, index 9 is the space, and the time starts at index 10. The result reads
        // "<date> at <time>".
        String datePart = formattedDate.substring(0, 9);
        String timePart = formattedDate.substring(10);

        formattedDate = datePart+" at "+timePart;

        holder.timeText.setText("Created on "+formattedDate);

        String releaseFormattedDate = outputFormat.format(releaseDate);
        datePart = releaseFormattedDate.substring(0, 9);
        timePart = releaseFormattedDate.substring(10);
        releaseFormattedDate = datePart+" at "+timePart;

        holder.releaseTimeText.setText("Released on "+releaseFormattedDate);

        // An exact match with the stored userId marks the message as the student's own, drawn as a
        // right-aligned outgoing bubble.
        if(model.getPostedById().equals(prefs.getString("userId", ""))) {
            holder.parentLayout.setGravity(Gravity.RIGHT);

            // The wide 42 dp left margin pushes the bubble to the right; the incoming branch
            // mirrors it.
            paramCoordinator.leftMargin = dpToPx(42);
            paramCoordinator.rightMargin = dpToPx(2);
            holder.coordinatorLayout.setBackgroundResource(R.drawable.balloon_outgoing_normal);
            holder.coordinatorLayout.setPadding(dpToPx(2), dpToPx(4), dpToPx(16), dpToPx(5));

            holder.messageByView.setVisibility(View.GONE);
            holder.posterRoleView.setVisibility(View.GONE);

            // For own messages, only "image" or "both" show the picture; any other value is text
            // only.
            if(model.getTextImage().equals("image") || model.getTextImage().equals("both")) {

                holder.fileImage.setVisibility(View.VISIBLE);

                String fileName = getSnapshots().getSnapshot(position).getReference().getId();

                // The local file name is the image directory, then the group id, "_", the message
                // id, ".", and the model's file extension.
                File file = new File(getImageDirectory() + ((StudentQuizGroup)context).getGroupId() + "_" + fileName + "." + model.getFileExtention()) ;
                if(file.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    holder.fileImage.setImageBitmap(myBitmap);
                }
                else {
                    // Shows a placeholder, then loadImage looks for a ".png" file under the same
                    // name pattern or downloads it.
                    holder.fileImage.setImageResource(R.drawable.photo_icon);
                    loadImage(position, holder.fileImage);
                }

                // Image rows use a larger table top margin (8 dp) and a smaller attachment margin
                // (4 dp); text-only rows swap these to 4 and 8.
                params.topMargin = dpToPx(8);
                paramsAttachment.topMargin = dpToPx(4);

                // An image quiz may have no text; an empty string hides the message view instead
                // of showing a blank line.
                if(model.getQuizText().equals("")){
                    holder.messageText.setVisibility(View.GONE);
                }
                else {
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.messageText.setText(Html.fromHtml(model.getQuizText(), Html.FROM_HTML_MODE_COMPACT));
                }
            }
            else {
                holder.fileImage.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(Html.fromHtml(model.getQuizText(), Html.FROM_HTML_MODE_COMPACT));
                params.topMargin = dpToPx(4);
                paramsAttachment.topMargin = dpToPx(8);
            }

        }
        else {
            holder.parentLayout.setGravity(Gravity.LEFT);

            paramCoordinator.rightMargin = dpToPx(42);
            paramCoordinator.leftMargin = dpToPx(2);
            holder.coordinatorLayout.setBackgroundResource(R.drawable.balloon_incoming_normal);
            holder.coordinatorLayout.setPadding(dpToPx(10), dpToPx(4), dpToPx(7), dpToPx(5));
            holder.messageByView.setVisibility(View.VISIBLE);
            holder.posterRoleView.setVisibility(View.VISIBLE);

            // Names longer than 13 characters are cut to their first 12. A 14-character name shows
            // "~" plus 12 characters, while a 13-character name shows in full.
            if(model.getPostedByName().length()>13) {
                holder.messageByView.setText("~"+model.getPostedByName().substring(0,12));
            }
            else {
                holder.messageByView.setText("~"+model.getPostedByName());
            }

            // The role badge is "A" for the teacher who created the group, "T" for other teachers,
            // "S" for students and "Staff" for any other type. The type is compared
            // case-insensitively.
            if(model.getPostedByType().toLowerCase().equals("teacher")) {
                if(model.getPostedById().equals(appState.groupCreatedById)) {
                    holder.posterRoleView.setText("A");
                }
                else {
                    holder.posterRoleView.setText("T");
                }
            }
            else if(model.getPostedByType().toLowerCase().equals("student")) {
                holder.posterRoleView.setText("S");
            }
            else {
                holder.posterRoleView.setText("Staff");
            }


            // For others' messages, only "text" is text only; every other value, including
            // unexpected ones, shows the image.
            if(model.getTextImage().equals("text")) {
                holder.fileImage.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(Html.fromHtml(model.getQuizText(), Html.FROM_HTML_MODE_COMPACT));
                // Incoming bubbles use a 22 dp table top margin in both branches, leaving room for
                // the sender name and role badge.
                params.topMargin = dpToPx(22);
                paramsAttachment.topMargin = dpToPx(8);
            }
            else {

                holder.fileImage.setVisibility(View.VISIBLE);

                String fileName = getSnapshots().getSnapshot(position).getReference().getId();

                File file = new File(getImageDirectory() + ((StudentQuizGroup)context).getGroupId() + "_" + fileName + "." + model.getFileExtention()) ;
                if(file.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    holder.fileImage.setImageBitmap(myBitmap);
                }
                else {
                    holder.fileImage.setImageResource(R.drawable.photo_icon);
                    loadImage(position, holder.fileImage);
                }

                params.topMargin = dpToPx(22);
                paramsAttachment.topMargin = dpToPx(4);

                if(model.getQuizText().equals("")){
                    holder.messageText.setVisibility(View.GONE);
                }
                else {
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.messageText.setText(Html.fromHtml(model.getQuizText(), Html.FROM_HTML_MODE_COMPACT));
                }
            }
        }

    }

    /**
     * Inner (non-static) so its click listeners can use the adapter's snapshots, context and
     * accessChecker.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout parentLayout;
        public FrameLayout coordinatorLayout;
        public TextView messageText, timeText, releaseTimeText, messageByView, posterRoleView, answerText, responseText, pointsText;
        public ImageView fileImage;
        public ImageButton evaluationButton, evaluationButton0, tickCrossButton;
        public TableLayout attachmentTable;
        public TableRow attachmentRow;
        public SectorProgressView scoreChart;
        public LinearLayout evalContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.parent);
            coordinatorLayout = itemView.findViewById(R.id.coordinator);
            messageByView = itemView.findViewById(R.id.message_by);

            posterRoleView = itemView.findViewById(R.id.who);
            attachmentTable = itemView.findViewById(R.id.row);
            attachmentRow = itemView.findViewById(R.id.row2);
            fileImage = itemView.findViewById(R.id.file);
            messageText = itemView.findViewById(R.id.message);
            timeText = itemView.findViewById(R.id.time);
            ImageView statusIcon = itemView.findViewById(R.id.status_icon);
            releaseTimeText = itemView.findViewById(R.id.release_time);
            answerText = itemView.findViewById(R.id.answer);

            evaluationButton0 = itemView.findViewById(R.id.evaluation0);

            evalContainer = itemView.findViewById(R.id.ll_eval);

            evaluationButton = itemView.findViewById(R.id.evaluation);
            tickCrossButton = itemView.findViewById(R.id.tick_cross);
            responseText = itemView.findViewById(R.id.response);
            pointsText = itemView.findViewById(R.id.points);
            scoreChart = itemView.findViewById(R.id.chart);

            // The position is looked up at click time, because the holder may have been rebound
            // since creation. Connectivity is required even when the file already exists locally.
            fileImage.setOnClickListener(v -> {
                String qId = getSnapshots().getSnapshot(getAdapterPosition()).getReference().getId();
                if(accessChecker.isConnected(context)) {
                    // The click path always assumes ".png", unlike the bind path, which uses the
                    // model's file extension.
                    String path = getImageDirectory() + ((StudentQuizGroup)context).getGroupId() + "_" + qId + ".png";
                    File file = new File(path) ;
                    if(file.exists()) {

                        // Opens FullScreenImage with the absolute file path and a "position" extra
                        // of "2".
                        Intent intent = new Intent(context, FullScreenImage.class);
                        intent.putExtra("imageUri", path);
                        intent.putExtra("position", "2");
                        context.startActivity(intent);
                    }
                    else {
                        loadFirebaseImage(qId+".png", fileImage);
                    }
                }
                else {
                    new AlertDialog.Builder(context).setMessage("Please check your internet connectivity.").setCancelable(true).setPositiveButton("Ok", new DismissDialogListener()).show();
                }
            });

            // Both evaluation buttons show the same dialog built from the quiz's evalName and
            // evalDesc. A null positive listener still dismisses the dialog on "Close".
            evaluationButton.setOnClickListener(v -> {

                MessageQuiz quizDetail = getSnapshots().getSnapshot(getAdapterPosition()).toObject(MessageQuiz.class);

                new AlertDialog.Builder(context).setTitle(quizDetail.getEvalName()).setMessage(quizDetail.getEvalDesc()).setCancelable(true)
                        .setPositiveButton("Close", null).show();
            });

            evaluationButton0.setOnClickListener(v -> {

                MessageQuiz quizDetail = getSnapshots().getSnapshot(getAdapterPosition()).toObject(MessageQuiz.class);

                new AlertDialog.Builder(context).setTitle(quizDetail.getEvalName()).setMessage(quizDetail.getEvalDesc()).setCancelable(true)
                        .setPositiveButton("Close", null).show();
            });
        }
    }

    /**
     * Downloads Groups/{groupId}/{fileName} from Firebase Storage into the same local file name
     * pattern the bind step checks. The success listener gets the adapter, file name and target
     * view, and the failure listener gets the local path.
     */
    public final void loadFirebaseImage(String fileName, ImageView imageView) {
        StorageReference imageRef = FirebaseStorage.getInstance().getReference().child("Groups").child(((StudentQuizGroup)context).getGroupId()).child(fileName);
        File localFile = new File(getImageDirectory() + ((StudentQuizGroup)context).getGroupId() + "_" + fileName);
        FileDownloadTask downloadTask = imageRef.getFile(localFile);

        downloadTask.addOnSuccessListener(new ImageLoadListener(this, fileName, imageView));

        downloadTask.addOnFailureListener(new DownloadFailureListener(this, getImageDirectory() + ((StudentQuizGroup)context).getGroupId() + "_" + fileName));

        downloadTask.addOnProgressListener(new DownloadProgressListener());
    }

    /**
     * Truncates rather than rounds: 10 dp at density 2.625 gives 26.25, which becomes 26 px.
     */
    public final int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Removes every occurrence of "files" from the app's files path, so "<app dir>/files" becomes
     * "<app dir>/". The trailing separator is why callers append the group id directly.
     */
    public final String getImageDirectory() {
        File file = context.getFilesDir();
        String absolutePath = file.getAbsolutePath();
        return absolutePath.replace("files", "");
    }

    /**
     * Needs a connection even to display an already downloaded file. Offline, every bind of an
     * image row without a local file opens another alert.
     */
    public final void loadImage(int position, ImageView imageView) {
        String qId = getSnapshots().getSnapshot(position).getReference().getId();
        if(accessChecker.isConnected(context)) {
            String path = getImageDirectory() + ((StudentQuizGroup)context).getGroupId() + "_" + qId + ".png";
            File file = new File(path) ;
            if(file.exists()) {
                // A local ".png" is shown through its file URI; otherwise it is downloaded into
                // that same path.
                Uri myUri = Uri.fromFile(file);
                imageView.setImageURI(myUri);
            }
            else {
                loadFirebaseImage(qId+".png", imageView);
            }
        }
        else {
            new AlertDialog.Builder(context).setMessage("Please check your internet connectivity.").setCancelable(true).setPositiveButton("Ok", new DismissClickListener()).show();
        }
    }

}
