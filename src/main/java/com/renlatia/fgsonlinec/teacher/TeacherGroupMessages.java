/*
 * Runs a teacher's chat screen for one group: it lists the group's messages live and sends new
 * text, PDF, image and video messages, and any of these can quote an earlier message. Group
 * details arrive as intent extras and are copied into fields and the shared AppState instance.
 * Messages are read from and written to Teachers/<creator id>/Groups/<groupId>/Messages in
 * Firestore, so the adapter's query covers the same collection the send handlers add to. A file
 * goes through several steps in order: the menu's pick listeners, then onRequestPermissionsResult
 * choosing a picker from selectedFileOption, then onActivityResult checking the size or cropping,
 * and finally showFileUploadDialog. The fields fileType and selectedUris carry the choice between
 * these steps, and the reply fields set by showReply are read by both send handlers.
 */
package com.renlatia.fgsonlinec.teacher;

import util.AppUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.AccessChecker;
import app.auth.AppState;
import app.auth.NotificationDbHelper;

import com.renlatia.fgsonlinec.FullScreenImage;
import com.renlatia.fgsonlinec.FullScreenPDF;
import com.renlatia.fgsonlinec.FullScreenVideo;
import com.renlatia.fgsonlinec.NotificationRequest;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Message;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroup;
import com.renlatia.fgsonlinec.teacher.single_group.sub_admin.TeacherSingleGroupSubAdmin;
import com.google.firebase.auth.FirebaseAuth;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;


import app.groups.MessagesDismissFailureListener;
import app.groups.FileUploadSuccessListener;
import app.groups.MessagesScrollListener;
import app.groups.IgnoreErrorListener;
import app.groups.LoginCodeListener;
import app.groups.PickImageClickListener;
import groups.PickPdfClickListener;
import groups.PickVideoClickListener;
import app.groups.TeacherGroupMessagesFailureListener;
import app.groups.MessageSentListener;

import java.io.File;
import java.util.ArrayList;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.Query;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public fields let the listener classes that are given this activity read and change its state.
 * fileType, selectedUris and the reply fields are written by one callback and read by a later one,
 * so the order of those callbacks matters.
 */
public class TeacherGroupMessages extends AppCompatActivity {

    public static final int MESSAGE_TYPE_NONE = 0;
    public RecyclerView recyclerView;
    public TextView deactivatedText;
    public LinearLayout messagesLayout;
    public TeacherGroupMessagesAdapter adapter;
    public Toolbar toolbar;
    public TextView titleText;
    public String groupName;
    public String groupDescription;
    public EditText messageInput;
    public ImageButton fileButton;
    public AlertDialog sendingDialog;
    public AlertDialog fileUploadDialog;
    public TextView sendingText;
    /**
     * Compared against "PDF", "Image", "Video" and "Camera" in onRequestPermissionsResult. It must
     * be non-null by then, since equals is called on it.
     */
    public String selectedFileOption;
    /**
     * Content URIs chosen for the pending upload. The list is cleared each time the file menu
     * opens and appended to by onActivityResult, and the dialog's open button views only the first
     * entry.
     */
    public ArrayList<Uri> selectedUris = new ArrayList();
    public SharedPreferences preferences;
    /**
     * Extension of the pending file. onRequestPermissionsResult sets it to "pdf", "png" or "mp4"
     * before a picker starts, and showFileUploadDialog reads it to choose the icon, the viewer and
     * the message type.
     */
    public String fileType = "";

    public View menuView;
    public View overlayView;
    /**
     * Tracks whether the file menu is shown. The file button toggles on this flag, and hideMenu
     * clears it at the start of the close animation, not at the end.
     */
    public boolean menuOpen = false;
    /**
     * Both send paths use it to check connectivity before writing.
     */
    public AccessChecker accessChecker = new AccessChecker();
    /**
     * Shared state object. This screen writes the group's details into it in onCreate and reads
     * change flags from it in onResume.
     */
    public AppState appState = AppState.INSTANCE;

    public ImageView groupImage;

    public LinearLayout replyLayout;
    public TextView replyText;
    public TextView replyWhoView;
    public ImageView replyFileIcon;
    public ImageButton replyCloseButton;

    /**
     * True while a quoted message is attached, and both send handlers then pass the reply fields
     * into the Message. Only the reply close button sets it back to false.
     */
    public boolean replyMode = false;

