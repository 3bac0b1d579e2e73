/*
 * Binds live Firestore quiz documents into chat-bubble rows for a teacher's quiz group. Each bind
 * compares the poster id with the stored "userId" preference to pick an own or other bubble,
 * formats the posted and release times, shows the results button once the release time has passed,
 * and shows any attached image from local storage or starts a download. The view holder adds
 * long-press delete, image tap to full screen, an evaluation dialog and a statistics screen. The
 * context is captured in onCreateViewHolder and is cast to TeacherQuizGroup to read the group id,
 * so toPx, getBasePath, the dialogs and every image path need a holder to exist first.
 * saveToDownloads copies a stream into a new shared MediaStore file.
 */
package com.renlatia.fgsonlinec.teacher.quiz_group;

import util.AppUtils;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.AccessChecker;
import app.auth.AppState;

import app.quiz.ui.ImageAttachmentSaver;
import app.quiz.ui.NoOpFailureListener;
import app.quiz.ui.DownloadProgressListener;

import com.renlatia.fgsonlinec.FullScreenImage;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.MessageQuiz;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import text.GroupCodeGenerator;

public class TeacherQuizGroupAdapter extends FirestoreRecyclerAdapter<MessageQuiz, TeacherQuizGroupAdapter.MessageViewHolder> {

    /**
     * Set only in onCreateViewHolder, so it is null until the first row is created; must be a
     * TeacherQuizGroup, because group ids are read through a cast.
     */
    public Context context;
    public AccessChecker accessChecker;
    /**
     * Re-read on every bind, and also read by the holder's long-press listeners, which run only
     * after their row has been bound.
     */
    public SharedPreferences preferences;
    public AppState appState;


    public TeacherQuizGroupAdapter(@NonNull FirestoreRecyclerOptions<MessageQuiz> options) {
        super(options);
        accessChecker = new AccessChecker();
        appState = AppState.INSTANCE;
    }

