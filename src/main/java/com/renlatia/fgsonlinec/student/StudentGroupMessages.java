/*
 * Runs a group chat screen for a student: it loads the newest messages that are visible to this
 * user, sends text or file messages into the group's Firestore messages collection, and lets the
 * user reply to a chosen message. onCreate clears stored notifications for the group, starts
 * lookups of the user and of the group creator, binds a live Firestore list to the RecyclerView,
 * and wires the send and attach buttons. Attachments go from the attach menu to a picker chosen by
 * pickerType in onRequestPermissionsResult. onActivityResult then checks the file size or sends
 * images through a crop screen, adds the result to selectedUris and opens showFileUploadDialog.
 * Both send paths read the reply state that showReplyTo sets, and the list listens only between
 * onStart and onStop.
 */
package com.renlatia.fgsonlinec.student;

import util.AppUtils;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.widget.Toolbar;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import app.group.listeners.GroupMessageUploadSuccessListener;
import app.group.listeners.UploadDismissFailureListener;
import app.group.listeners.MessageSentListener;
import app.group.listeners.MessagesScrollListener;
import app.group.listeners.SilentLookupFailureListener;
import app.group.listeners.LoginCodeCheckListener;
import app.group.listeners.SilentJoinFailureListener;
import app.group.listeners.UserNameListener;
import app.group.listeners.PickImageClickListener;
import listeners.PickPdfClickListener;
import listeners.PickVideoClickListener;
import listeners.FileMessageFailureListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;

import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.firestore.DocumentSnapshot;

@SuppressLint("RestrictedApi")
public class StudentGroupMessages extends AppCompatActivity {

    /**
     * Used as the notification title in sendGroupNotification.
     */
    public String groupName;
    public android.view.View menuView;
    public android.view.View overlayView;
    /**
     * Toggled by the attach button and reset by hideMenu; it decides whether the next attach click
     * reveals or hides the menu.
     */
    public boolean menuOpen = false;
    public Toolbar toolbar;
    public TextView mutedText;
    public RecyclerView recyclerView;
    public StudentGroupMessagesAdapter adapter;
    public LinearLayout listContainer;
    public LinearLayout replyMenu;
    public TextView replyText;
    public ImageButton closeReplyButton;
    public TextView replyWho;
    public ImageView replyFileIcon;
    /**
     * The reply fields stay null until showReplyTo runs, so the joined reply reference would read
     * "null,null,null,null,null". That string is only attached while replyMode is true.
     */
    public String replyName;
    public String replyRole;
    public String replyFileType;
    public String replyPosterId;
    public String replyVisibility;
    public String replyMessageText;
    public ImageView groupImage;
    public EditText messageInput;

    public SharedPreferences preferences;
    /**
     * Built once in onCreate and reused by both send paths. It is created non-cancelable, so back
     * cannot dismiss it while a send is in flight.
     */
    public AlertDialog loadingDialog;
    public TextView loadingText;
    public AlertDialog uploadDialog;
    /**
     * Holds "", "pdf", "png" or "mp4", set when a picker is chosen. It drives the upload dialog's
     * icon, its preview target and the type fields of the outgoing Message.
     */
    public String fileType = "";
    /**
     * Cleared each time the attach menu opens, then filled with the picked file or the cropped
     * image. The upload dialog previews entry 0.
     */
    public ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * Expected to hold "PDF", "Image", "Video" or "Camera" before the permission callback runs,
     * because equals is called on it there. Any other value makes that callback return without
     * opening a picker.
     */
    public String pickerType;
    public ImageButton fileButton;
    public AccessChecker accessChecker = new AccessChecker();
    /**
     * Shared singleton state; pushKeepsScreen is set to "yes" while this screen is in front and to
     * "no" on back.
     */
    public AppState chatState = AppState.INSTANCE;
    /**
     * While true, both send paths attach the reply reference and the quoted text to the new
     * message.
     */
    public boolean replyMode = false;

    public static final int DEFAULT_FLAG = 0;

    /**
     * The back arrow, the back row and the home menu item all route here, so each of them resets
     * the foreground flag before finishing.
     */
    @Override
    public void onBackPressed() {
        chatState.pushKeepsScreen = "no";// Before going to background after back button pressed
        finish();
    }

