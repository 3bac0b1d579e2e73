/*
 * Shows a live Firestore query of group chat messages as bubbles, each with an optional
 * quoted-reply strip, a sender tag and an attachment icon, and handles the two gestures on a row.
 * A long press tints the bubble and offers Yes (delete), No or Reply. Tapping the attachment icon
 * opens a local copy from the app data folder. Otherwise it downloads the file from Firebase
 * Storage under Groups/<groupId>/, copies it into a public Documents subfolder and opens a
 * full-screen viewer. The host context must be TeacherGroupMessages, because the group id and the
 * reply hand-off are reached by casting it. onCreateViewHolder() sets context and
 * onBindViewHolder() sets prefs, and most other methods read those fields.
 */
package com.renlatia.fgsonlinec.teacher;

import util.AppUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.AccessChecker;
import app.auth.AppState;

import app.groups.CloseDialogListener;
import app.groups.DismissOnClickListener;
import app.groups.GroupActionConfirmListener;
import app.groups.VideoDownloadListener;

import com.renlatia.fgsonlinec.FullScreenImage;
import com.renlatia.fgsonlinec.FullScreenPDF;
import com.renlatia.fgsonlinec.FullScreenVideo;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Message;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import streams.StreamUtils;

/**
 * Binds Firestore Message documents to chat rows. The user's own messages sit on the right and
 * others' on the left. Attachments use green "_g" icons once a local copy exists. context is
 * captured in onCreateViewHolder(), so binding before onCreateViewHolder() has run has no context.
 */
public class TeacherGroupMessagesAdapter extends FirestoreRecyclerAdapter<Message, TeacherGroupMessagesAdapter.MessageViewHolder>  {

    /**
     * Default shared preferences, reassigned on each bind. The long-press handlers and
     * applyBubbleLayout() read "userId" from here, so they rely on at least one bind having run.
     */
    public SharedPreferences prefs;
    /**
     * Overwritten by every onCreateViewHolder() call, and cast to TeacherGroupMessages wherever
     * the group id or the reply hand-off is needed.
     */
    public Context context;
    /**
     * Label inside the current loading dialog that the progress listener in downloadAndOpen()
     * writes to. Each new non-video attachment tap rebinds it to the new dialog's label.
     */
    public TextView   downloadText;
    /**
     * Loading dialog created just before downloadAndOpen() is called. The success, failure and
     * path-check branches of that method each dismiss it.
     */
    public AlertDialog progressDialog;
    /**
     * Checked before anything else on an attachment tap, so a missing connection blocks opening
     * even a copy that is already stored locally.
     */
    public AccessChecker accessChecker = new AccessChecker();
    /**
     * Shared app state. Only groupCreatedById is read here, to tag the group's creator.
     */
    public AppState session = AppState.INSTANCE;

    public TeacherGroupMessagesAdapter(@NonNull FirestoreRecyclerOptions<Message> options) {
        super(options);
    }

