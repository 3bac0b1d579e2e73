/*
 * Renders a Firestore-backed list of group chat messages as bubbles and handles the reply and
 * attachment actions on them. onBindViewHolder picks one of three layouts for each message: the
 * current user's own post is right-aligned, a teacher's post that passes the reply-tag test is
 * left-aligned with a sender name and role, and every other message is collapsed to zero size. The
 * same method parses extra1 and extra2 into a quoted-reply panel. Each view holder wires a long
 * press that asks whether to reply and passes the message to the hosting StudentGroupMessages
 * activity. It also wires an attachment tap that opens a local copy or fetches the file from
 * Firebase Storage behind a progress dialog. The listener objects receive the adapter itself, and
 * context, preferences, progressDialog and progressText are public fields filled in as the adapter
 * runs.
 */
package com.renlatia.fgsonlinec.student;

import util.AppUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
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

import androidx.recyclerview.widget.RecyclerView;

import app.auth.AccessChecker;
import app.auth.AppState;

import com.renlatia.fgsonlinec.FullScreenImage;
import com.renlatia.fgsonlinec.FullScreenPDF;
import com.renlatia.fgsonlinec.FullScreenVideo;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Message;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.group.listeners.DownloadProgressListener;
import app.group.listeners.FileDownloadErrorListener;
import app.group.listeners.FileOpenListener;
import app.group.listeners.DismissAlertListener;
import app.group.listeners.StorageDownloadListener;
import app.group.listeners.UrlReadyListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter for showing message list
 */
public class StudentGroupMessagesAdapter extends FirestoreRecyclerAdapter<Message, RecyclerView.ViewHolder> {

    /**
     * Set in onCreateViewHolder from the parent, so it is null until the first holder is
     * created. Later code casts it to StudentGroupMessages, so the adapter works only under that
     * activity.
     */
    public Context context;
    /**
     * Consulted in the attachment tap handler before any local lookup or download is tried.
     */
    public AccessChecker accessChecker = new AccessChecker();
    /**
     * Only groupCreatedById is read from this, to mark the group creator's posts with role "A".
     */
    public AppState appState = AppState.INSTANCE;
    /**
     * Rebuilt and shown on each attachment download, replacing any earlier dialog, so whichever
     * listener holds the adapter reaches the most recent one.
     */
    public AlertDialog progressDialog;
    /**
     * The R.id.tvm text inside the loading dialog, made visible before the download starts; the
     * progress listener gets the adapter and can reach it through this field.
     */
    public TextView progressText;

    /**
     * Reassigned on every bind and read only for the "userId" key; the long-press handler and
     * applyReplyLayout read it too, so they rely on at least one bind having happened first.
     */
    public SharedPreferences preferences;