    @SuppressLint({"SetTextI18n", "WrongViewCast"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_messages);
        chatState.pushKeepsScreen = "yes";// In foreground
        preferences = PreferenceManager.getDefaultSharedPreferences(StudentGroupMessages.this);
        // Stored notifications for this group are deleted as soon as the chat opens, and the
        // helper is closed right after.
        NotificationDbHelper db = new NotificationDbHelper(StudentGroupMessages.this);
        db.deleteGroup(getIntent().getStringExtra("groupId"));
        db.close();
        final String collection;
        // The collection is chosen by a substring of the lowercased "member" preference, with
        // staff checked first. For example, "Staff Student" picks Staff, "student" picks Students,
        // and an empty or unknown value picks Teachers.
        if (preferences.getString("member", "").toLowerCase().contains("staff")) {
            collection = "Staff";
        } else if (preferences.getString("member", "").toLowerCase().contains("student")) {
            collection = "Students";
        } else {
            collection = "Teachers";
        }
        // Fetches this user's document. Success is delivered on the main thread to
        // LoginCodeCheckListener with this activity, and failure goes to
        // SilentLookupFailureListener.
        Task<DocumentSnapshot> userLookup = FirebaseFirestore.getInstance()
                .collection(collection)
                .document(preferences.getString("userId", ""))
                .get();
        userLookup.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new LoginCodeCheckListener(StudentGroupMessages.this));
        userLookup.addOnFailureListener(new SilentLookupFailureListener());
        AppState appState = AppState.INSTANCE;
        // Fetches the group creator's document from Teachers. The groupCreatedById extra is needed
        // here and again for the messages path and both send paths.
        Task<DocumentSnapshot> creatorLookup = FirebaseFirestore.getInstance()
                .collection("Teachers")
                .document(getIntent().getStringExtra("groupCreatedById"))
                .get();
        creatorLookup.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new UserNameListener());
        creatorLookup.addOnFailureListener(new SilentJoinFailureListener());
        getWindow().setBackgroundDrawableResource(R.drawable.background);
        menuView = findViewById(R.id.the_menu);
        overlayView = findViewById(R.id.overlay);
        mutedText = findViewById(R.id.muted);
        listContainer = findViewById(R.id.llm);
        fileButton = findViewById(R.id.file);
        replyMenu = findViewById(R.id.menu_reply);
        replyText = findViewById(R.id.text_old);
        replyWho = findViewById(R.id.who_old);
        replyFileIcon = findViewById(R.id.file_reply);
        closeReplyButton = findViewById(R.id.close);
        groupImage = findViewById(R.id.roundedImageView);
        // The cached group picture is named "grPic_<groupId>.png" and sits in the parent of the
        // files directory. For example, "/data/user/0/x/files" becomes "/data/user/0/x/", which
        // gives "/data/user/0/x/grPic_g1.png". When no file exists, the default drawable is shown.
        String groupImgPath = getFilesDirPath() + "grPic_" + getGroupId() + ".png";
        if (AppUtils.fileExists(groupImgPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(groupImgPath);
            groupImage.setImageBitmap(bitmap);
        } else {
            groupImage.setImageResource(R.drawable.group_img);
        }
        groupName = getIntent().getStringExtra("groupName");
        String groupDescription = getIntent().getStringExtra("groupDescription");
        // The group id, description and creator id are kept in the shared AppState. The messages
        // query below reads the creator id back from groupCreatedById.
        appState.groupId = getIntent().getStringExtra("groupId");
        appState.groupDescription = getIntent().getStringExtra("groupDescription");
        appState.groupCreatedById = getIntent().getStringExtra("groupCreatedById");
        // The status extra must be present, because equals is called on it. An inactive group
        // shows the muted label and hides the attach button and the input container, which leaves
        // the list read-only.
        if (getIntent().getStringExtra("status").equals("inactive")) {
            mutedText.setVisibility(View.VISIBLE);
            fileButton.setVisibility(View.GONE);
            listContainer.setVisibility(View.GONE);
        }
        // Messages live at Teachers/{creatorId}/Groups/{groupId}/Messages, the same path both send
        // paths write to.
        Query query = FirebaseFirestore.getInstance().collection("Teachers").document(appState.groupCreatedById).collection("Groups").document(getIntent().getStringExtra("groupId")).collection("Messages");
        // whereIn matches a studentVisibility of either this user's id or "yes", so the list shows
        // messages open to all students plus those addressed to this user.
        List<String> visibleTo = Arrays.asList(preferences.getString("userId", ""), "yes");
        // limitToLast keeps the newest 100 messages while the list stays in ascending time order.
        // Firestore needs the orderBy for limitToLast.
        Query messagesQuery = query.whereIn("studentVisibility", visibleTo).orderBy("timestamp", Query.Direction.ASCENDING).limitToLast(100L);
        FirestoreRecyclerOptions<Message> chatSnapshots = new FirestoreRecyclerOptions.Builder<Message>()
                .setQuery(messagesQuery, Message.class).build();
        // The adapter does not receive data until startListening is called in onStart.
        adapter = new StudentGroupMessagesAdapter(chatSnapshots);
        recyclerView = findViewById(R.id.lv);
        recyclerView.setHasFixedSize(true);
        recyclerView.getRecycledViewPool().clear();
        LinearLayoutManager layoutManager = new LinearLayoutManager(StudentGroupMessages.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The scroll observer is registered before the adapter is attached, so it sees the first
        // batch of inserted messages.
        adapter.registerAdapterDataObserver(new MessagesScrollListener(StudentGroupMessages.this));
        recyclerView.setAdapter(adapter);
        // One loading dialog is shared by every send. loadingText is set to "Sending..." again
        // before each show.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StudentGroupMessages.this, R.style.WrapContentDialog);
        View view = getLayoutInflater().inflate(R.layout.loading_layout, null);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);
        loadingText = view.findViewById(R.id.tvm);
        loadingText.setText("Sending...");
        loadingDialog = dialogBuilder.create();

        findViewById(R.id.back).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.llback).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                onBackPressed();
            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // The toolbar becomes the action bar with its own title hidden. The separate title views
        // show the group name and "Messages".
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("groupName"));
        ((TextView) findViewById(R.id.sub_title)).setText("Messages");
        // Forces onCreateOptionsMenu to run again, which hides the search item.
        invalidateOptionsMenu();

        messageInput = findViewById(R.id.type_text);

        findViewById(R.id.insert).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The text is trimmed first, so input made only of spaces sends nothing.
                if (!messageInput.getText().toString().trim().equals("")) {

                    // When there is no connection, nothing is written and the access request is
                    // shown instead.
                    if (accessChecker.isConnected(StudentGroupMessages.this)) {

                        // The text is captured before the input is cleared, and this copy is
                        // handed to MessageSentListener.
                        String typedText = AppUtils.textOf(messageInput);

                        loadingText.setText("Sending...");
                        loadingDialog.show();
                        Message newMessage = null;
                        // The reply reference is five comma-joined fields: name, role, file type,
                        // poster id and visibility. For example "A,teacher,pdf,u1,yes". It is only
                        // attached when replyMode is on, so stale reply fields are ignored
                        // otherwise.
                        String replyingToSomeone = replyName + "," + replyRole + "," + replyFileType + "," + replyPosterId + "," + replyVisibility;
                        if (replyMode) {
                            // This path passes the raw "member" preference as the role, while the
                            // file upload path passes the literal "student".
                            newMessage = new Message(AppUtils.textOf(messageInput), "", "", "", "", preferences.getString("userName", ""), preferences.getString("userId", ""), preferences.getString("member", ""), "active", preferences.getString("userId", ""), replyingToSomeone, replyMessageText);
                        } else {
                            newMessage = new Message(AppUtils.textOf(messageInput), "", "", "", "", preferences.getString("userName", ""), preferences.getString("userId", ""), preferences.getString("member", ""), "active", preferences.getString("userId", ""), "", "");
                        }
                        // The input is cleared as soon as the write is queued, without waiting for
                        // the result.
                        messageInput.setText("");
                        // add creates a document with a generated id. The outcome is handed to
                        // MessageSentListener or UploadDismissFailureListener.
                        FirebaseFirestore.getInstance().collection("Teachers").document(getIntent().getStringExtra("groupCreatedById")).collection("Groups").document(getIntent().getStringExtra("groupId")).collection("Messages").add(newMessage)
                                .addOnSuccessListener(new MessageSentListener(StudentGroupMessages.this, typedText))
                                .addOnFailureListener(new UploadDismissFailureListener(StudentGroupMessages.this));


                    } else {
                        accessChecker.requestAccess(StudentGroupMessages.this, false);
                    }

                }

            }
        });
        fileButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                if (!menuOpen) {
                    menuOpen = true;
                    menuView.setVisibility(android.view.View.INVISIBLE);
                    // The reveal is centered 200 px left of the menu's right edge, at its top, and
                    // grows to the menu's larger side over 100 ms. For example, an 800 by 300 menu
                    // gets a radius of 800.
                    int cx = menuView.getRight() - 200;
                    int cy = menuView.getTop();
                    int finalRadius = Math.max(menuView.getWidth(), menuView.getHeight());
                    Animator anim = ViewAnimationUtils.createCircularReveal(menuView, cx, cy, 0, finalRadius);
                    anim.setDuration(100);
                    // The menu is made visible after the animator is created and before it starts.
                    // The overlay appears too, so a tap outside reaches overlayClick.
                    menuView.setVisibility(android.view.View.VISIBLE);
                    overlayView.setVisibility(android.view.View.VISIBLE);
                    anim.start();
                    // Clearing here means each new pick starts from an empty list, so
                    // selectedUris.get(0) in the upload dialog is the file picked after the latest
                    // open.
                    selectedUris.clear();
                    // The three option listeners are attached again on every open, each given this
                    // activity.
                    findViewById(R.id.image_file).setOnClickListener(new PickImageClickListener(StudentGroupMessages.this));
                    findViewById(R.id.pdf_file).setOnClickListener(new PickPdfClickListener(StudentGroupMessages.this));
                    findViewById(R.id.video_file).setOnClickListener(new PickVideoClickListener(StudentGroupMessages.this));
                } else {

                    hideMenu();
                }
            }
        });
    }

    public void overlayClick(android.view.View view) {
        hideMenu();
        // This overlay click handled when menu opens this view enabled.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result for any request code other than 100 also lands in the else branch and shows the
        // permission message. All permissions are rechecked rather than read from grantResults.
        if (requestCode == 100 && hasStoragePermissions(this)) {
            Intent i = null;
            int code = 999;
            // Request codes map to the pickers as 9 for PDF, 10 for gallery image, 11 for camera
            // and 12 for video, and onActivityResult handles each of them.
            if (pickerType.equals("PDF")) {
                fileType = "pdf";
                i = new Intent();
                i.setAction(Intent.ACTION_GET_CONTENT);
                i.setType("application/pdf");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i = Intent.createChooser(i, "Select PDF");
                code = 9;
            } else if (pickerType.equals("Image")) {
                fileType = "png";
                i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                code = 10;
            } else if (pickerType.equals("Video")) {
                fileType = "mp4";
                Intent videoIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    videoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    videoIntent.setType("video/*");
                } else {
                    videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(videoIntent, 12);
                return;
            } else if (pickerType.equals("Camera")) {
                fileType = "png";
                i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to a fixed file, test1.png, in the app's external pictures
                // directory through the FileProvider authority. Request 11 reads the same file
                // back, so each capture overwrites the last one.
                File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(path, "test1.png");
                Uri pictureUri = FileProvider.getUriForFile(StudentGroupMessages.this, "com.renlatia.fgsonlinec.provider", file);
                i.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                code = 11;
            } else {
                return;
            }
            startActivityForResult(i, code);
        } else {
            new AlertDialog.Builder(StudentGroupMessages.this).setMessage("You need to grant the permissions to upload files.")
                    .setPositiveButton("Ok", null).create().show();
        }
    }

    /**
     * CAMERA is required together with the storage permissions, so even a PDF pick needs camera
     * permission to pass.
     */
    public static boolean hasStoragePermissions(StudentGroupMessages activity) {
        int readPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA);
        // From API 33 storage is never granted to the app, and the pickers need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            readPermission = writePermission = PackageManager.PERMISSION_GRANTED;
        }
        return (readPermission == PackageManager.PERMISSION_GRANTED
                && writePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED);
    }

    public final String getGroupId() {
        return getIntent().getStringExtra("groupId");
    }

    public final String getFilesDirPath() {
        // The replace removes "files" from the absolute path, which gives the app's data directory
        // with a trailing separator.
        return getFilesDir().getAbsolutePath().replace("files", "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes are checked by separate if statements, and the crop result is handled
        // in its own block at the end.
        if (requestCode == 9) {// PDF file selected
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedFileUri = data.getData();
                    // The size is rounded down to whole MB before the check. For example,
                    // 52,428,799 bytes gives 49 and is accepted, while 52,428,800 bytes gives 50
                    // and is rejected. -1 means the provider reported no size.
                    long fileSize = getFileSizeMb(selectedFileUri, "pdf");
                    if (fileSize < 0) {
                        Toast.makeText(StudentGroupMessages.this, "Error", Toast.LENGTH_LONG).show();
                    } else if (fileSize < 50) {
                        selectedUris.add(selectedFileUri);
                        showFileUploadDialog();
                    } else {
                        new AlertDialog.Builder(StudentGroupMessages.this).setMessage("File size exceeds 50 MB.")
                                .setCancelable(true).setPositiveButton("Ok", new PdfSizeOkListener()).show();

                    }
                }
            }
        }
        // A picked gallery image is not added directly. It goes to the crop screen, which writes
        // temp123.png into the data directory at most 1000 by 1000 px, and the result comes back
        // as UCrop.REQUEST_CROP.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedUri = data.getData();
                    String filePath = getFilesDirPath() + File.separator + "temp123.png";
                    File file = new File(filePath);
                    Uri destination = Uri.fromFile(file);
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(UCrop.EXTRA_INPUT_URI, selectedUri);
                    bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, destination);
                    bundle.putInt(UCrop.EXTRA_MAX_SIZE_X, 1000);
                    bundle.putInt(UCrop.EXTRA_MAX_SIZE_Y, 1000);
                    i.setClass(StudentGroupMessages.this, UCropActivity.class);
                    i.putExtras(bundle);
                    startActivityForResult(i, UCrop.REQUEST_CROP);

                }
            }
        }

        // Videos get a limit of 100 MB, with the same rounding down as for PDFs.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedFileUri = data.getData();
                    long fileSize = getFileSizeMb(selectedFileUri, "video");
                    if (fileSize < 0) {
                        Toast.makeText(StudentGroupMessages.this, "Error", Toast.LENGTH_LONG).show();
                    } else if (fileSize < 100) {
                        selectedUris.add(selectedFileUri);
                        showFileUploadDialog();
                    } else {
                        new AlertDialog.Builder(StudentGroupMessages.this).setMessage("File size exceeds 100 MB.")
                                .setCancelable(true).setPositiveButton("Ok", new VideoSizeOkListener()).show();
                    }
                }
            }
        }
        // The camera result carries no data to read. The photo is taken from the fixed test1.png
        // file and cropped into temp456.png.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {

                String filePath = getFilesDirPath() + File.separator + "temp456.png";
                File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(path, "test1.png");
                Uri selectedUri = FileProvider.getUriForFile(StudentGroupMessages.this, "com.renlatia.fgsonlinec.provider", file);

                File destinationFile = new File(filePath);
                Uri destination = Uri.fromFile(destinationFile);
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable(UCrop.EXTRA_INPUT_URI, selectedUri);
                bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, destination);
                bundle.putInt(UCrop.EXTRA_MAX_SIZE_X, 1000);
                bundle.putInt(UCrop.EXTRA_MAX_SIZE_Y, 1000);
                i.setClass(StudentGroupMessages.this, UCropActivity.class);
                i.putExtras(bundle);
                startActivityForResult(i, UCrop.REQUEST_CROP);
            }
        }


        // This branch receives the output of the crop screens started with UCrop.REQUEST_CROP.
        // The cropped image is the only kind of image added to
        // selectedUris.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The crop screen returns its output URI in the result intent, and that URI is what
            // gets uploaded.
            Uri imageUri = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            selectedUris.add(imageUri);
            showFileUploadDialog();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = (Throwable) data.getSerializableExtra(UCrop.EXTRA_ERROR);
            Toast.makeText(StudentGroupMessages.this, "Error", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns the size in whole megabytes, rounded down by integer division. Videos read
     * MediaStore's SIZE column, and everything else reads OpenableColumns.SIZE. A provider that
     * reports no size gives -1.
     */
    public final long getFileSizeMb(Uri contentUri, String typeOfFile) {
        long fileSize = 0;
        String fileSizeStr = null;
        Cursor cursor = null;
        // Videos are sized through MediaStore's SIZE column, and the cursor is closed in finally
        // even when the column lookup throws.
        if (typeOfFile.equals("video")) {
            try {
                String[] projection = {MediaStore.Video.Media.SIZE};
                cursor = getContentResolver().query(contentUri, projection, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                cursor.moveToFirst();
                fileSizeStr = cursor.getString(columnIndex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            fileSizeStr = readFileSizeString(StudentGroupMessages.this, contentUri);
        }
        if (fileSizeStr == null) return -1;
        // The size string is parsed as a long and divided by 1,048,576. For example, 157,286,400
        // bytes gives 150.
        fileSize = Long.valueOf(fileSizeStr);
        fileSize = fileSize / (1024 * 1024); // size in MB
        return fileSize;
    }

    /**
     * Queries only OpenableColumns.SIZE and returns it as a string. It returns null when the
     * provider stores no size, and the cursor is always closed.
     */
    public final String readFileSizeString(Context context, Uri contentUri) {
        String fileSize = null;

        Cursor cursor = null;
        try {
            String[] projection = { OpenableColumns.SIZE };
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
            cursor.moveToFirst();
            fileSize = cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileSize;
    }

    // Pushes a topic notification about the new message to the group
    public final void sendGroupNotification(String content) {

        // A new request queue is created on every call and stopped once the push is answered.
        RequestQueue volleyRequestQueue = Volley.newRequestQueue(this);

        JSONObject rootObject = new JSONObject();

        try {

            // The push is addressed to the topic named after the group id.
            rootObject.put("to", "/topics/" + getIntent().getStringExtra("groupId"));

            // The extra details go into a one-element JSON array that is stored in data.extra as a
            // string, so the receiver has to parse it again. The "from" value is fixed, and "sid"
            // carries the sender's user id.
            JSONArray extraJSONArray = new JSONArray();
            JSONObject extraJSONObject = new JSONObject();
            extraJSONObject.put("title", groupName);
            extraJSONObject.put("message", content);
            extraJSONObject.put("typeBucket", getIntent().getStringExtra("groupId"));
            extraJSONObject.put("from", "StoT");
            extraJSONObject.put("sid", preferences.getString("userId", ""));
            extraJSONArray.put(extraJSONObject);

            JSONObject dataJSONObject = new JSONObject();
            dataJSONObject.put("title", groupName);
            dataJSONObject.put("extra", extraJSONArray.toString());
            rootObject.put("data", dataJSONObject);

            // Both callbacks dismiss the shared loading dialog and stop this call's queue. The
            // error callback also shows the error text.
            NotificationRequest volleyRequest = new NotificationRequest(rootObject,
                    new Response.Listener<JSONObject>() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onResponse(JSONObject response) {

                            loadingDialog.dismiss();
                            volleyRequestQueue.stop();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    loadingDialog.dismiss();
                    volleyRequestQueue.stop();
                    // Failure in pushing the group message notification.
                    Toast.makeText(StudentGroupMessages.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            });

            volleyRequestQueue.add(volleyRequest);

        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            volleyRequestQueue.stop();
        }
    }
    /**
     * Builds a fresh dialog on each call and stores it in uploadDialog, which the close button
     * dismisses. The icon and label follow fileType, and an unrecognized type keeps the layout's
     * defaults.
     */
    public final void showFileUploadDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StudentGroupMessages.this);
        final android.view.View view = getLayoutInflater().inflate(R.layout.file_uploader_dialog_layout, null);
        dialogBuilder.setView(view);
        TextView fileName = view.findViewById(R.id.name);
        ImageView fileIcon = view.findViewById(R.id.file);
        // This local messageInput is the caption field inside the dialog, not the activity's main
        // input.
        EditText messageInput = view.findViewById(R.id.type_text);
        ImageButton close = view.findViewById(R.id.close);
        ImageButton open = view.findViewById(R.id.open);
        ImageButton insert = view.findViewById(R.id.insert);
        if (fileType.equals("png")) {
            fileIcon.setImageDrawable(getDrawable(R.drawable.photo_icon));
            fileName.setText("Image file");
        } else if (fileType.equals("pdf")) {
            fileIcon.setImageDrawable(getDrawable(R.drawable.pdf_icon));
            fileName.setText("PDF file");
        } else if (fileType.equals("mp4")) {
            fileIcon.setImageDrawable(getDrawable(R.drawable.video_icon));
            fileName.setText("Video file");
        }
        open.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                Intent i;
                // The preview screen is chosen by fileType, and the else branch covers "mp4". The
                // first selected URI is passed as "imageUri" for every type, along with position
                // "1".
                if (fileType.equals("pdf")) {
                    i = new Intent(StudentGroupMessages.this, FullScreenPDF.class);
                } else if (fileType.equals("png")) {
                    i = new Intent(StudentGroupMessages.this, FullScreenImage.class);
                } else {
                    i = new Intent(StudentGroupMessages.this, FullScreenVideo.class);
                }
                String selectedUri = selectedUris.get(0).toString();
                i.putExtra("imageUri", selectedUri);

                i.putExtra("position", "1");
                startActivity(i);


            }
        });
        insert.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // No blank check is done here, so a file can be sent with an empty caption.
                if (accessChecker.isConnected(StudentGroupMessages.this)) {
                    String inputMessageText = AppUtils.textOf(messageInput);
                    loadingText.setText("Sending...");
                    loadingDialog.show();
                    String fileTypePdf = "";
                    String fileTypePng = "";
                    String fileTypeMp4 = "";
                    // Exactly one of the three type fields gets a value: "pdf" for a PDF, "image"
                    // for "png", and "video" for anything else.
                    if (fileType.equals("pdf")) {
                        fileTypePdf = "pdf";
                    } else if (fileType.equals("png")) {
                        fileTypePng = "image";
                    } else {

                        fileTypeMp4 = "video";
                    }
                    Message newMessage = null;
                    String replyingToSomeone = replyName + "," + replyRole + "," + replyFileType + "," + replyPosterId + "," + replyVisibility;
                    if (replyMode) {
                        newMessage = new Message(inputMessageText, fileType, fileTypePdf, fileTypePng, fileTypeMp4, preferences.getString("userName", ""), preferences.getString("userId", ""), "student", "active", preferences.getString("userId", ""), replyingToSomeone, replyMessageText);
                    } else {
                        newMessage = new Message(inputMessageText, fileType, fileTypePdf, fileTypePng, fileTypeMp4, preferences.getString("userName", ""), preferences.getString("userId", ""), "student", "active", preferences.getString("userId", ""), "", "");
                    }
                    // This clears the caption field in this dialog, which shadows the activity's
                    // main input.
                    messageInput.setText("");
                    // The caption is handed to GroupMessageUploadSuccessListener, and failures go
                    // to FileMessageFailureListener.
                    FirebaseFirestore.getInstance().collection("Teachers").document(getIntent().getStringExtra("groupCreatedById")).collection("Groups").document(getIntent().getStringExtra("groupId")).collection("Messages").add(newMessage)
                            .addOnSuccessListener(new GroupMessageUploadSuccessListener(StudentGroupMessages.this, inputMessageText))
                            .addOnFailureListener(new FileMessageFailureListener(StudentGroupMessages.this));
                } else {
                    accessChecker.requestAccess(StudentGroupMessages.this, false);
                }
            }
        });
        close.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                uploadDialog.dismiss();
            }
        });
        uploadDialog = dialogBuilder.create();
        // Only the close button or a completed flow ends the dialog, because touches outside are
        // ignored.
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.show();
    }

    /**
     * Shrinks the menu from its width to 0 around the same center as the reveal, then hides the
     * menu and the overlay when the animation ends. menuOpen resets at once, so a click during the
     * animation opens the menu again.
     */
    public final void hideMenu() {
        menuOpen = false;
        int cx = menuView.getRight() - 200;
        int cy = menuView.getTop();
        int initialRadius = menuView.getWidth();
        Animator anim = ViewAnimationUtils.createCircularReveal(menuView, cx, cy, initialRadius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                menuView.setVisibility(android.view.View.INVISIBLE);
                menuView.setVisibility(android.view.View.GONE);
                overlayView.setVisibility(android.view.View.INVISIBLE);
                overlayView.setVisibility(android.view.View.GONE);
            }
        });
        anim.start();

    }

    /**
     * Signs out of Firebase first, then asks the system to clear all app data, which ends the
     * app's process when it succeeds. Any exception is only printed.
     */
    public final void clearAppData() {
        FirebaseAuth.getInstance().signOut();
        try {
            // Clearing app data
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_messages, menu);
        // The shared group menu is reused, and its search item is hidden on this screen.
        menu.findItem(R.id.search).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.info:
                // The info screen receives the group extras exactly as this activity got them.
                Intent infoIntent = new Intent(StudentGroupMessages.this, StudentGroupInfo.class);
                infoIntent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                infoIntent.putExtra("groupName", getIntent().getStringExtra("groupName"));
                infoIntent.putExtra("groupDescription", getIntent().getStringExtra("groupDescription"));
                infoIntent.putExtra("groupCreatedByEmail", getIntent().getStringExtra("groupCreatedByEmail"));
                infoIntent.putExtra("groupCreatedById", getIntent().getStringExtra("groupCreatedById"));
                infoIntent.putExtra("time", getIntent().getStringExtra("time"));
                infoIntent.putExtra("tag3", getIntent().getStringExtra("tag3"));

                startActivity(infoIntent);
                break;

        }
        return true;
    }

    @Override
    public void onStart() {
        // The fade transition is set before super.onStart.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStart();
        // Listening runs only between onStart and onStop, so Firestore updates stop while the
        // screen is hidden.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    /**
     * Sets the reply state that both send paths read while replyMode is on. An empty fileType is
     * stored as the string "null", so a text-only reply to A would read "A,teacher,null,u1,yes".
     */
    public final void showReplyTo(String message, String fileType, String who, String posterId, String whoRole, String visibility) {
        replyMode = true;
        replyMenu.setVisibility(android.view.View.VISIBLE);
        // The quoted text is first set as HTML and then overwritten with plain text below whenever
        // it is not empty.
        replyText.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        messageInput.setBackgroundResource(R.drawable.et_bg_typing_reply);
        replyName = who;
        replyRole = whoRole;
        replyVisibility = visibility;


        if (fileType.equals("")) {
            replyFileType = "null";

        } else {
            replyFileType = fileType;

        }
        replyPosterId = posterId;
        replyMessageText = message;

        if (message.equals("")) {
            replyText.setVisibility(android.view.View.GONE);
        } else {
            replyText.setVisibility(android.view.View.VISIBLE);
            replyText.setText(message);
        }
        String roleLetter = "";
        // The role is shown as T for teacher or S for student, and as a blank letter for any other
        // role.
        if (whoRole.toLowerCase().equals("teacher")) {
            roleLetter = "T";
        } else if (whoRole.toLowerCase().equals("student")) {
            roleLetter = "S";
        }
        replyWho.setText(who + "  " + roleLetter);
        if (fileType.equals("")) {
            replyFileIcon.setVisibility(android.view.View.GONE);
        } else {
            replyFileIcon.setVisibility(android.view.View.VISIBLE);
            if (fileType.equals("pdf")) {
                replyFileIcon.setImageDrawable(getDrawable(R.drawable.pdf_icon));
            } else if (fileType.equals("png")) {
                replyFileIcon.setImageDrawable(getDrawable(R.drawable.photo_icon));
            } else if (fileType.equals("mp4")) {
                replyFileIcon.setImageDrawable(getDrawable(R.drawable.video_icon));
            } else {
                replyFileIcon.setVisibility(android.view.View.GONE);
            }
        }
        // The close handler is attached again on each call. It hides the reply bar and turns
        // replyMode off but keeps the reply fields, which are ignored until the next reply.
        closeReplyButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                replyText.setText("");
                messageInput.setBackgroundResource(R.drawable.et_bg_typing);
                replyMenu.setVisibility(android.view.View.GONE);
                replyMode = false;
            }
        });
    }
    /**
     * Only dismisses the size warning dialog; the rejected file is not added to selectedUris.
     */
    private static class PdfSizeOkListener implements DialogInterface.OnClickListener {

        public PdfSizeOkListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    /**
     * Only dismisses the video size warning; the rejected video is not added to selectedUris.
     */
    private static class VideoSizeOkListener implements DialogInterface.OnClickListener {

        public VideoSizeOkListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

}