    /**
     * Lays out one row in three steps: the quoted-reply strip, the timestamp, then the side,
     * sender tag and attachment. Each step sets visibility and margins in both of its branches
     * because holders are recycled and would otherwise keep the previous message's state.
     */
    @SuppressLint("SdCardPath")
    @Override
    public final void onBindViewHolder(@NonNull TeacherGroupMessagesAdapter.MessageViewHolder holder, int position, @NonNull Message model) {

        // Read again on every bind, with the context captured in onCreateViewHolder(). "userId" decides whether a
        // message is the user's own.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Fresh params for the reply strip on every bind. Only the margins differ between cases:
        // 10/8/10/4 and 10/10/10/4 for the cases listed below, and 48 top with -24 bottom for the
        // rest.
        RelativeLayout.LayoutParams params;

        // These three are the views' own layout-param objects and are changed in place; they are
        // never replaced with new ones.
        ViewGroup.MarginLayoutParams bubbleParams = (ViewGroup.MarginLayoutParams) holder.bubble.getLayoutParams();
        ViewGroup.MarginLayoutParams replyTableParams = (ViewGroup.MarginLayoutParams)holder.replyTable.getLayoutParams();
        ViewGroup.MarginLayoutParams replyParams = (ViewGroup.MarginLayoutParams)holder.replyRow.getLayoutParams();


        // extra1 holds the reply reference. An empty value means the message quotes nothing.
        // Otherwise it is a comma-separated list: part 0 is the quoted sender's name, part 1 the
        // role ("teacher" or "student"), and part 2 the attachment extension or the word "null".
        if(model.getExtra1().equals("")) {

            holder.replyMenu.setVisibility(View.GONE);
        }
        else
        {
            holder.replyMenu.setVisibility(View.VISIBLE);


            // The branches are tested in order and the first match wins. contains() searches the
            // whole reference string, not only the role part. Own messages quoting the user's id
            // or a student get 10/8/10/4, and own teacher messages quoting a teacher get
            // 10/10/10/4. Others' teacher messages quoting a teacher, and every remaining case,
            // get 48/-24.
            if(model.getExtra1().contains(prefs.getString("userId","")) && model.getPostedById().equals(prefs.getString("userId","")))
            {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 8, 10, 4);

            }
            else if(model.getExtra1().contains("student") && model.getPostedById().equals(prefs.getString("userId","")))
            {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 8, 10, 4);
            }
            else if(model.getExtra1().contains("teacher")
                    && model.getPostedByType().toLowerCase().equals("teacher")
                    && !model.getPostedById().equals(prefs.getString("userId","")))
            {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 48, 10, -24);

            }
            else if(model.getExtra1().contains("teacher")
                    && model.getPostedByType().toLowerCase().equals("teacher")
                    && model.getPostedById().equals(prefs.getString("userId","")))
            {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 10, 10, 4);

            }
            else
            {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 48, 10, -24);

            }



            holder.replyMenu.setLayoutParams(params);
            holder.replyMenu.setVisibility(View.VISIBLE);


            String replyReference = model.getExtra1();
            // Parts 1 and 2 are read below, so a non-empty reference needs at least three
            // comma-separated parts.
            String[] replyParts = replyReference.split(",");

            // Message text is stored as HTML.
            holder.replyText.setText(Html.fromHtml(model.getExtra2(), Html.FROM_HTML_MODE_COMPACT));

            // Any role other than teacher or student leaves the label empty. For example,
            // "Tutor,teacher,png" shows "Tutor  T", while an unknown role shows "Tutor" followed
            // by two spaces.
            String roleLabel="";
            if(replyParts[1].equals("teacher")) roleLabel="T";
            else if(replyParts[1].equals("student")) roleLabel="S";


            holder.replySender.setText(replyParts[0]+"  "+roleLabel);

            // The literal "null" means the quoted message had no file. pdf, png and mp4 each pick
            // an icon, and any other extension hides it.
            if (!replyParts[2].equals("null")){

                holder.replyIcon.setVisibility(View.VISIBLE);
                if (replyParts[2].equals("pdf")) holder.replyIcon.setImageDrawable(context.getDrawable(R.drawable.pdf_icon));
                else if (replyParts[2].equals("png")) holder.replyIcon.setImageDrawable(context.getDrawable(R.drawable.photo_icon));
                else if (replyParts[2].equals("mp4")) holder.replyIcon.setImageDrawable(context.getDrawable(R.drawable.video_icon));
                else holder.replyIcon.setVisibility(View.GONE);
            }
            else holder.replyIcon.setVisibility(View.GONE);

        }



        // The date and the time are joined by " at ". For example, "05 Mar 24|03:07 PM" becomes
        // "05 Mar 24 at 03:07 PM", whatever length MMM yields.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yy|hh:mm a");
        // Firestore Timestamp seconds times 1000 gives epoch milliseconds, and the nanoseconds are
        // dropped. A null timestamp shows the device's current time instead. The formatter uses
        // the default locale and time zone.
        String text = simpleDateFormat.format(model.getTimestamp()!=null?new Date(model.getTimestamp().getSeconds() * 1000L):new Date());
        String datenew = text.replace("|", " at ");
        holder.timeText.setText(datenew);

        // A recycled view may still have the message text hidden
        holder.messageText.setVisibility(View.VISIBLE);



        // Ownership decides the side. Own messages sit right with a 42dp left gap and the outgoing
        // balloon, and their sender name and role are hidden.
        if(model.getPostedById().equals(prefs.getString("userId",""))) {

            holder.rootLayout.setGravity(Gravity.RIGHT);

            // These margin and padding values are repeated in applyBubbleLayout() for the "m"
            // case. The two places must change together, or a row will shift after a long press.
            bubbleParams.leftMargin = toPx(42);
            bubbleParams.rightMargin = toPx(2);
            holder.bubble.setBackgroundResource(R.drawable.balloon_outgoing_normal);
            holder.bubble.setPadding(toPx(2), toPx(4), toPx(16), toPx(5));

            holder.senderName.setVisibility(View.GONE);
            holder.senderRole.setVisibility(View.GONE);





            // A message counts as text-only only when all three file fields are empty. Own
            // text-only rows use a 4dp reply-table margin, against 22dp for others' rows.
            if (model.getPdfFile().equals("") && model.getImageFile().equals("") && model.getVideoFile().equals("")) {
                holder.attachmentIcon.setVisibility(View.GONE);
                holder.messageText.setText(Html.fromHtml(model.getMessage(), Html.FROM_HTML_MODE_COMPACT));
                replyTableParams.topMargin = toPx(4);


            } else {

                holder.attachmentIcon.setVisibility(View.VISIBLE);

                // The local copy is named groupId_documentId.extension inside the app data
                // directory, matching the name downloadAndOpen() writes, so an existing file marks
                // a finished download. For example, group "g1", document "abc" and extension "pdf"
                // give <appData>g1_abc.pdf.
                String documentId = getSnapshots().getSnapshot(position).getId();
                String filePath = getAppDataPath()
                        + ((TeacherGroupMessages)context).getGroupId()
                        + "_"
                        + documentId
                        + "."
                        + model.getFileExtention();

                File file = new File(filePath);

                // These are three independent ifs sharing one file path, so if several file fields
                // are set, the last match wins: video over image over PDF.
                if (!model.getPdfFile().equals("")) {
                    if (file.exists())
                        holder.attachmentIcon.setImageDrawable(context.getDrawable(R.drawable.pdf_icon_g));
                    else holder.attachmentIcon.setImageDrawable(context.getDrawable(R.drawable.pdf_icon));
                }

                if (!model.getImageFile().equals("")) {
                    if (file.exists())
                        holder.attachmentIcon.setImageDrawable(context.getDrawable(R.drawable.photo_icon_g));
                    else holder.attachmentIcon.setImageDrawable(context.getDrawable(R.drawable.photo_icon));
                }
                if (!model.getVideoFile().equals("")) {
                    if (file.exists())
                        holder.attachmentIcon.setImageDrawable(context.getDrawable(R.drawable.video_icon_g));
                    else holder.attachmentIcon.setImageDrawable(context.getDrawable(R.drawable.video_icon));
                }

                // With an attachment, the reply table's margin drops to 2dp and the reply row gets
                // a 4dp margin. Text-only rows leave the row margin as it was.
                replyTableParams.topMargin = toPx(2);
                replyParams.topMargin = toPx(4);

                // An attachment with no caption hides the text view. The VISIBLE reset above
                // undoes this for the next message bound to this holder.
                if (model.getMessage().equals("")) holder.messageText.setVisibility(View.GONE);
                else holder.messageText.setText(Html.fromHtml(model.getMessage(), Html.FROM_HTML_MODE_COMPACT));

            }

        }
        else
        {
            // Others' messages sit left with a 42dp right gap, the incoming balloon and a visible
            // sender name and role. These values mirror the "o" case in applyBubbleLayout().
            holder.rootLayout.setGravity(Gravity.LEFT);

            bubbleParams.rightMargin = toPx(42);
            bubbleParams.leftMargin = toPx(2);
            holder.bubble.setBackgroundResource(R.drawable.balloon_incoming_normal);
            holder.bubble.setPadding(toPx(10), toPx(4), toPx(7), toPx(5));

            holder.senderName.setVisibility(View.VISIBLE);
            holder.senderRole.setVisibility(View.VISIBLE);

            // Names longer than 13 characters keep their first 12 and get a "~" prefix, while a
            // 13-character name stays whole. For example, "Mathematics Dept" (16 characters)
            // becomes "~Mathematics " with its trailing space.
            if(model.getPostedByName().length()>13)
                holder.senderName.setText("~"+model.getPostedByName().substring(0,12));
            else
                holder.senderName.setText("~"+model.getPostedByName());


            // postedByType is compared case-insensitively. Any type other than teacher or student
            // is labelled "Staff".
            if(model.getPostedByType().toLowerCase().equals("teacher"))
            {
                // A teacher whose id equals session.groupCreatedById is labelled "A" instead of "T".
                if(model.getPostedById().equals(session.groupCreatedById))  holder.senderRole.setText("A");
                else holder.senderRole.setText("T");//Teacher
            }
            else if(model.getPostedByType().toLowerCase().equals("student")) holder.senderRole.setText("S");//Student
            else holder.senderRole.setText("Staff");


            if (model.getPdfFile().equals("") && model.getImageFile().equals("") && model.getVideoFile().equals("")) {
                holder.attachmentIcon.setVisibility(View.GONE);
                holder.messageText.setText(Html.fromHtml(model.getMessage(), Html.FROM_HTML_MODE_COMPACT));
                // Others' text-only rows use a 22dp reply-table margin, against 4dp for own rows.
                // Their attachment rows use 20dp, against 2dp.
                replyTableParams.topMargin = toPx(22);

            } else {

                holder.attachmentIcon.setVisibility(View.VISIBLE);

                // Same local-path rule and icon precedence as the own-message branch.
                String documentId = getSnapshots().getSnapshot(position).getId();
                String filePath = getAppDataPath()
                        + ((TeacherGroupMessages)context).getGroupId()
                        + "_"
                        + documentId
                        + "."
                        + model.getFileExtention();

                File file = new File(filePath);

                if (!model.getPdfFile().equals("")) {
                    if (file.exists())
                        holder.attachmentIcon.setImageDrawable(context.getDrawable(R.drawable.pdf_icon_g));
                    else holder.attachmentIcon.setImageDrawable(context.getDrawable(R.drawable.pdf_icon));
                }

                if (!model.getImageFile().equals("")) {
                    if (file.exists())
                        holder.attachmentIcon.setImageDrawable(context.getDrawable(R.drawable.photo_icon_g));
                    else holder.attachmentIcon.setImageDrawable(context.getDrawable(R.drawable.photo_icon));
                }
                if (!model.getVideoFile().equals("")) {
                    if (file.exists())
                        holder.attachmentIcon.setImageDrawable(context.getDrawable(R.drawable.video_icon_g));
                    else holder.attachmentIcon.setImageDrawable(context.getDrawable(R.drawable.video_icon));
                }

                replyTableParams.topMargin = toPx(20);
                replyParams.topMargin = toPx(4);

                if (model.getMessage().equals("")) holder.messageText.setVisibility(View.GONE);
                else holder.messageText.setText(Html.fromHtml(model.getMessage(), Html.FROM_HTML_MODE_COMPACT));

            }

        }

    }


    /**
     * Stores the parent's context in the shared field before inflating chat_layout2. Every later
     * use of context sees the most recently stored value.
     */
    @NonNull
    @Override
    public final MessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.chat_layout2, viewGroup, false);
        return new MessageViewHolder(view);
    }

    /**
     * Inner, non-static class, so its listeners can reach the adapter's getItem(), getSnapshots()
     * and fields. The listeners are attached once per holder and look up the row's current
     * position only when they fire.
     */
    public final class MessageViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout rootLayout;
        public FrameLayout bubble;
        public TextView senderName;
        public TextView senderRole;
        public TableLayout replyTable;
        public TableRow replyRow;
        public ImageView attachmentIcon;
        public TextView messageText;
        public TextView timeText;
        public LinearLayout replyMenu;
        public TextView replySender;
        public TextView replyText;
        public ImageView replyIcon;


        public MessageViewHolder(@NonNull final View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.parent);
            bubble = itemView.findViewById(R.id.coordinator);
            senderName = itemView.findViewById(R.id.message_by);
            senderRole = itemView.findViewById(R.id.who);
            replyTable = itemView.findViewById(R.id.row);
            replyRow = itemView.findViewById(R.id.row2);
            attachmentIcon = itemView.findViewById(R.id.file);
            messageText = itemView.findViewById(R.id.message);
            timeText = itemView.findViewById(R.id.time);

            replyMenu =  itemView.findViewById(R.id.menu_reply);
            replySender = itemView.findViewById(R.id.who_old);
            replyIcon = itemView.findViewById(R.id.file_reply);
            replyText = itemView.findViewById(R.id.text_old);



            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The position is read when the press happens, not when the row was bound, so
                    // it follows inserts and removals. It is kept final for the dialog callbacks,
                    // which run later.
                    final int position = getBindingAdapterPosition();

                    final Message message = getItem(position);

                    // The "_d" balloon variant marks the pressed bubble while the dialog is open.
                    // applyBubbleLayout() reapplies the margins and padding for the message's
                    // side.
                    if (!message.getPostedById().equals(prefs.getString("userId",""))) {
                        bubble.setBackgroundResource(R.drawable.balloon_incoming_normal_d);
                        applyBubbleLayout(position, "o", bubble, replyTable, replyRow);
                    } else {
                        bubble.setBackgroundResource(R.drawable.balloon_outgoing_normal_d);
                        applyBubbleLayout(position, "m", bubble, replyTable, replyRow);
                    }

                    // Not cancellable, so the dialog only closes through one of its three buttons.
                    // No and Reply restore the normal balloon, and Yes deletes the message.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setMessage("Delete message?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Deletes the Firestore document at the position captured when
                                    // the press happened. The adapter's live query then drops the
                                    // row, so the tint is never undone here.
                                    getSnapshots().getSnapshot(position).getReference().delete();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (!message.getPostedById().equals(prefs.getString("userId",""))) {
                                        bubble.setBackgroundResource(R.drawable.balloon_incoming_normal);
                                        applyBubbleLayout(position,"o",bubble,replyTable,replyRow);
                                    } else {
                                        bubble.setBackgroundResource(R.drawable.balloon_outgoing_normal);
                                        applyBubbleLayout(position,"m",bubble,replyTable,replyRow);
                                    }

                                }
                            }).setNeutralButton("Reply", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (!message.getPostedById().equals(prefs.getString("userId",""))) {
                                        bubble.setBackgroundResource(R.drawable.balloon_incoming_normal);
                                        applyBubbleLayout(position,"o",bubble,replyTable,replyRow);
                                    }
                                    else {
                                        bubble.setBackgroundResource(R.drawable.balloon_outgoing_normal);
                                        applyBubbleLayout(position,"m",bubble,replyTable,replyRow);
                                    }
                                    ((TeacherGroupMessages)context).showReply(message.getMessage(), message.getFileExtention(), message.getPostedByName(), message.getPostedById(), message.getPostedByType(), message.getStudentVisibility());
                                }
                            });

                    builder.show();

                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });



            attachmentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The document id and extension come from the current item at tap time. The id
                    // is the Firestore document id, not a model field.
                    final int position = getBindingAdapterPosition();
                    final String documentId = getSnapshots().getSnapshot(position).getId();
                    final String extension = getItem(position).getFileExtention();

                    AlertDialog.Builder builder;

                    if (accessChecker.isConnected(context)) {
                        final String filePath = getAppDataPath()
                                + ((TeacherGroupMessages) context).getGroupId()
                                + "_"
                                + documentId
                                + "."
                                + extension;

                        // Opens the local copy only when it exists and its canonical path lies
                        // inside the app data directory. The viewer depends on the extension: png
                        // opens the image viewer, pdf the PDF viewer, and anything else the video
                        // viewer.
                        if (AppUtils.fileExists(filePath) && isInsideAppData(filePath)) {
                            Intent i;
                            if (extension.equals("png"))
                                i = new Intent(context, FullScreenImage.class);
                            else if (extension.equals("pdf"))
                                i = new Intent(context, FullScreenPDF.class);
                            else
                                i = new Intent(context, FullScreenVideo.class);

                            // "imageUri" carries the file path for all three viewers, and
                            // "position" is always sent as "2".
                            i.putExtra("imageUri", filePath);
                            i.putExtra("position", "2");
                            context.startActivity(i);
                            return;
                        } else {
                            // Any extension containing "mp" is treated as video and gets a Play,
                            // Download or Cancel choice. Everything else downloads at once behind
                            // a non-cancellable progress dialog.
                            if (!extension.contains("mp")) {
                                AlertDialog.Builder progressBuilder = new AlertDialog.Builder(context, R.style.WrapContentDialog);
                                final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Inflated with a null root because the dialog supplies the
                                // container.
                                final View customView = inflater.inflate(R.layout.loading_layout, null);

                                progressBuilder.setView(customView);
                                progressBuilder.setCancelable(false);

                                // Stored in the shared field so the progress listener in
                                // downloadAndOpen() can update this dialog's label.
                                downloadText = customView.findViewById(R.id.tvm);
                                downloadText.setVisibility(View.VISIBLE);

                                progressDialog = progressBuilder.create();
                                progressDialog.show();

                                // The Storage object name is documentId.extension.
                                // downloadAndOpen() adds the "groupId_" prefix only for the local
                                // file.
                                final String fileName = documentId + "." + extension;
                                downloadAndOpen(fileName, extension);
                                return;
                            } else {
                                // The Play and Download handlers receive this adapter together
                                // with the document id and extension.
                                builder = new AlertDialog.Builder(context)
                                        .setMessage("Do you want to download the video or just play it?")
                                        .setCancelable(true)
                                        .setPositiveButton("Play", new VideoDownloadListener(TeacherGroupMessagesAdapter.this, documentId, extension))
                                        .setNegativeButton("Download", new GroupActionConfirmListener(TeacherGroupMessagesAdapter.this, documentId, extension))
                                        .setNeutralButton("Cancel", new CloseDialogListener());
                            }
                        }
                    } else {
                        builder = new AlertDialog.Builder(context)
                                    .setMessage("Please check your internet connectivity.")
                                    .setCancelable(true)
                                    .setPositiveButton("Ok", new DismissOnClickListener());
                        }


                    // By this point builder is set: either the video choice or the offline notice.
                    // The local-open and download paths have already returned.
                    builder.show();
                }
            });
        }
    }

    /**
     * Downloads Groups/<groupId>/<fileName> to <appData><groupId>_<fileName>. On success it copies
     * the file into the public Documents subfolder and opens a viewer on the app copy. Callers
     * must create progressDialog and downloadText first, because the listeners use both.
     */
    public final void downloadAndOpen(final String fileName, final String extension)
    {

        final StorageReference fileReference = FirebaseStorage.getInstance().getReference().child("Groups").child(((TeacherGroupMessages)context).getGroupId()).child(fileName);
        final String localPath = getAppDataPath() + ((TeacherGroupMessages)context).getGroupId() + "_" + fileName;

        // Checked before anything is written. A group id or file name that resolves outside the
        // app data directory, for example through "..", only dismisses the dialog and returns.
        if (!isInsideAppData(localPath)) {
            if (progressDialog != null)
                progressDialog.dismiss();
            return;
        }


        // The download writes straight into the app-data path. Listeners added after getFile()
        // still fire, because Play Services Tasks deliver results to listeners added late.
        final FileDownloadTask fileDownloadTask = fileReference.getFile(new File(localPath));

        fileDownloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot)
            {

                // Local temp file has been created

                // Android 10 (API 29) and later publish through MediaStore; older versions
                // write the public folder directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // On Android 10 and later the copy is published through MediaStore. Extensions
                    // that contain none of pdf, png or mp4 are downloaded but not published.
                    try {

                        FileInputStream inputStream = new FileInputStream(localPath);

                        if (extension.contains("pdf")) {

                            saveToMediaStore(context,inputStream, "application/pdf", fileName);

                        }
                        else if (extension.contains("png"))
                        {
                            // These four name checks are independent and all read the same stream.
                            if(fileName.contains(".png"))
                                saveToMediaStore(context,inputStream, "image/png", fileName);
                            if(fileName.contains(".jpeg"))
                                saveToMediaStore(context,inputStream, "image/jpeg", fileName);
                            if(fileName.contains(".jpg"))
                                saveToMediaStore(context,inputStream,"image/jpg", fileName);
                            if(fileName.contains(".bmp"))
                                saveToMediaStore(context,inputStream,"image/bmp", fileName);

                        }
                        else if (extension.contains("mp4"))
                        {
                            saveToMediaStore(context,inputStream, "video/mp4", fileName);

                        }
                    }
                    catch (IOException e) {
                        // A failure while publishing is only logged. The viewer below still opens
                        // the app copy.
                        e.printStackTrace();
                    }
                }
                else {
                    // Before Android 10 the public Documents folder and its subfolder are created
                    // if missing, then the app copy is written into them.
                    File documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                    if(!documentsDir.exists())
                        documentsDir.mkdirs();

                    File dir = new File(documentsDir.toString() + "/HelloTeacher");
                    if (!dir.exists())
                        dir.mkdirs();
                    File file = new File(localPath);

                    String destinationPath= documentsDir.getPath() + "/HelloTeacher/" + fileName;
                    try {
                        FileInputStream inputStream = new FileInputStream(file);

                        // append=false replaces any earlier file of the same name in the
                        // subfolder.
                        FileOutputStream outputStream = new FileOutputStream(destinationPath, false);
                        StreamUtils.copy(inputStream, outputStream);
                        inputStream.close();
                        outputStream.close();
                    } catch (FileNotFoundException e) {
                        // Copy errors are only logged, and the viewer still opens.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The viewer always gets the app-private copy, the same path as localPath, never
                // the published one.
                String viewerPath = getAppDataPath() + ((TeacherGroupMessages)context).getGroupId() + "_" + fileName;
                progressDialog.dismiss();

                Intent i;
                if (extension.equals("png"))
                    i = new Intent(context, FullScreenImage.class);
                else if (extension.equals("pdf"))
                    i = new Intent(context, FullScreenPDF.class);
                else
                    i = new Intent(context, FullScreenVideo.class);

                i.putExtra("imageUri", viewerPath);
                i.putExtra("position", "2");
                context.startActivity(i);

            }
        });

        fileDownloadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The error message includes the exception text and the local path.
                progressDialog.dismiss();
                new AlertDialog.Builder(context)
                        .setMessage("Unable to download file. Please try again." + e.toString() + "  " + localPath)
                        .setCancelable(true)
                        .setPositiveButton("Ok",new DismissClickListener()).show();
            }
        });

        fileDownloadTask.addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot)
            {
                // Percent of bytes received so far. For example, 512 of 2048 bytes gives 25.0,
                // shown as "25% downloaded"; the int cast drops the fraction.
                final double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                downloadText.setText((int)progress + "% downloaded");
            }
        });
    }

    /**
     * Converts dp to pixels with the screen density, truncating. For example, 42dp at density 2.75
     * gives 115.5, which becomes 115.
     */
    public final int toPx(final int dp)
    {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Removes every "files" substring from the files-directory path. For example, ".../app/files"
     * becomes ".../app/", the parent directory with a trailing separator, which the callers append
     * names to directly.
     */
    public final String getAppDataPath()
    {
        return  context.getFilesDir().getAbsolutePath().replace("files", "");
    }

    /**
     * Resolves both paths canonically, following ".." and links, and requires the target to start
     * with the base plus a separator. So the base itself is rejected, and "/data/app2/x" does not
     * pass for the base "/data/app". Any resolution error returns false.
     */
    private boolean isInsideAppData(String path)
    {
        try {
            String base = new File(getAppDataPath()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Restores a row's margins and padding after the long-press tint. "m" selects the own-message
     * side and any other value selects the others' side.
     */
    public final void applyBubbleLayout(final int position, String who,
                                   FrameLayout bubble, TableLayout replyTable, TableRow replyRow)
    {
        final ViewGroup.MarginLayoutParams bubbleParams = (ViewGroup.MarginLayoutParams) bubble.getLayoutParams();
        final ViewGroup.MarginLayoutParams replyTableParams = (ViewGroup.MarginLayoutParams)replyTable.getLayoutParams();
        final ViewGroup.MarginLayoutParams replyParams = (ViewGroup.MarginLayoutParams)replyRow.getLayoutParams();

        if (who.equals("m"))
        {
            bubbleParams.leftMargin = toPx(42);
            bubbleParams.rightMargin = toPx(2);
            bubble.setPadding(toPx(2), toPx(4), toPx(16), toPx(5));
        }
        else
        {
            bubbleParams.rightMargin = toPx(42);
            bubbleParams.leftMargin =  toPx(2);
            bubble.setPadding(toPx(10), toPx(4), toPx(7), toPx(5));
        }

        // The reply-table margins come from the message's own sender and extension, not the who
        // argument. Here an empty fileExtention marks a text-only message, whereas
        // onBindViewHolder() checks the three file fields.
        final Message message = getItem(position);

        if (message.getPostedById().equals(prefs.getString("userId","")))
        {
            if (message.getFileExtention().equals(""))
                replyTableParams.topMargin = toPx(4);
            else
            {
                replyTableParams.topMargin = toPx(2);
                replyParams.topMargin = toPx(4);
            }
        }
        else
        {
            if (message.getFileExtention().equals(""))
                replyTableParams.topMargin = toPx(22);
            else
            {
                replyTableParams.topMargin = toPx(20);
                replyParams.topMargin = toPx(4);
            }

        }
    }

    /**
     * Creates an entry in the external Files collection under Documents/<subfolder> with the given
     * name and MIME type, and copies sourceStream into it. It then sets IS_PENDING to 0. On an
     * IOException the entry is deleted and the exception rethrown. sourceStream is closed here
     * only after a complete copy.
     */
    public final void saveToMediaStore(Context context,InputStream sourceStream, String mimeType, String filename) throws IOException {

        String filePath = Environment.DIRECTORY_DOCUMENTS;
        // Always true because the string is a non-empty constant, so the relative path always ends
        // in the subfolder.
        if (!TextUtils.isEmpty("HelloTeacher")) {
            filePath = filePath + File.separator + "HelloTeacher";
        }

        OutputStream outputStream = null;
        Uri imageUri = null;

        try {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, filePath);

            // Get the resolver
            ContentResolver resolver = context.getContentResolver();

            try {

                imageUri = resolver.insert(MediaStore.Files.getContentUri("external"), values);

                // Opened before the copy: opening for writing empties the entry.
                outputStream = resolver.openOutputStream(imageUri);

                if (outputStream == null) {
                    throw new IOException("Failed to get output stream.");
                }

                ParcelFileDescriptor parcelFileDescriptor;

                try {

                    // The bytes are written through this second descriptor opened in "w" mode; the
                    // earlier outputStream is only closed in the finally block.
                    parcelFileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "w");
                    FileOutputStream fileOutputStream = new FileOutputStream(
                            parcelFileDescriptor.getFileDescriptor());

                    byte[] buf = new byte[4096];
                    int len;

                    // Copies in 4 KB chunks until read() signals the end of the stream.
                    while((len = sourceStream.read(buf)) > 0)
                    {
                        fileOutputStream.write(buf, 0, len);
                    }

                    fileOutputStream.close();
                    sourceStream.close();

                    parcelFileDescriptor.close();

                } catch (Exception error) {
                    // Failed to write the output
                    error.printStackTrace();
                    // Any failure during the copy, including unchecked ones, is wrapped as an
                    // IOException so the outer catch deletes the partial entry.
                    throw new IOException(error);

                }


                // values is cleared so the update changes only IS_PENDING. Setting it to 0 marks
                // the item as complete.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);

                context.getContentResolver().update(imageUri, values, null, null);

            } catch (IOException e) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(imageUri, null, null);
                // Rethrown after the cleanup, so the caller in downloadAndOpen() logs it.
                throw e;
            }
        } finally {
            // Runs on success and on failure, so the first stream is always released if it was
            // opened.
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

}