    /**
     * FirestoreRecyclerAdapter keeps the query results from these options and supplies getItem and
     * getSnapshots, which are used for document ids and message data by position.
     */
    public StudentGroupMessagesAdapter(FirestoreRecyclerOptions<Message> options) {
        super(options);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is the only place context is set, and dpToPx, getStoragePath and the click handlers
        // all use it. Every holder inflates chat_layout2 whatever the viewType.
        this.context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.chat_layout2, parent, false);
        return (new MessageViewHolder(view));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Message message) {
        // The cast holds because onCreateViewHolder creates nothing but MessageViewHolder.
        MessageViewHolder h = (MessageViewHolder) holder;
        // Get Shared Preferences objects.
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Layout params of the bubble and the two reply rows.
        ViewGroup.MarginLayoutParams bubbleParams = (ViewGroup.MarginLayoutParams) h.bubbleLayout.getLayoutParams();
        // These two parameter objects are edited in place further down rather than replaced, and a
        // recycled holder keeps any margin that a branch does not overwrite.
        ViewGroup.MarginLayoutParams replyLayoutParams = (ViewGroup.MarginLayoutParams) h.replyLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams replyRowParams = (ViewGroup.MarginLayoutParams) h.replyRow.getLayoutParams();
        //Logic for showing replies
        if (message.getExtra1().contains(preferences.getString("userId", "")) || (message.getExtra1().contains("student") && message.getPostedByType().toLowerCase().equals("teacher"))) {

            // The reply panel appears when extra1 contains the current user's id, or contains
            // "student" on a teacher's post. The margins passed below are raw pixels, not dp. A
            // negative bottom margin of -24 pulls the following view up under the panel.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Margin choice: the user's own post quoting them gets a top margin of 8. A teacher's
            // post whose extra1 names the user or "teacher" gets a top margin of 48 and a bottom
            // margin of -24. Anything else falls back to 8 and 4.
            if (message.getExtra1().contains(preferences.getString("userId", "")) && message.getPostedById().equals(preferences.getString("userId", "")))
                params.setMargins(10, 8, 10, 4);
            else if (message.getExtra1().contains(preferences.getString("userId", "")) && message.getPostedByType().toLowerCase().equals("teacher"))
                params.setMargins(10, 48, 10, -24);
            else if (message.getExtra1().contains("teacher") && message.getPostedByType().toLowerCase().equals("teacher"))
                params.setMargins(10, 48, 10, -24);
            else
                params.setMargins(10, 8, 10, 4);
            h.replyMenu.setLayoutParams(params);
            h.replyMenu.setVisibility(View.VISIBLE);
            String extra = message.getExtra1();
            // Precondition: extra1 holds at least three comma-separated fields (name, type,
            // extension), or the array[1] and array[2] reads throw. For example, "X,teacher,pdf"
            // gives replyWho "X  T" and the pdf icon.
            String array[] = extra.split(",");
            h.replyText.setText(Html.fromHtml(message.getExtra2(), Html.FROM_HTML_MODE_COMPACT));
            String who = "";
            // Any type other than teacher or student leaves the suffix empty, so only the name and
            // two spaces appear.
            if (array[1].equals("teacher"))
                who = "T";
            else if (array[1].equals("student"))
                who = "S";
            h.replyWho.setText(array[0] + "  " + who);

            // The literal text "null" in the third field means the quoted message had no file; an
            // extension other than pdf, png or mp4 also hides the icon.
            if (!array[2].equals("null")) {
                h.replyFileIcon.setVisibility(View.VISIBLE);
                if (array[2].equals("pdf"))
                    h.replyFileIcon.setImageDrawable(this.context.getDrawable(R.drawable.pdf_icon));
                else if (array[2].equals("png"))
                    h.replyFileIcon.setImageDrawable(this.context.getDrawable(R.drawable.photo_icon));
                else if (array[2].equals("mp4"))
                    h.replyFileIcon.setImageDrawable(this.context.getDrawable(R.drawable.video_icon));
                else
                    h.replyFileIcon.setVisibility(View.GONE);
            } else
                h.replyFileIcon.setVisibility(View.GONE);
        } else {

            // Reached when extra1 has neither the user id nor the student-on-teacher case. A
            // quoted teacher message on the user's own post gets the panel with a top margin of
            // 12.
            if (message.getExtra1().contains("teacher") && message.getPostedById().equals(preferences.getString("userId", ""))) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 12, 10, 4);
                h.replyMenu.setLayoutParams(params);
                h.replyMenu.setVisibility(View.VISIBLE);
                String extra = message.getExtra1();
                String array[] = extra.split(",");
                h.replyText.setText(Html.fromHtml(message.getExtra2(), Html.FROM_HTML_MODE_COMPACT));
                String who = "";
                if (array[1].equals("teacher"))
                    who = "T";
                else if (array[1].equals("student"))
                    who = "S";
                h.replyWho.setText(array[0] + "  " + who);

                if (!array[2].equals("null")) {
                    h.replyFileIcon.setVisibility(View.VISIBLE);
                    if (array[2].equals("pdf"))
                        h.replyFileIcon.setImageDrawable(this.context.getDrawable(R.drawable.pdf_icon));
                    else if (array[2].equals("png"))
                        h.replyFileIcon.setImageDrawable(this.context.getDrawable(R.drawable.photo_icon));
                    else if (array[2].equals("mp4"))
                        h.replyFileIcon.setImageDrawable(this.context.getDrawable(R.drawable.video_icon));
                    else
                        h.replyFileIcon.setVisibility(View.GONE);
                } else
                    h.replyFileIcon.setVisibility(View.GONE);

            } else if (message.getExtra1().contains("teacher") && message.getPostedByType().equals("teacher")) {
                // Unlike the other checks, this one compares postedByType without lowercasing, so
                // only the exact value "teacher" takes this branch.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 48, 10, -24);
                h.replyMenu.setLayoutParams(params);
                h.replyMenu.setVisibility(View.VISIBLE);
                String extra = message.getExtra1();
                String array[] = extra.split(",");
                h.replyText.setText(Html.fromHtml(message.getExtra2(), Html.FROM_HTML_MODE_COMPACT));
                String who = "";
                if (array[1].equals("teacher"))
                    who = "T";
                else if (array[1].equals("student"))
                    who = "S";
                h.replyWho.setText(array[0] + "  " + who);

                if (!array[2].equals("null")) {
                    h.replyFileIcon.setVisibility(View.VISIBLE);
                    if (array[2].equals("pdf"))
                        h.replyFileIcon.setImageDrawable(this.context.getDrawable(R.drawable.pdf_icon));
                    else if (array[2].equals("png"))
                        h.replyFileIcon.setImageDrawable(this.context.getDrawable(R.drawable.photo_icon));
                    else if (array[2].equals("mp4"))
                        h.replyFileIcon.setImageDrawable(this.context.getDrawable(R.drawable.video_icon));
                    else
                        h.replyFileIcon.setVisibility(View.GONE);
                } else
                    h.replyFileIcon.setVisibility(View.GONE);

            } else {
                // Hiding is needed explicitly because a recycled holder may still show the panel
                // from an earlier message.
                h.replyMenu.setVisibility(View.GONE);
            }
        }
        // Format the time-stamp.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yy|hh:mm a");
        String time;
        if (message.getTimestamp() != null) {
            // The timestamp's seconds are used. The long literal keeps the multiply
            // from overflowing int. A missing timestamp shows the current time instead.
            time = simpleDateFormat.format(new Date(message.getTimestamp().getSeconds() * 1000L));
        }
        else time = simpleDateFormat.format(new Date());
        // The "|" between the "dd MMM yy" part and the "hh:mm a" part becomes " at ", whatever
        // length the month name formats to.
        time = time.replace("|", " at ");
        // The text is like "dd MMM yy at hh:mm a", using the 12-hour clock with an AM/PM marker.
        h.timeText.setText(time);
        // A recycled view may still have the message text hidden
        h.messageText.setVisibility(View.VISIBLE);
        // The hidden-message branch shrinks rows to 0x0 and GONE, so every bind first restores
        // full width and wrap height before a visible branch runs.
        h.itemView.setVisibility(View.VISIBLE);
        h.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        // Three outcomes: the poster is the current user (right side), a teacher's post passing
        // the tag test (left side), or hidden. Every part of the second test needs a teacher
        // poster, so other students' posts always end up hidden.
        if (message.getPostedById().equals(preferences.getString("userId", ""))) {
            // Set visibility to true if not visible
            h.itemView.setVisibility(View.VISIBLE);
            h.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            // Right alignment of the message.
            h.parentLayout.setGravity(Gravity.RIGHT);
            // Set margins for chat bubbles.
            bubbleParams.leftMargin = dpToPx(42);
            // Outgoing bubbles get a wide left margin (42 dp) and sit against the right edge (2
            // dp).
            bubbleParams.rightMargin = dpToPx(2);
            // Fix background, padding and sender text.
            h.bubbleLayout.setBackgroundResource(R.drawable.balloon_outgoing_normal);
            // The larger right padding (16 dp) is on the side where the outgoing balloon
            // background is drawn.
            h.bubbleLayout.setPadding(dpToPx(2), dpToPx(4), dpToPx(16), dpToPx(5));
            // The user's own messages carry no name or role label.
            h.senderName.setVisibility(View.GONE);
            h.senderRole.setVisibility(View.GONE);

            // A message counts as text-only when the pdf, image and video fields are all empty
            // strings; these getters must not return null here.
            if (message.getPdfFile().equals("") && message.getImageFile().equals("") && message.getVideoFile().equals("")) {
                // Set attachment icon
                h.attachmentIcon.setVisibility(View.GONE);
                // Fix margins for chat text alone
                h.messageText.setText(Html.fromHtml(message.getMessage(), Html.FROM_HTML_MODE_COMPACT));
                // The reply table sits 4 dp below a text-only own message and 2 dp below one with
                // an attachment. replyRow's margin is set only in the attachment case, so a
                // text-only message keeps whatever margin the holder last had.
                replyLayoutParams.topMargin = dpToPx(4);
            } else {

                h.attachmentIcon.setVisibility(View.VISIBLE);
                // The local file name is the storage path plus groupId, "_", the Firestore
                // document id, "." and the extension, the same path the tap handler checks and
                // downloads to.
                String id = getSnapshots().getSnapshot(i).getId();
                String path = getStoragePath() + ((StudentGroupMessages) this.context).getGroupId() + "_" + id + "." + message.getFileExtention();
                File file = new File(path);
                if (!message.getPdfFile().equals("")) {
                    // The _g variant of each icon marks an attachment that is already on the
                    // device, and the plain icon marks one that still needs a download.
                    if (file.exists())
                        h.attachmentIcon.setImageDrawable(this.context.getDrawable(R.drawable.pdf_icon_g));
                    else
                        h.attachmentIcon.setImageDrawable(this.context.getDrawable(R.drawable.pdf_icon));
                }
                // If more than one attachment field is set, the later checks overwrite the icon,
                // so video wins over image and image wins over pdf.
                if (!message.getImageFile().equals("")) {
                    if (file.exists())
                        h.attachmentIcon.setImageDrawable(this.context.getDrawable(R.drawable.photo_icon_g));
                    else
                        h.attachmentIcon.setImageDrawable(this.context.getDrawable(R.drawable.photo_icon));
                }
                if (!message.getVideoFile().equals("")) {
                    if (file.exists())
                        h.attachmentIcon.setImageDrawable(this.context.getDrawable(R.drawable.video_icon_g));
                    else
                        h.attachmentIcon.setImageDrawable(this.context.getDrawable(R.drawable.video_icon));
                }
                replyLayoutParams.topMargin = dpToPx(2);
                replyRowParams.topMargin = dpToPx(4);
                if (message.getMessage().equals(""))
                    h.messageText.setVisibility(View.GONE);
                else
                    h.messageText.setText(Html.fromHtml(message.getMessage(), Html.FROM_HTML_MODE_COMPACT));
            }
        } else if (message.getExtra1().contains(preferences.getString("userId", ""))&&message.getPostedByType().toLowerCase().equals("teacher") || message.getExtra1().contains("teacher") && (message.getPostedByType().toLowerCase().equals("teacher")) || message.getExtra1().equals("") && (message.getPostedByType().toLowerCase().equals("teacher"))) {
            // Set visibility to true if not visible
            h.itemView.setVisibility(View.VISIBLE);
            // The tag test passes when poster type is teacher and extra1 contains the user id,
            // contains "teacher", or is empty. For example, a teacher post tagged "X,student,null"
            // that does not contain the user id fails all three and is hidden.
            h.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            // Left alignment of the message.
            h.parentLayout.setGravity(Gravity.LEFT);
            // Set margins for chat bubbles.
            bubbleParams.rightMargin = dpToPx(42);
            // Mirrors the outgoing margins: a 42 dp gap on the right and 2 dp on the left.
            bubbleParams.leftMargin = dpToPx(2);
            // Fix background, padding and sender text.
            h.bubbleLayout.setBackgroundResource(R.drawable.balloon_incoming_normal);
            h.bubbleLayout.setPadding(dpToPx(10), dpToPx(4), dpToPx(7), dpToPx(5));
            h.senderName.setVisibility(View.VISIBLE);
            // The sender name below is prefixed with "~". A name longer than 13 characters is cut
            // to its first 12, so a 14-character name shows 12 and a 13-character name shows
            // whole.
            h.senderRole.setVisibility(View.VISIBLE);
            // Name
            if (message.getPostedByName().length() > 13)
                h.senderName.setText(AppUtils.newBuilder("~").append(message.getPostedByName().substring(0, 12)).toString());
            else h.senderName.setText(AppUtils.newBuilder("~").append(message.getPostedByName()).toString());
            // Role
            String role;
            // Every way into this branch needs a teacher poster, so here the role is always "A" or
            // "T"; the student and "Staff" outcomes are not reached from this branch.
            if (message.getPostedByType().toLowerCase().equals("teacher")) {
                // The role is "A" only when the poster id equals appState.groupCreatedById. Any poster
                // type other than teacher or student shows "Staff".
                if (message.getPostedById().equals(appState.groupCreatedById))
                    role = "A";
                else role = "T";
            } else if (message.getPostedByType().toLowerCase().equals("student")) {
                role = "S";
            } else role = "Staff";
            h.senderRole.setText(role);

            if (message.getPdfFile().equals("") && message.getImageFile().equals("") && message.getVideoFile().equals("")) {
                // Set attachment icon
                h.attachmentIcon.setVisibility(View.GONE);
                // Fix margins for chat text alone
                h.messageText.setText(Html.fromHtml(message.getMessage(), Html.FROM_HTML_MODE_COMPACT));
                // Incoming messages use a larger reply-table offset than outgoing ones (22 dp
                // against 4 dp, and 20 dp against 2 dp with an attachment); applyReplyLayout
                // repeats the same values.
                replyLayoutParams.topMargin = dpToPx(22);
            } else {

                h.attachmentIcon.setVisibility(View.VISIBLE);
                String id = getSnapshots().getSnapshot(i).getId();
                // Same local path rule as in the outgoing branch, so the downloaded-icon state
                // agrees with what the tap handler finds.
                String path = getStoragePath() + ((StudentGroupMessages) this.context).getGroupId() + "_" + id + "." + message.getFileExtention();
                File file = new File(path);
                if (!message.getPdfFile().equals("")) {
                    if (file.exists())
                        h.attachmentIcon.setImageDrawable(this.context.getDrawable(R.drawable.pdf_icon_g));
                    else
                        h.attachmentIcon.setImageDrawable(this.context.getDrawable(R.drawable.pdf_icon));
                }
                if (!message.getImageFile().equals("")) {
                    if (file.exists())
                        h.attachmentIcon.setImageDrawable(this.context.getDrawable(R.drawable.photo_icon_g));
                    else
                        h.attachmentIcon.setImageDrawable(this.context.getDrawable(R.drawable.photo_icon));
                }
                if (!message.getVideoFile().equals("")) {
                    if (file.exists())
                        h.attachmentIcon.setImageDrawable(this.context.getDrawable(R.drawable.video_icon_g));
                    else
                        h.attachmentIcon.setImageDrawable(this.context.getDrawable(R.drawable.video_icon));
                }
                replyLayoutParams.topMargin = dpToPx(20);
                replyRowParams.topMargin = dpToPx(4);
                if (message.getMessage().equals(""))
                    h.messageText.setVisibility(View.GONE);
                else
                    h.messageText.setText(Html.fromHtml(message.getMessage(), Html.FROM_HTML_MODE_COMPACT));
            }
        } else {
            // Hide this message and collapse its row.
            h.itemView.setVisibility(View.GONE);
            // GONE alone would still leave the row's old size in place, and the 0x0 parameters
            // make a hidden message take no space in the list.
            h.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }
    }

    /**
     * Truncates rather than rounds: 42 dp at density 2.75 gives 115.5, returned as 115. Needs
     * context, which is first set in onCreateViewHolder.
     */
    public final int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density));
    }

    public final String getStoragePath() {
        // Strips "files" from the app's files directory, so a path like "/data/user/0/<pkg>/files"
        // becomes "/data/user/0/<pkg>/", ending in a slash that lets names be appended directly.
        // replace removes every "files" in the path, not just the last folder.
        return this.context.getFilesDir().getAbsolutePath().replace("files", "");
    }

    /**
     * Reapplies bubble margins and padding for side "m" (right-aligned) or any other value
     * (left-aligned), then sets the reply-table offset. It decides the attachment case from
     * fileExtention being empty rather than from the pdf, image and video fields used in
     * onBindViewHolder.
     */
    public final void applyReplyLayout(int position, String side, FrameLayout bubble, TableLayout replyTable, TableRow replyRow) {
        ViewGroup.MarginLayoutParams bubbleParams = (ViewGroup.MarginLayoutParams) bubble.getLayoutParams();
        ViewGroup.MarginLayoutParams tableParams = (ViewGroup.MarginLayoutParams) replyTable.getLayoutParams();
        ViewGroup.MarginLayoutParams rowParams = (ViewGroup.MarginLayoutParams) replyRow.getLayoutParams();

        if (side.equals("m")) {
            bubbleParams.leftMargin = dpToPx(42);
            bubbleParams.rightMargin = dpToPx(2);
            bubble.setPadding(dpToPx(2), dpToPx(4), dpToPx(16), dpToPx(5));
        } else {
            bubbleParams.rightMargin = dpToPx(42);
            bubbleParams.leftMargin = dpToPx(2);
            bubble.setPadding(dpToPx(10), dpToPx(4), dpToPx(7), dpToPx(5));
        }
        // The message is read again by position, so a list change between the press and the dialog
        // answer is reflected here.
        Message message = getItem(position);
        if (message.getPostedById().equals(preferences.getString("userId", ""))) {
            // Without an attachment the method returns before touching the row margin, matching
            // the bind path, which also leaves replyRow's margin alone in that case.
            if (message.getFileExtention().equals("")) {
                tableParams.topMargin = dpToPx(4);
                return;
            }
            tableParams.topMargin = dpToPx(2);
        } else {
            if (message.getFileExtention().equals("")) {
                tableParams.topMargin = dpToPx(22);
                return;
            }
            tableParams.topMargin = dpToPx(20);
        }
        // Only attachment messages reach this point; both sides use the same 4 dp row offset.
        rowParams.topMargin = dpToPx(4);
    }

    // ViewHolder for showing each message.
    public final class MessageViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout parentLayout;
        public FrameLayout bubbleLayout;
        public TextView senderName;
        public TextView senderRole;
        public TextView timeText;
        public TextView messageText;
        public ImageView attachmentIcon;
        public TableLayout replyLayout;
        public TableRow replyRow;
        public LinearLayout replyMenu;
        public TextView replyWho;
        public TextView replyText;
        public ImageView replyFileIcon;

        public MessageViewHolder(View v) {
            super(v);

            // Views are looked up once per holder and reused across binds. replyLayout and
            // replyRow are the reply table and row whose margins the bind and applyReplyLayout
            // adjust.
            parentLayout = v.findViewById(R.id.parent);
            bubbleLayout = v.findViewById(R.id.coordinator);
            senderName = v.findViewById(R.id.message_by);
            senderRole = v.findViewById(R.id.who);
            replyLayout = v.findViewById(R.id.row);
            replyRow = v.findViewById(R.id.row2);
            attachmentIcon = v.findViewById(R.id.file);
            messageText = v.findViewById(R.id.message);
            timeText = v.findViewById(R.id.time);
            ImageView statusIcon = v.findViewById(R.id.status_icon);
            replyMenu = v.findViewById(R.id.menu_reply);
            replyWho = v.findViewById(R.id.who_old);
            replyFileIcon = v.findViewById(R.id.file_reply);
            replyText = v.findViewById(R.id.text_old);

            // A long press swaps in the _d background and opens a reply dialog. Both buttons
            // restore the normal background, and only "Yes" calls showReplyTo. Returning false
            // reports the long click as not consumed.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position and message are captured once and reused by both dialog
                    // buttons, so the answer always applies to the message that was pressed.
                    int position = getBindingAdapterPosition();
                    final Message message = getItem(position);
                    if (!message.getPostedById().equals(preferences.getString("userId", ""))) {
                        // Other people's messages use side "o", which applyReplyLayout treats as
                        // left-aligned.
                        bubbleLayout.setBackgroundResource(R.drawable.balloon_incoming_normal_d);
                        applyReplyLayout(position, "o", bubbleLayout, replyLayout, replyRow);
                    } else {
                        bubbleLayout.setBackgroundResource(R.drawable.balloon_outgoing_normal_d);
                        applyReplyLayout(position, "m", bubbleLayout, replyLayout, replyRow);
                    }

                    // Making the dialog non-cancelable forces a button press, which is the only
                    // path that puts back the normal balloon background.
                    new AlertDialog.Builder(context)
                            .setMessage("Reply message?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Sender and side are checked again after the dialog closes.
                                    // Then the message text, extension, poster name, id, type and
                                    // student visibility go to the activity's reply bar.
                                    dialog.dismiss();
                                    if (!message.getPostedById().equals(preferences.getString("userId", ""))) {
                                        bubbleLayout.setBackgroundResource(R.drawable.balloon_incoming_normal);
                                        applyReplyLayout(position, "o", bubbleLayout, replyLayout, replyRow);
                                    } else {
                                        bubbleLayout.setBackgroundResource(R.drawable.balloon_outgoing_normal);
                                        applyReplyLayout(position, "m", bubbleLayout, replyLayout, replyRow);
                                    }
                                    ((StudentGroupMessages) context).showReplyTo(message.getMessage(), message.getFileExtention(), message.getPostedByName(), message.getPostedById(), message.getPostedByType(), message.getStudentVisibility());
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (!message.getPostedById().equals(preferences.getString("userId", ""))) {
                                bubbleLayout.setBackgroundResource(R.drawable.balloon_incoming_normal);
                                applyReplyLayout(position, "o", bubbleLayout, replyLayout, replyRow);
                            } else {
                                bubbleLayout.setBackgroundResource(R.drawable.balloon_outgoing_normal);
                                applyReplyLayout(position, "m", bubbleLayout, replyLayout, replyRow);
                            }
                        }
                    })
                            .show();
                    // The long click is reported as not consumed.
                    return false;
                }
            });
            // Open the attachment, downloading it first if not yet downloaded.
            attachmentIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Get the position
                    int position = getBindingAdapterPosition();
                    // Get the document id and file extension(pdf,mp4, etc.)
                    String fileId = getSnapshots().getSnapshot(position).getId();
                    String fileExtension = getItem(position).getFileExtention();
                    // Proceed if connected to internet.
                    if (accessChecker.isConnected(context)) {
                        // Built from the same parts as the bind-time path, so the file found here
                        // is the one the _g icon reported.
                        String filePath = getStoragePath() + ((StudentGroupMessages) context).getGroupId() + "_" + fileId + "." + fileExtension;
                        if (AppUtils.fileExists(filePath)) {
                            Intent viewerIntent;
                            // png opens the image viewer, pdf the PDF viewer, and any other
                            // extension falls through to the video viewer.
                            if (fileExtension.equals("png"))
                                viewerIntent = new Intent(context, FullScreenImage.class);
                            else if (fileExtension.equals("pdf"))
                                viewerIntent = new Intent(context, FullScreenPDF.class);
                            else
                                viewerIntent = new Intent(context, FullScreenVideo.class);
                            // The local file path travels under the "imageUri" key for all three
                            // viewers, along with "position" set to "2".
                            viewerIntent.putExtra("imageUri", filePath);
                            viewerIntent.putExtra("position", "2");
                            context.startActivity(viewerIntent);
                        } else {
                            // An extension containing "mp", such as mp4, only resolves a download
                            // URL, handled on the main thread by UrlReadyListener, instead of
                            // saving the file. The local path is never written in this branch.
                            if (fileExtension.contains("mp")) {
                                String fileName = AppUtils.concat(fileId, ".", fileExtension);
                                // Show progress dialog
                                AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(context, R.style.WrapContentDialog);
                                LayoutInflater progressDialogInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View progressLayout = progressDialogInflater.inflate(R.layout.loading_layout, null);
                                progressDialogBuilder.setView(progressLayout);
                                progressDialogBuilder.setCancelable(false);
                                progressText = progressLayout.findViewById(R.id.tvm);
                                progressText.setVisibility(View.VISIBLE);
                                progressDialog = progressDialogBuilder.create();
                                progressDialog.show();

                                Task<Uri> urlTask = FirebaseStorage.getInstance().getReference().child("Groups").child(((StudentGroupMessages) context).getGroupId()).child(fileName).getDownloadUrl();
                                urlTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new UrlReadyListener(StudentGroupMessagesAdapter.this));
                                urlTask.addOnFailureListener(new StorageDownloadListener(StudentGroupMessagesAdapter.this));
                            } else {
                                // Show progress dialog
                                AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(context, R.style.WrapContentDialog);
                                LayoutInflater progressDialogInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View progressLayout = progressDialogInflater.inflate(R.layout.loading_layout, null);
                                progressDialogBuilder.setView(progressLayout);
                                progressDialogBuilder.setCancelable(false);
                                progressText = progressLayout.findViewById(R.id.tvm);
                                progressText.setVisibility(View.VISIBLE);
                                progressDialog = progressDialogBuilder.create();
                                progressDialog.show();

                                // Other types are saved to the same local path the bind and tap
                                // handlers check, so after a successful download the attachment
                                // opens directly on the next tap.
                                String fileName = fileId + "." + fileExtension;
                                StorageReference ref = FirebaseStorage.getInstance().getReference().child("Groups").child(((StudentGroupMessages) context).getGroupId()).child(fileName);
                                String localPath = getStoragePath() + ((StudentGroupMessages) context).getGroupId() + "_" + fileName;
                                File localFile = new File(localPath);
                                // The success listener gets the file name and extension to open
                                // the result. The failure listener gets the local path it was
                                // writing. The progress listener gets only the adapter.
                                FileDownloadTask downloadTask = ref.getFile(localFile);
                                downloadTask.addOnSuccessListener(new FileOpenListener(StudentGroupMessagesAdapter.this, fileName, fileExtension));
                                downloadTask.addOnFailureListener(new FileDownloadErrorListener(StudentGroupMessagesAdapter.this, localPath));
                                downloadTask.addOnProgressListener(new DownloadProgressListener(StudentGroupMessagesAdapter.this));
                            }
                        }
                    } else {
                        // Notify no internet connection
                        new AlertDialog.Builder(context)
                                .setMessage("Please check your internet connectivity.")
                                .setCancelable(true)
                                .setPositiveButton("Ok", new DismissAlertListener())
                                .show();
                    }
                }
            });
        }
    }
}