    @Override
    public final void onBindViewHolder(@NonNull MessageViewHolder holder, int position, @NonNull MessageQuiz model) {

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // These layout param objects are changed in place below; no new params are set on the
        // views.
        ViewGroup.MarginLayoutParams coordinatorParams = (ViewGroup.MarginLayoutParams) holder.coordinator.getLayoutParams();
        ViewGroup.MarginLayoutParams tableParams = (ViewGroup.MarginLayoutParams) holder.row.getLayoutParams();
        ViewGroup.MarginLayoutParams row2Params = (ViewGroup.MarginLayoutParams) holder.row2.getLayoutParams();

        RelativeLayout.LayoutParams replyParams;


        if (model.getExtra1().contains(preferences.getString("userId", "")) &&
                model.getPostedById().equals(preferences.getString("userId", ""))) {
            replyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            replyParams.setMargins(10, 8, 10, 4);
        } else {
            replyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            replyParams.setMargins(10, 48, 10, -24);
        }


        // The pattern puts "dd MMM yy" in characters 0 to 8 and a space at index 9, so the
        // substrings below give "dd MMM yy at hh:mm a"; this split relies on the month
        // abbreviation being three characters in the default locale.
        String format = "dd MMM yy hh:mm a";
        DateFormat sdf = new SimpleDateFormat(format);

        Date quizPostedDate;
        Date quizDate;
        if (model.getTimestamp() != null) {
            // Only whole seconds are kept, and the nanoseconds are dropped; a missing timestamp
            // shows the current time instead.
            quizPostedDate = new Date(model.getTimestamp().getSeconds() * 1000);
        } else {
            quizPostedDate = new Date();
        }
        if (model.getQuizTimestamp() != null) {
            quizDate = new Date(model.getQuizTimestamp().getSeconds() * 1000);
        } else {
            quizDate = new Date();
        }

        String postedText = sdf.format(quizPostedDate);
        String postedLabel = postedText.substring(0, 9) + " at " + postedText.substring(10);
        holder.time.setText(postedLabel);

        String releaseText = sdf.format(quizDate);
        String releaseLabel = releaseText.substring(0, 9) + " at " + releaseText.substring(10);

        holder.answer.setText(model.getQuizAnswer() + " (ans)");

        // The results button is shown only when a release time exists and lies strictly before
        // now; a null release time is treated as not yet released and is labelled with the current
        // time.
        long now = Timestamp.now().getSeconds();
        if (model.getQuizTimestamp() != null && model.getQuizTimestamp().getSeconds() < now) {
            holder.results.setVisibility(View.VISIBLE);
            holder.releaseTime.setText("Released on " + releaseLabel);
        } else {
            holder.results.setVisibility(View.GONE);
            holder.releaseTime.setText("To be released on " + releaseLabel);
        }



        // An own post is one whose poster id equals the stored "userId"; a missing preference
        // reads as "", which matches only an empty poster id.
        if (model.getPostedById().equals(preferences.getString("userId", ""))) {
            // Own posts sit on the right, with a 42dp gap on the left and the outgoing balloon;
            // the name and role labels are hidden.
            holder.parent.setGravity(Gravity.RIGHT);
            coordinatorParams.leftMargin = toPx(42);
            coordinatorParams.rightMargin = toPx(2);
            holder.coordinator.setBackgroundResource(R.drawable.balloon_outgoing_normal);
            holder.coordinator.setPadding(toPx(2), toPx(4), toPx(16), toPx(5));

            holder.messageBy.setVisibility(View.GONE);
            holder.who.setVisibility(View.GONE);

            // Both "image" and "both" show the picture; any other value is treated as text only.
            if (model.getTextImage().equals("image") || model.getTextImage().equals("both")) {

                holder.file.setVisibility(View.VISIBLE);
                DocumentSnapshot snapshot = getSnapshots().getSnapshot(position);
                String imageName = snapshot.getReference().getId();
                // The local file name is the group id, "_", the quiz document id and the stored
                // extension, under the base path.
                String finalPath = getBasePath() + ((TeacherQuizGroup) context).getGroupId() + "_" + imageName + "." + model.getFileExtention();
                // A cached file is decoded on the main thread; otherwise a placeholder icon is
                // shown and loadImage checks the connection and downloads.
                if (AppUtils.fileExists(finalPath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(finalPath);
                    holder.file.setImageBitmap(bitmap);
                }else{
                    holder.file.setImageResource(R.drawable.photo_icon);
                    loadImage(position, holder.file);
                }
                tableParams.topMargin = toPx(8);
                row2Params.topMargin = toPx(4);

                // With an image, an empty caption hides the message view. In the own text-only
                // branch below, the message is shown even when it is empty.
                if (model.getQuizText().equals("")) {
                    holder.message.setVisibility(View.GONE);
                } else {
                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(Html.fromHtml(model.getQuizText(), Html.FROM_HTML_MODE_COMPACT));
                }
            } else {

                holder.file.setVisibility(View.GONE);
                holder.message.setVisibility(View.VISIBLE);
                holder.message.setText(Html.fromHtml(model.getQuizText(), Html.FROM_HTML_MODE_COMPACT));

                tableParams.topMargin = toPx(4);
                row2Params.topMargin = toPx(8);
             }
        } else {

            holder.parent.setGravity(Gravity.LEFT);
            coordinatorParams.rightMargin = toPx(42);
            coordinatorParams.leftMargin = toPx(2);
            holder.coordinator.setBackgroundResource(R.drawable.balloon_incoming_normal);
            holder.coordinator.setPadding(toPx(10), toPx(4), toPx(7), toPx(5));

            holder.messageBy.setVisibility(View.VISIBLE);
            holder.who.setVisibility(View.VISIBLE);
            // Names longer than 13 characters are cut to their first 12 after a "~"; a name of 14
            // characters gives "~" plus 12 characters, and a name of exactly 13 stays whole.
            if (model.getPostedByName().length() > 13) {
                holder.messageBy.setText(AppUtils.newBuilder("~").append(model.getPostedByName().substring(0, 12)).toString());
            } else {
                holder.messageBy.setText(AppUtils.newBuilder("~").append(model.getPostedByName()).toString());
            }
            // The type is compared case-insensitively. A teacher whose id equals
            // appState.groupCreatedById is marked "A" and other teachers "T". Students are marked
            // "S", and any other type "Staff".
            if (model.getPostedByType().toLowerCase().equals("teacher")) {
                if (model.getPostedById().equals(appState.groupCreatedById)) {
                    holder.who.setText("A");
                } else {
                    holder.who.setText("T");
                }
            } else if (model.getPostedByType().toLowerCase().equals("student")) {
                holder.who.setText("S");
            } else {
                holder.who.setText("Staff");
            }


            if (model.getTextImage().equals("image") || model.getTextImage().equals("both")) {

                holder.file.setVisibility(View.VISIBLE);
                DocumentSnapshot snapshot = getSnapshots().getSnapshot(position);
                String imageName = snapshot.getReference().getId();
                String finalPath = getBasePath() + ((TeacherQuizGroup) context).getGroupId() + "_" + imageName + "." + model.getFileExtention();
                if (AppUtils.fileExists(finalPath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(finalPath);
                    holder.file.setImageBitmap(bitmap);
                }else{
                    holder.file.setImageResource(R.drawable.photo_icon);
                    loadImage(position, holder.file);
                }
                tableParams.topMargin = toPx(8);
                row2Params.topMargin = toPx(4);

                if (model.getQuizText().equals("")) {
                    holder.message.setVisibility(View.GONE);
                } else {
                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(Html.fromHtml(model.getQuizText(), Html.FROM_HTML_MODE_COMPACT));
                }
            } else {

                holder.file.setVisibility(View.GONE);
                // The larger 20dp top margin applies only to text-only posts by others, which also
                // show the name row.
                tableParams.topMargin = toPx(20);
                row2Params.topMargin = toPx(8);
                if (model.getQuizText().equals("")) {
                    holder.message.setVisibility(View.GONE);
                } else {
                    holder.message.setVisibility(View.VISIBLE);
                    holder.message.setText(Html.fromHtml(model.getQuizText(), Html.FROM_HTML_MODE_COMPACT));
                }
            }

        }
    }

        /**
         * Inner, not static, so its listeners can reach the adapter's snapshots, context and
         * preferences at event time.
         */
        public final class MessageViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout parent;
        public FrameLayout coordinator;
        public TableLayout row;
        public TableRow row2;
        public TextView messageBy;
        public TextView who;
        public ImageView file;
        public TextView message;
        public TextView time;
        public TextView releaseTime;
        public TextView answer;
        public ImageButton evaluation;
        public ImageButton results;

        public MessageViewHolder(View v) {

            super(v);
            parent = v.findViewById(R.id.parent);
            coordinator = v.findViewById(R.id.coordinator);
            messageBy = v.findViewById(R.id.message_by);
            who = v.findViewById(R.id.who);
            row = v.findViewById(R.id.row);
            row2 = v.findViewById(R.id.row2);
            file = v.findViewById(R.id.file);
            message = v.findViewById(R.id.message);
            time = v.findViewById(R.id.time);
            ImageView statusIcon = v.findViewById(R.id.status_icon);
            releaseTime = v.findViewById(R.id.release_time);
            answer = v.findViewById(R.id.answer);
            evaluation = v.findViewById(R.id.evaluation);
            results = v.findViewById(R.id.results);

            // Long press dims the bubble with the "_d" balloon, then asks for confirmation; "No"
            // restores the normal balloon and layout for the same side.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int position = getAdapterPosition();
                    final DocumentSnapshot pressed = getSnapshots().getSnapshot(position);
                    final MessageQuiz quiz = pressed.toObject(MessageQuiz.class);
                    // The side is chosen again from the pressed document, not from the bind, so it
                    // follows the current data at that position.
                    if (!(quiz.getPostedById().equals(preferences.getString("userId", "")))) {
                        coordinator.setBackgroundResource(R.drawable.balloon_incoming_normal_d);
                        applyBubbleLayout(position,"o", coordinator, row, row2);
                    } else {
                        coordinator.setBackgroundResource(R.drawable.balloon_outgoing_normal_d);
                        applyBubbleLayout(position,"m", coordinator, row, row2);
                    }
                    new AlertDialog.Builder(context)
                            .setMessage("Delete quiz?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Deletes the Firestore document with no completion listener;
                                    // the row leaves the list when the live adapter gets the
                                    // changed snapshot.
                                    pressed.getReference().delete();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (!(quiz.getPostedById().equals(preferences.getString("userId", "")))) {
                                        coordinator.setBackgroundResource(R.drawable.balloon_incoming_normal);
                                        applyBubbleLayout(position, "o", coordinator, row, row2);
                                    } else {
                                        coordinator.setBackgroundResource(R.drawable.balloon_outgoing_normal);
                                        applyBubbleLayout(position, "m", coordinator, row, row2);
                                    }
                                }
                            })
                            .show();
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });

            file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    String imageName = getSnapshots().getSnapshot(pos).getReference().getId();
                    // The connection is checked before the cache, so even a downloaded image is
                    // not opened while offline. The path here always uses ".png", whatever
                    // extension was stored.
                    if (accessChecker.isConnected(context)) {
                        String finalPath = getBasePath() + ((TeacherQuizGroup) context).getGroupId() + "_" + imageName + ".png";
                        if (AppUtils.fileExists(finalPath)) {
                            Intent intent = new Intent(context, FullScreenImage.class);
                            intent.putExtra("imageUri", finalPath);
                            intent.putExtra("position", "2");
                            context.startActivity(intent);
                        } else {
                            downloadImage(imageName + ".png", file);
                        }
                    } else {
                        new AlertDialog.Builder(context)
                                .setMessage("Please check your internet connectivity.")
                                .setCancelable(true)
                                .setPositiveButton("Ok", new app.quiz.ui.DismissDialogListener())
                                .show();
                    }
                }
            });

            evaluation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAdapterPosition();
                    MessageQuiz quiz = getSnapshots().getSnapshot(position).toObject(MessageQuiz.class);

                    // A null positive listener still closes the dialog when "Close" is tapped, as
                    // AlertDialog dismisses after any button click.
                    new AlertDialog.Builder(context)
                            .setTitle(quiz.getEvalName())
                            .setMessage(quiz.getEvalDesc())
                            .setCancelable(true)
                            .setPositiveButton("Close", null)
                            .show();


                }
            });

            results.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAdapterPosition();
                    String docId = getSnapshots().getSnapshot(position).getReference().getId();
                    // The statistics screen is identified by the quiz document id plus the group
                    // id read from the hosting activity.
                    Intent intent = new Intent(context, SingleQuizStatistics.class);
                    intent.putExtra("docId", docId);
                    intent.putExtra("groupId", ((TeacherQuizGroup) context).getGroupId());
                    context.startActivity(intent);
                }
            });

        }
    }

    @NonNull
    @Override
    public final TeacherQuizGroupAdapter.MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This is the only place where the adapter's context is set. Every row uses the same
        // layout, whatever the viewType.
        context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.chat_layout3, parent, false);

        return new TeacherQuizGroupAdapter.MessageViewHolder(view);
    }

    /**
     * `path` is the file name with its extension. For "q1.png" in group g, the remote object is
     * Groups/g/q1.png and the local target is getBasePath() + "g_q1.png".
     */
    public final void downloadImage(String path, ImageView fileImageView){

        StorageReference fileReference = FirebaseStorage.getInstance().getReference().child("Groups").
                child(((TeacherQuizGroup) context).getGroupId()).child(path);

        String finalPath = getBasePath() + ((TeacherQuizGroup) context).getGroupId() + "_" + path;

        // The success listener receives the adapter, both names and the target view; failure and
        // progress go to separate listener objects.
        fileReference.getFile(new File(finalPath))
                .addOnSuccessListener(new ImageAttachmentSaver(this, finalPath, path, fileImageView))
                .addOnFailureListener(new NoOpFailureListener())
                .addOnProgressListener(new DownloadProgressListener());
    }

    /**
     * Creates a MediaStore file with the given name and MIME type, fills it from `input` and
     * clears the pending flag. On any failure after the insert it deletes the new entry and throws
     * IOException.
     */
    public final void saveToDownloads(final Context context, InputStream input, final String mimeType, final String displayName) throws IOException {
        String directory;
        final String folder = "HelloTeacher";
        directory = Environment.DIRECTORY_DOCUMENTS;
        // `folder` is a non-empty constant, so the path is always built by
        // GroupCodeGenerator.buildPath from the documents directory, the separator and the folder.
        final String relativeLocation = !TextUtils.isEmpty(folder) ? GroupCodeGenerator.buildPath(
                AppUtils.newBuilder(directory), File.separator, folder
        ) : directory;

        ContentValues values = new ContentValues();
        values.put(MediaStore.DownloadColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.DownloadColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.DownloadColumns.RELATIVE_PATH, relativeLocation);

        final ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        Uri uri = null;

        try
        {
            final Uri contentUri = MediaStore.Files.getContentUri("external");
            // The row is inserted before any bytes are written, which is why the outer catch
            // deletes it on failure.
            uri = resolver.insert(contentUri, values);


            ParcelFileDescriptor pfd;
            try {

                pfd = context.getContentResolver().
                        openFileDescriptor(uri, "w");

                FileOutputStream fileOutputStream =
                        new FileOutputStream(pfd.getFileDescriptor());
                // Copies in 4096-byte chunks until read returns -1; the input stream is closed
                // here on success.
                byte[] buf = new byte[4096];
                int len;
                while ((len = input.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, len);

                }
                fileOutputStream.close();
                input.close();
                pfd.close();
            }
            catch (Exception e) {

                // Any failure during the copy, including a missing descriptor, is wrapped as
                // IOException so the outer catch removes the entry.
                throw new IOException(e);

            }

            // The values are cleared so that the update changes only the pending flag and does not
            // rewrite name, type or path.
            values.clear();
            values.put(MediaStore.DownloadColumns.IS_PENDING, 0); // IS_PENDING = 0
            context.getContentResolver().update(uri, values, null, null);
            // The stream is opened only to check that the entry is writable; a null result is
            // turned into an IOException and the entry is deleted.
            stream = resolver.openOutputStream(uri);

            if (stream == null) {
                throw new IOException("Failed to get output stream.");
            }

        }
        catch (IOException e)
        {

            // Don't leave an orphan entry in the MediaStore
            resolver.delete(uri, null, null);

            // The caller still gets the original exception after the cleanup.
            throw e;

        }
        finally
        {

            // Closes the check stream only when it was opened; the copy streams were closed
            // earlier.
            if (stream != null) {

                stream.close();
            }
        }
    }


    /**
     * Called from binding when no local file exists. Offline, each such bind opens a connectivity
     * dialog. Online, it shows a cached ".png" or starts a download into `imageView`.
     */
    public final void loadImage(int pos, ImageView imageView) {
        DocumentSnapshot snapshot = getSnapshots().getSnapshot(pos);
        String imageName = snapshot.getReference().getId();

        if (accessChecker.isConnected(context)) {
            String finalPath = getBasePath() + ((TeacherQuizGroup) context).getGroupId() + "_" + imageName + ".png";
            if (AppUtils.fileExists(finalPath)) {
                imageView.setImageURI(Uri.fromFile(new File(finalPath)));
            } else {
                downloadImage(imageName + ".png", imageView);
            }

        } else {
            new AlertDialog.Builder(context)
                    .setMessage("Please check your internet connectivity.")
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DismissDialogListener())
                    .show();
        }
    }

    /**
     * "m" applies the own-post margins and padding, and any other value applies the other-post
     * layout. Callers pass "m" for the current user's own quiz, so the top margins follow `side` too
     * and never read a `position` that the live list may have moved since the long press.
     */
    public final void applyBubbleLayout(int position, String side, FrameLayout coordinator, TableLayout table, TableRow row2) {

        ViewGroup.MarginLayoutParams coordinatorParams = (ViewGroup.MarginLayoutParams) coordinator.getLayoutParams();
        ViewGroup.MarginLayoutParams tableParams = (ViewGroup.MarginLayoutParams) table.getLayoutParams();
        ViewGroup.MarginLayoutParams row2Params = (ViewGroup.MarginLayoutParams) row2.getLayoutParams();

        if (side.equals("m")) {
            coordinatorParams.leftMargin = toPx(42);
            coordinatorParams.rightMargin = toPx(2);
            coordinator.setPadding(toPx(2), toPx(4), toPx(16), toPx(5));
        } else {
            coordinatorParams.rightMargin = toPx(42);
            coordinatorParams.leftMargin = toPx(2);
            coordinator.setPadding(toPx(10), toPx(4), toPx(7), toPx(5));
        }


        // The top margins depend only on side: 8dp and -4dp for own, 42dp and 4dp for others. They
        // stay until the row is bound again and onBindViewHolder sets its own values.
        if (side.equals("m")) {
            tableParams.topMargin = toPx(8);
            row2Params.topMargin = toPx(-4);
        } else {
            tableParams.topMargin = toPx(42);
            row2Params.topMargin = toPx(4);
        }
    }


    /**
     * Truncates toward zero: 42dp at density 2.75 is 115.5, so 115px, and -4dp becomes -11px.
     */
    public final int toPx(int dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density);
    }
    /**
     * Removes every "files" in the app files path, so "/x/files" becomes "/x/" with its trailing
     * slash kept, ready for the group id and name to be appended directly.
     */
    public final String getBasePath() {
        return context.getFilesDir().getAbsolutePath().replace("files", "");
    }

}