    public String replyName;
    public String replyRole;
    /**
     * Extension of the quoted message's file, or the text "null" when it had none, as set by
     * showReply.
     */
    public String replyFileType;
    public String replySenderId;
    public String replyStudentVisibility;
    public String replyQuotedText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_group_messages);

        // Set to "yes" while this screen is open and back to "no" in onBackPressed. This activity
        // only writes the flag.
        appState.pushKeepsScreen = "yes";

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Deletes stored notification entries for this group when the screen opens, then closes
        // the helper at once since it is not used again.
        NotificationDbHelper notificationDbHelper = new NotificationDbHelper(this);
        notificationDbHelper.deleteGroup(getIntent().getStringExtra("groupId"));
        notificationDbHelper.close();


        String memberVal = "";

        // Chooses the user's Firestore collection from the stored member text, ignoring case.
        // "staff" is tested first, so a value containing both words maps to Staff. Anything with
        // neither word, including an empty value, maps to Teachers. Example: "Student User"
        // lowercases to "student user" and selects Students.
        if(preferences.getString("member","").toLowerCase().contains("staff")){
            memberVal = "Staff";
        }else if(preferences.getString("member","").toLowerCase().contains("student")){
            memberVal = "Students";
        }else{
            memberVal = "Teachers";
        }

        // Reads the user's own document. The success listener runs on the main thread, and any
        // failure goes to IgnoreErrorListener.
        FirebaseFirestore.getInstance().collection(memberVal)
                .document(preferences.getString("userId",""))
                .get()
                .addOnSuccessListener(TaskExecutors.MAIN_THREAD, new LoginCodeListener(this))
                .addOnFailureListener(new IgnoreErrorListener());

        getWindow().setBackgroundDrawableResource(R.drawable.background);

        menuView = findViewById(R.id.the_menu);
        overlayView = findViewById(R.id.overlay);

        deactivatedText = findViewById(R.id.deactivated);
        messagesLayout = findViewById(R.id.llm);

        fileButton = findViewById(R.id.file);

        replyLayout = findViewById(R.id.menu_reply);
        replyText = findViewById(R.id.text_old);
        replyWhoView = findViewById(R.id.who_old);
        replyFileIcon = findViewById(R.id.file_reply);
        replyCloseButton = findViewById(R.id.close);

        groupImage = findViewById(R.id.roundedImageView);
        // Path of the cached group picture. getAppFilesPath keeps a trailing separator, so with a
        // files dir of /data/data/app/files and group g1 the path becomes
        // /data/data/app/grPic_g1.png.
        String path = this.getAppFilesPath()+"grPic_"+getIntent().getStringExtra("groupId")+".png";

        if(AppUtils.fileExists(path)){
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            groupImage.setImageBitmap(bitmap);
        }else{
            // With no cached file, the default drawable is set as the background and no bitmap is
            // set. onResume can still load the bitmap later if the file appears.
            groupImage.setBackgroundResource(R.drawable.group_img);
        }

        groupName = getIntent().getStringExtra("groupName");
        groupDescription = getIntent().getStringExtra("groupDescription");

        // The shared AppState keeps this group's data for the screens opened from here.
        appState.groupId = getIntent().getStringExtra("groupId");
        appState.userName = groupName;
        appState.groupDescription = groupDescription;

        appState.groupCreatedById = getIntent().getStringExtra("groupCreatedById");
        appState.groupCreatedByEmail = getIntent().getStringExtra("groupCreatedByEmail");
        appState.groupStatus = getIntent().getStringExtra("status");
        appState.groupTime = getIntent().getStringExtra("time");
        appState.groupCode = getIntent().getStringExtra("groupCode");
        appState.groupCodeRw = getIntent().getStringExtra("groupCodeRw");
        appState.groupCodePrefix = getIntent().getStringExtra("groupCodePrefix");

        // The tag extras map to auto-accept, role and type. tag2 is read again when the info
        // screen is opened.
        appState.autoAccept = getIntent().getStringExtra("tag1");
        appState.groupRole = getIntent().getStringExtra("tag2");
        appState.groupType = getIntent().getStringExtra("tag3");

        //_________________________________________ Deactivated
        if(getIntent().getStringExtra("status").equals("deactivated")){
            deactivatedText.setVisibility(View.VISIBLE);
            fileButton.setVisibility(View.GONE);
            messagesLayout.setVisibility(View.GONE);
        }

        // only messages
        if(getIntent().getStringExtra("status").equals("inactive")){
            deactivatedText.setVisibility(View.VISIBLE);
            deactivatedText.setText("You can only view messages.");
            fileButton.setVisibility(View.GONE);
            messagesLayout.setVisibility(View.GONE);
        }

        // This must stay after groupCreatedById is set above. The read path is
        // Teachers/<creator id>/Groups/<groupId>/Messages, the same path the send handlers write
        // to.
        Query query = FirebaseFirestore.getInstance().collection("Teachers")
                .document(appState.groupCreatedById)
                .collection("Groups")
                .document(getIntent().getStringExtra("groupId"))
                .collection("Messages")
                .orderBy("timestamp", Query.Direction.ASCENDING)
                .limitToLast(200L);
        // Binds the query to Message objects for the adapter. Because the query orders ascending
        // and uses limitToLast(200), the list shows the newest 200 messages, oldest first;
        // Firestore needs the orderBy for limitToLast to work.
        FirestoreRecyclerOptions<Message> options = new FirestoreRecyclerOptions.Builder<Message>()
                .setQuery(query, Message.class).build();
        adapter = new TeacherGroupMessagesAdapter(options);
        recyclerView = findViewById(R.id.lv);
        recyclerView.setHasFixedSize(true);
        // Empties any cached row views before the adapter is attached.
        recyclerView.getRecycledViewPool().clear();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // The observer is registered before the adapter is set and before listening starts in
        // onStart, so it sees the first batch of items.
        adapter.registerAdapterDataObserver(new MessagesScrollListener(this));
        recyclerView.setAdapter(adapter);

        // One non-cancelable sending dialog serves both the text and the file send paths.
        // sendGroupNotification dismisses it on a response, on an error and on a JSON failure.
        AlertDialog.Builder sendingDialogBuilder = new AlertDialog.Builder(this, R.style.WrapContentDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.loading_layout, null);
        sendingDialogBuilder.setView(dialogView);
        sendingDialogBuilder.setCancelable(false);
        sendingText = dialogView.findViewById(R.id.tvm);
        sendingText.setText("Sending...");
        sendingDialog = sendingDialogBuilder.create();

        ImageButton back = findViewById(R.id.back);
        // Both the back button and the row around it go through onBackPressed, so the
        // pushKeepsScreen flag is reset whichever is tapped.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout llback = findViewById(R.id.llback);
        llback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // Hides the default toolbar title. The group name goes in the custom title view instead,
        // and onResume replaces it when AppState reports a change.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleText = findViewById(R.id.title);
        titleText.setText(groupName);
        TextView subTitleText = findViewById(R.id.sub_title);
        subTitleText.setText("Messages");

        // Asks for the options menu to be rebuilt, which runs onCreateOptionsMenu again.
        invalidateOptionsMenu();


        messageInput = findViewById(R.id.type_text);

        ImageButton sendButton = findViewById(R.id.insert);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is ignored before any network check, so nothing is sent
                // and no dialog opens.
                if (messageInput.getText().toString().trim().equals("")) {
                    return;
                }

                // Without connectivity, the access checker handles the request and the text stays
                // in the input.
                if (!accessChecker.isConnected(TeacherGroupMessages.this)) {
                    accessChecker.requestAccess(TeacherGroupMessages.this, false);
                } else {
                    // The text is captured before the input is cleared below, and this same value
                    // is handed to the success listener.
                    String value = AppUtils.textOf(messageInput);
                    sendingText.setText("Sending...");
                    sendingDialog.show();

                    // The five reply parts are joined with commas. A null part becomes the text
                    // "null"; for example "A,student,null,u1,yes". The result is only used when
                    // replyMode is true.
                    String replyExtra = replyName+","+replyRole+","+replyFileType+","+replySenderId+","+replyStudentVisibility;
                    Message message;

                    // Both branches build the same message except for the last two arguments. In
                    // reply mode these carry the reply details and the quoted text; otherwise they
                    // are empty strings.
                    if(replyMode){
                        message = new Message(value, "", "",
                                "", "",
                                preferences.getString("userName", ""),
                                preferences.getString("userId", ""),
                                "teacher","active","yes",replyExtra,replyQuotedText);
                    }else{
                        message = new Message(value, "", "",
                                "", "",
                                preferences.getString("userName", ""),
                                preferences.getString("userId", ""),
                                "teacher","active","yes","","");
                    }

                    // The input is cleared before the write finishes, so a failed write does not
                    // put the text back.
                    messageInput.setText("");

                    // The write uses the intent extras for the creator and group ids, which
                    // onCreate also copied into AppState for the read query. add gives the new
                    // document an automatically generated id.
                    FirebaseFirestore
                            .getInstance()
                            .collection("Teachers")
                            .document(getIntent().getStringExtra("groupCreatedById"))
                            .collection("Groups")
                            .document(getIntent().getStringExtra("groupId"))
                            .collection("Messages")
                            .add(message)
                            .addOnSuccessListener(new MessageSentListener(TeacherGroupMessages.this, value))
                            .addOnFailureListener(new MessagesDismissFailureListener( TeacherGroupMessages.this));
                }
            }
        });

        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening builds a circular reveal centred 200 pixels left of the menu's right
                // edge at its top, growing to the larger of its width and height. For a 1080 by
                // 400 menu the radius goes from 0 to 1080 over 100 ms.
                if (!menuOpen) {
                    menuOpen = true;
                    menuView.setVisibility(View.INVISIBLE);
                    int cx = menuView.getRight() - 200;
                    int cy = menuView.getTop();
                    int w = menuView.getWidth();
                    int h = menuView.getHeight();

                    int finalRadius = Math.max(w, h);

                    Animator anim = ViewAnimationUtils.createCircularReveal(menuView, cx, cy, 0, finalRadius);
                    anim.setDuration(100L);

                    // The menu is made visible just before the animation starts, so the reveal
                    // draws it from a radius of zero.
                    menuView.setVisibility(View.VISIBLE);
                    overlayView.setVisibility(View.VISIBLE);
                    anim.start();


                    // Each opening starts a new selection, so URIs from an earlier pick are
                    // dropped.
                    selectedUris.clear();


                    // The three pick listeners are attached again on every opening, and each gets
                    // this activity.
                    ImageButton imagesButton = findViewById(R.id.image_file);
                    imagesButton.setOnClickListener(new PickImageClickListener(TeacherGroupMessages.this));

                    ImageButton pdfButton = findViewById(R.id.pdf_file);
                    pdfButton.setOnClickListener(new PickPdfClickListener(TeacherGroupMessages.this));

                    ImageButton videoButton = findViewById(R.id.video_file);
                    videoButton.setOnClickListener(new PickVideoClickListener(TeacherGroupMessages.this));

                } else {
                    hideMenu();
                }
            }
        });
    }

    /**
     * Closes the file menu when the overlay is tapped. The public method taking a View is the form
     * a layout onClick handler needs.
     */
    public void overlayClick(View view) {
        hideMenu();
    }

    /**
     * Reads the group id from the launching intent on each call; this is the same value onCreate
     * stored in AppState.
     */
    public final String getGroupId(){
        return getIntent().getStringExtra("groupId");
    }

    /**
     * Closes the menu with the reverse reveal, using the same centre and radius and shrinking to
     * zero. Visibility changes only when the animation ends, but menuOpen is cleared at once, so
     * the next file-button tap opens the menu again.
     */
    public final void hideMenu() {
        menuOpen = false;
        int cx = menuView.getRight() - 200;
        int cy = menuView.getTop();
        int w = menuView.getWidth();
        int h = menuView.getHeight();
        int finalRadius = Math.max(w, h);

        Animator anim = ViewAnimationUtils.createCircularReveal(menuView, cx, cy, finalRadius, 0);


        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Setting INVISIBLE and then GONE leaves both views GONE, and the overlay stops
                // taking touches at the same moment.
                menuView.setVisibility(View.INVISIBLE);
                menuView.setVisibility(View.GONE);
                overlayView.setVisibility(View.INVISIBLE);
                overlayView.setVisibility(View.GONE);
            }
        });

        anim.start();
    }

    /**
     * Builds a new dialog on each call and stores it in fileUploadDialog, which the close button
     * dismisses. It expects fileType to be set and selectedUris to hold at least one entry, since
     * the open button reads the first URI.
     */
    public final void showFileUploadDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeacherGroupMessages.this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.file_uploader_dialog_layout, null);
        dialogBuilder.setView(dialogLayout);

        final TextView name = dialogLayout.findViewById(R.id.name);
        final ImageView fileIcon = dialogLayout.findViewById(R.id.file);
        final EditText typeText = dialogLayout.findViewById(R.id.type_text);
        ImageButton closeButton = dialogLayout.findViewById(R.id.close);
        ImageButton openButton = dialogLayout.findViewById(R.id.open);
        ImageButton insertButton = dialogLayout.findViewById(R.id.insert);

        // A fileType other than png, pdf or mp4 leaves the layout's default icon and name.
        if (fileType.equals("png")) {
            fileIcon.setImageDrawable(getDrawable(R.drawable.photo_icon));
            name.setText("Image file");
        } else if (fileType.equals("pdf")) {
            fileIcon.setImageDrawable(getDrawable(R.drawable.pdf_icon));
            name.setText("PDF file");
        } else if (fileType.equals("mp4")) {
            fileIcon.setImageDrawable(getDrawable(R.drawable.video_icon));
            name.setText("Video file");
        }

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewerIntent;

                // Any fileType that is not pdf or png opens the video viewer. The URI is passed as
                // text under the imageUri key, with position "1", for every type.
                if (fileType.equals("pdf")) {
                    viewerIntent = new Intent(TeacherGroupMessages.this, FullScreenPDF.class);
                } else if (fileType.equals("png")) {
                    viewerIntent = new Intent(TeacherGroupMessages.this, FullScreenImage.class);
                } else {
                    viewerIntent = new Intent(TeacherGroupMessages.this, FullScreenVideo.class);
                }

                viewerIntent.putExtra("imageUri", selectedUris.get(0).toString());
                viewerIntent.putExtra("position", "1");
                startActivity(viewerIntent);
            }
        });

        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same connectivity check as the text send; the dialog stays open while offline.
                if (!accessChecker.isConnected(TeacherGroupMessages.this)) {
                    accessChecker.requestAccess(TeacherGroupMessages.this, false);
                } else {
                    String value = AppUtils.textOf(typeText);
                    sendingText.setText("Sending...");
                    sendingDialog.show();

                    // Exactly one of pdf, image or video gets its marker, and a fileType other
                    // than pdf or png counts as video. Example: fileType "png" gives "", "image",
                    // "".
                    String pdf = "";
                    String image = "";
                    String video = "";

                    if (fileType.equals("pdf")) {
                        pdf = "pdf";
                    } else if (fileType.equals("png")) {
                        image = "image";
                    } else {
                        video = "video";
                    }

                    String replyExtra = replyName+","+replyRole+","+replyFileType+","+replySenderId+","+replyStudentVisibility;
                    Message message;

                    // As in the text send, the reply details go into the message only while
                    // replyMode is true.
                    if(replyMode){
                        message = new Message(value, fileType, pdf,
                                image, video,
                                preferences.getString("userName", ""),
                                preferences.getString("userId", ""),
                                "teacher","active","yes",replyExtra,replyQuotedText);
                    }else{
                        message = new Message(value, fileType, pdf,
                                image, video,
                                preferences.getString("userName", ""),
                                preferences.getString("userId", ""),
                                "teacher","active","yes","","");
                    }

                    // The caption box is cleared, but the dialog itself is not dismissed here.
                    typeText.setText("");

                    FirebaseFirestore
                            .getInstance()
                            .collection("Teachers")
                            .document(getIntent().getStringExtra("groupCreatedById"))
                            .collection("Groups")
                            .document(getIntent().getStringExtra("groupId"))
                            .collection("Messages")
                            .add(message)
                            .addOnSuccessListener(new FileUploadSuccessListener(TeacherGroupMessages.this, value))
                            .addOnFailureListener(new TeacherGroupMessagesFailureListener(TeacherGroupMessages.this));
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileUploadDialog.dismiss();
            }
        });

        // Touches outside do not close the dialog, so only the close button or the back key ends
        // it.
        fileUploadDialog = dialogBuilder.create();
        fileUploadDialog.setCanceledOnTouchOutside(false);
        fileUploadDialog.show();
    }

    // Shows the quoted message above the input and remembers its details for the next sent message
    public final void showReply(String message, String fileExtension, String senderName, String senderId,
                                String senderRole, String studentVisibility) {
        // Callers must pass non-null strings, since equals and toLowerCase are called on message,
        // fileExtension and senderRole.
        replyMode = true;
        replyLayout.setVisibility(View.VISIBLE);
        // The quoted text is first rendered from HTML. Below, non-empty text is replaced by the
        // raw string, and empty text hides the view.
        replyText.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        messageInput.setBackgroundResource(R.drawable.et_bg_typing_reply);

        replyName = senderName;
        replyRole = senderRole;
        replyStudentVisibility = studentVisibility;
        // An empty extension is stored as the text "null", which then becomes the third part of
        // the reply extra. Example: sender A, role teacher, no file, id u1 and visibility yes give
        // "A,teacher,null,u1,yes".
        if (fileExtension.equals("")) {
            replyFileType = "null";
        } else {
            replyFileType = fileExtension;
        }
        replySenderId = senderId;
        replyQuotedText = message;

        if (message.equals("")) {
            replyText.setVisibility(View.GONE);
        } else {
            replyText.setVisibility(View.VISIBLE);
            replyText.setText(message);
        }

        // The role is matched ignoring case: teacher shows T and student shows S. Any other role
        // shows only the name followed by two spaces.
        String roleLabel = senderRole.toLowerCase().equals("teacher") ? "T"
                : senderRole.toLowerCase().equals("student") ? "S" : "";
        replyWhoView.setText(senderName + "  " + roleLabel);

        // pdf, png and mp4 each get their own icon. Any other non-empty extension hides the icon,
        // and so does an empty one.
        if (!fileExtension.equals("")) {
            replyFileIcon.setVisibility(View.VISIBLE);
            if (fileExtension.equals("pdf")) {
                replyFileIcon.setImageDrawable(getDrawable(R.drawable.pdf_icon));
            } else if (fileExtension.equals("png")) {
                replyFileIcon.setImageDrawable(getDrawable(R.drawable.photo_icon));
            } else if (!fileExtension.equals("mp4")) {
                replyFileIcon.setVisibility(View.GONE);
            } else {
                replyFileIcon.setImageDrawable(getDrawable(R.drawable.video_icon));
            }
        } else {
            replyFileIcon.setVisibility(View.GONE);
        }

        // Closing clears the preview and restores the normal input background. The reply fields
        // keep their values but are ignored once replyMode is false.
        replyCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyText.setText("");
                messageInput.setBackgroundResource(R.drawable.et_bg_typing);
                replyLayout.setVisibility(View.GONE);
                replyMode = false;
            }
        });
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 with its first result granted opens a picker. A denial, an empty
        // result or any other code shows the permission notice instead. Each branch records
        // fileType first, and the request code it uses decides which branch of onActivityResult
        // handles the pick.
        if (requestCode == 100 && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Intent i;

            // selectedFileOption picks the source: PDF uses code 9, Image 10, Camera 11 and Video
            // 12. A value matching none of these opens nothing.
            if (selectedFileOption.equals("PDF")) {
                fileType = "pdf";
                i = new Intent();
                i.setAction(Intent.ACTION_GET_CONTENT);
                i.setType("application/pdf");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // The chooser wraps the content request so the user picks which app supplies the
                // PDF.
                i = Intent.createChooser(i, "Select PDF");
                startActivityForResult(i, 9);
            } else if (selectedFileOption.equals("Image")) {
                fileType = "png";
                i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 10);
            } else if (selectedFileOption.equals("Video")) {
                fileType = "mp4";

                // From API 29 videos are chosen with the document picker; older versions pick from
                // the media store.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("video/*");
                } else {
                    i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                }

                startActivityForResult(i, 12);
            } else if (selectedFileOption.equals("Camera")) {
                fileType = "png";
                i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The camera writes to test1.png in the app's external pictures folder, shared
                // through the FileProvider authority. Code 11 in onActivityResult rebuilds the
                // same URI to crop that file, so the file name and authority must match in both
                // places.
                File outputDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File photoFile = new File(outputDirectory, "test1.png");
                Uri photoUri = FileProvider.getUriForFile(this, "com.renlatia.fgsonlinec.provider", photoFile);
                i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Grants the camera app read access to the output URI.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivityForResult(i, 11);
            }
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeacherGroupMessages.this);
            dialogBuilder.setMessage("You need to grant the permissions to upload files.").setPositiveButton("Ok", null);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    }


    @Override
    public final void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // The 50 MB limit applies to PDFs.
        if ((9 == reqCode) && (RESULT_OK == resultCode) && (data != null)) {
            Uri uri = data.getData();
            long fileSizeInMb = getFileSizeMb(uri, "pdf");

            if (fileSizeInMb < 0) {
                Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
            } else if (fileSizeInMb >= 50) {
                AlertDialog.Builder dialogBuilder =
                        new AlertDialog.Builder(TeacherGroupMessages.this);
                dialogBuilder.setMessage("File size exceeds 50 MB.")
                        .setCancelable(true)
                        .setPositiveButton("Ok", new PdfSizeLimitListener());
                dialogBuilder.show();
            } else {
                selectedUris.add(uri);
                showFileUploadDialog();
            }
        }

        // Gallery images are not sent directly. They go to the crop screen, which writes
        // temp123.png in the app folder at no more than 1000 by 1000, and they reach the selection
        // only through the crop result below.
        if ((10 == reqCode) && (RESULT_OK == resultCode) && (data != null)) {
            Uri inputUri = data.getData();
            File outputFile = new File(getAppFilesPath() + File.separator + "temp123.png");
            Uri outputUri = Uri.fromFile(outputFile);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(UCrop.EXTRA_INPUT_URI, inputUri);
            bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, outputUri);
            bundle.putInt(UCrop.EXTRA_MAX_SIZE_X, 1000);
            bundle.putInt(UCrop.EXTRA_MAX_SIZE_Y, 1000);
            intent.setClass(TeacherGroupMessages.this, UCropActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, UCrop.REQUEST_CROP);
        }

        // Videos follow the PDF flow with a limit of 100 MB, also rounded down. Their size comes
        // from the media store's size column.
        if ((12 == reqCode) && (RESULT_OK == resultCode) && (data != null)) {
            Uri uri = data.getData();
            long fileSizeInMb = getFileSizeMb(uri, "video");

            if (fileSizeInMb < 0) {
                Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
            } else if (fileSizeInMb >= 100) {
                AlertDialog.Builder dialogBuilder =
                        new AlertDialog.Builder(TeacherGroupMessages.this);
                dialogBuilder.setMessage("File size exceeds 100 MB.")
                        .setCancelable(true)
                        .setPositiveButton("Ok", new VideoSizeLimitListener());
                dialogBuilder.show();
            } else {
                selectedUris.add(uri);
                showFileUploadDialog();
            }
        }

        // This branch does not check data, since the photo was written to the file given in
        // EXTRA_OUTPUT. It is cropped into temp456.png with the same 1000 by 1000 limit.
        if ((11 == reqCode) && (RESULT_OK == resultCode)) {
            File outputFile = new File(getAppFilesPath() + File.separator + "temp456.png");

            File outputDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File photoFile = new File(outputDirectory, "test1.png");
            Uri inputUri = FileProvider.getUriForFile(this, "com.renlatia.fgsonlinec.provider", photoFile);
            Uri outputUri = Uri.fromFile(outputFile);

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(UCrop.EXTRA_INPUT_URI, inputUri);
            bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, outputUri);
            bundle.putInt(UCrop.EXTRA_MAX_SIZE_X, 1000);
            bundle.putInt(UCrop.EXTRA_MAX_SIZE_Y, 1000);
            intent.setClass(TeacherGroupMessages.this, UCropActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, UCrop.REQUEST_CROP);
        }

        // Both crop launches use UCrop.REQUEST_CROP. Only a successful crop adds
        // its output URI to the selection.
        if ((RESULT_OK == resultCode) && (UCrop.REQUEST_CROP == reqCode)) {
            Uri resultUri = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            selectedUris.add(resultUri);
            showFileUploadDialog();
        } else if (UCrop.RESULT_ERROR == resultCode) {
            final Throwable cropError = (Throwable) data.getSerializableExtra(UCrop.EXTRA_ERROR);
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns whole megabytes from a size reported in bytes. For "video" it reads the media store
     * size column with its own cursor; any other type goes through getFileSize and the openable
     * size column. The string is parsed with Long.valueOf, so it must hold only digits.
     */
    public final long getFileSizeMb(Uri uri, String fileType) {
        Cursor returnCursor = null;

        String fileSize;
        if (fileType.equals("video")) {
            try {
                String[] projection = {MediaStore.Video.Media.SIZE};
                returnCursor = getContentResolver().query(uri, projection, null, null, null);
                // The cursor is closed in the finally block even if the column lookup throws.
                // moveToFirst reads the first row for the URI.
                int sizeIndex = returnCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                returnCursor.moveToFirst();
                fileSize = returnCursor.getString(sizeIndex);
            } finally {
                if (returnCursor != null) {
                    returnCursor.close();
                }
            }
        } else if (fileType.equals("image")) {
            fileSize = getFileSize(this, uri);
        } else {
            fileSize = getFileSize(this, uri);
        }

        // A provider that reports no size gives -1. Example: 157,286,400
        // bytes / 1024 = 153,600 KB, / 1024 = 150 MB.
        if (fileSize == null) return -1;
        long fileSizeInByte = Long.valueOf(fileSize);
        long fileSizeInKb = fileSizeInByte / 1024;
        long fileSizeInMb = fileSizeInKb / 1024;
        return fileSizeInMb;
    }

    /**
     * Queries only the openable size column for the URI and returns its first row as text;
     * getFileSizeMb then parses this value.
     */
    public final String getFileSize(Context context, Uri uri) {
        Cursor returnCursor = null;
        String fileSize;

        try {
            String[] projection = {OpenableColumns.SIZE};
            returnCursor = context.getContentResolver().query(uri, projection, null, null, null);
            int sizeIndex = returnCursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            fileSize = returnCursor.getString(sizeIndex);
        } finally {
            if (returnCursor != null) {
                returnCursor.close();
            }
        }

        return fileSize;
    }

    /**
     * Resets the shared pushKeepsScreen flag before finishing. The toolbar home item and both back
     * views also end up here.
     */
    @Override
    public final void onBackPressed() {
        appState.pushKeepsScreen = "no";
        finish();

    }

    @Override
    public final void onStart() {
        // Sets fade transitions, then starts the adapter listening, which needs the adapter built
        // in onCreate. Since onStop stops it again, updates arrive only while the screen is
        // started.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
        adapter.startListening();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reloads the cached group picture each time the screen resumes, so a picture file written
        // while this screen was hidden is shown. Unlike onCreate, there is no fallback when the
        // file is absent.
        String path = this.getAppFilesPath()+"grPic_"+getIntent().getStringExtra("groupId")+".png";

        if(AppUtils.fileExists(path)){
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            groupImage.setImageBitmap(bitmap);
        }

        // Applies the changed name and description held in AppState, then resets the flag to "no"
        // so they are copied only once. The updated fields are what the info screen receives. The
        // flag must be non-null for equals.
        if(appState.groupDetailsChanged.equals("yes")){
            titleText.setText(appState.changedGroupName);
            groupName = appState.changedGroupName;
            groupDescription = appState.changedGroupDescription;
            appState.groupDetailsChanged = "no";
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stops the adapter's query listener; onStart starts it again.
        adapter.stopListening();
    }

    /**
     * Static check of the camera, storage and media location permissions, all of which must count
     * as granted. Below API 29 media location counts as granted. From API 33 read, write and media
     * location all count as granted, so only CAMERA decides; for example, on API 34 with the
     * camera granted the result is true.
     */
    public static boolean hasMediaPermissions(TeacherGroupMessages activity) {
        int readStorage = ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStorage = ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int mediaLocation;
        int camera = ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                Manifest.permission.CAMERA);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mediaLocation = ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    Manifest.permission.ACCESS_MEDIA_LOCATION);
        } else {
            mediaLocation = PackageManager.PERMISSION_GRANTED;
        }
        // From API 33 storage is never granted to the app, and the pickers need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            readStorage = writeStorage = mediaLocation = PackageManager.PERMISSION_GRANTED;
        }

        return (readStorage == PackageManager.PERMISSION_GRANTED)
                && (writeStorage == PackageManager.PERMISSION_GRANTED)
                && (camera == PackageManager.PERMISSION_GRANTED)
                && (mediaLocation == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns the app's data folder with a trailing separator by removing "files" from the files
     * dir path, so /data/data/app/files becomes /data/data/app/. Callers append file names
     * directly, as in the grPic_ path.
     */
    public final String getAppFilesPath() {
        return getFilesDir().getAbsolutePath().replace("files", "");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_messages, menu);
        // The search item from the shared menu is hidden on this screen.
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The info item opens the sub-admin group screen when tag2 is "subAdmin" and the general
        // one otherwise, so tag2 must be present. groupName and groupDescription come from the
        // fields, which onResume may have updated, while the rest are copied from the intent.
        // Every item returns true.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.info:
                Intent i;
                if(getIntent().getStringExtra("tag2").equals("subAdmin")){
                    i = new Intent(this, TeacherSingleGroupSubAdmin.class);
                }else{
                    i = new Intent(this, TeacherSingleGroup.class);
                }

                i.putExtra("groupId", getIntent().getStringExtra("groupId"));
                i.putExtra("groupName", groupName);
                i.putExtra("groupDescription", groupDescription);
                i.putExtra("groupCreatedByEmail", getIntent().getStringExtra("groupCreatedByEmail"));
                i.putExtra("groupCreatedById", getIntent().getStringExtra("groupCreatedById"));
                i.putExtra("groupCode", getIntent().getStringExtra("groupCode"));
                i.putExtra("groupCodeRw", getIntent().getStringExtra("groupCodeRw"));
                i.putExtra("groupCodePrefix", getIntent().getStringExtra("groupCodePrefix"));
                i.putExtra("status", getIntent().getStringExtra("status"));
                i.putExtra("time", getIntent().getStringExtra("time"));
                i.putExtra("tag2", getIntent().getStringExtra("tag2"));
                i.putExtra("tag3", getIntent().getStringExtra("tag3"));

                startActivity(i);
                break;

        }

        return true;
    }

    /**
     * Posts a topic message for the group through NotificationRequest on a new Volley queue, which
     * is stopped after its single reply. The body is {"to": "/topics/<groupId>", "data": {"extra":
     * "<array text>"}}. extra is a one-element JSON array converted to a string, holding the group
     * name as title, the message text, the group id, the fixed from value and the sender id.
     * Example: group g1 targets /topics/g1.
     */
    public final void sendGroupNotification(String message){
        RequestQueue queue = Volley.newRequestQueue(this);
        JSONObject post_data = new JSONObject();
        try {
            post_data.put("to", "/topics/" + getIntent().getStringExtra("groupId"));

            JSONArray extraJsonArray = new JSONArray();
            JSONObject extraData = new JSONObject();
            extraData.put("title", groupName);
            extraData.put("message", message);
            extraData.put("typeBucket", getIntent().getStringExtra("groupId"));
            extraData.put("from", "TtoS");
            extraData.put("sid", preferences.getString("userId", ""));
            extraJsonArray.put(extraData);

            JSONObject eData = new JSONObject();
            eData.put("extra", extraJsonArray.toString());
            post_data.put("data", eData);
            NotificationRequest objectRequest = new NotificationRequest(post_data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            sendingDialog.dismiss();
                            queue.stop();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On an error, the sending dialog is closed and the error text is
                            // shown as a toast.
                            sendingDialog.dismiss();
                            queue.stop();
                            Toast.makeText(TeacherGroupMessages.this, error.toString(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

            queue.add(objectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
            sendingDialog.dismiss();
            queue.stop();
        }
    }

    /**
     * Signs out of Firebase Auth, then asks the system to clear all of this app's data, which also
     * ends the app's process. Any exception from that call is only printed.
     */
    public final void logout(){
        FirebaseAuth.getInstance().signOut();
        try {
            ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData(); // note: it has a return value!
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
