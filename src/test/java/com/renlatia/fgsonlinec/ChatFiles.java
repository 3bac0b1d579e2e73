/*
 * Acts as a content provider under two authorities and holds helpers the chat tests share. Picked
 * files and media entries are real files in the cache dir, one folder per authority. A Uri's bytes
 * can be written with picked or write and read back with file and bytes. query reports a size from
 * statedSizes when the name has an entry, and from the file's length otherwise. Media inserts are
 * recorded in media. Both maps are static, so each test must call install first to clear them and
 * register the provider.
 */
package com.renlatia.fgsonlinec;

import static com.renlatia.fgsonlinec.TestHost.map;
import static com.renlatia.fgsonlinec.TestHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.renlatia.fgsonlinec.model.Message;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.LocalServer;

/**
 * The device's content for the chat tests: files a user picks (authority "picked", with the size
 * the picker states; a stated null is no size) and the MediaStore (authority "media", keeping the inserted entries with
 * their values and bytes); and what the chat tests share.
 */
public class ChatFiles extends ContentProvider {
    /**
     * Keyed by a Uri's last path segment. A key mapped to null makes query report no size, and a
     * missing key makes it report the file's length.
     */
    public static final Map<String, Long> statedSizes = new HashMap<>();
    /**
     * Keeps insertion order, so entries come back in the order the app inserted them.
     */
    public static final Map<Uri, ContentValues> media = new LinkedHashMap<>();

    public static void install() {
        statedSizes.clear();
        media.clear();
        // Both registrations use this class and share the static maps above.
        Robolectric.setupContentProvider(ChatFiles.class, "picked");
        Robolectric.setupContentProvider(ChatFiles.class, "media");
    }

    /** Points NotificationRequest where OnLaunch does: the Control document's pushUrl and pushKey. */
    public static void pushSettings() {
        Task<DocumentSnapshot> control = FirebaseFirestore.getInstance().collection("Control").document("Version1_0").get();
        // The get is asynchronous; idle lets it finish before getResult is called.
        idle();
        NotificationRequest.url = control.getResult().getString("pushUrl");
        NotificationRequest.serverKey = control.getResult().getString("pushKey");
    }

    /** A picked file with these bytes; statedSize (when not negative) is the size the picker reports. */
    public static Uri picked(String name, byte[] bytes, long statedSize) throws IOException {
        Uri uri = Uri.parse("content://picked/" + name);
        write(file(uri), bytes);
        // A negative statedSize leaves no entry, so query falls back to the file's length.
        if (statedSize >= 0) statedSizes.put(name, statedSize);
        return uri;
    }

    /** Stores an object in Storage at this path, as an upload does. */
    public static void store(String path, byte[] bytes) throws IOException {
        File file = File.createTempFile("upload", ".bin");
        write(file, bytes);
        // idle lets the upload complete before the caller reads it back.
        FirebaseStorage.getInstance().getReference().child(path).putFile(Uri.fromFile(file));
        idle();
    }

    public static byte[] stored(String path) throws IOException {
        Task<Uri> url = FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl();
        idle();
        // Reads the download URL's path as a local file path.
        return bytes(new File(url.getResult().getPath()));
    }

    public static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored and the result is the encoded bytes of
        // a 40 by 30 image.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static File file(Uri uri) {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device-" + uri.getAuthority());
        // Each authority gets its own folder, so "picked/a" and "media/a" are different files.
        // mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        return new File(dir, uri.getLastPathSegment());
    }

    public static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** A message's fields as "message|fileExtention|pdf|image|video|by name|by id|by type|status|visibility|extra1|extra2". */
    public static String fields(Message m) {
        return String.join("|", m.getMessage(), m.getFileExtention(), m.getPdfFile(), m.getImageFile(), m.getVideoFile(), m.getPostedByName(),
                m.getPostedById(), m.getPostedByType(), m.getStatus(), m.getStudentVisibility(), m.getExtra1(), m.getExtra2());
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static View row(RecyclerView list, int i) {
        // The tall 480 by 4000 layout turns rows into children. getChildAt counts laid-out
        // children, which match adapter positions only while the list sits at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(i);
    }

    /** Types into the chat's input and taps send. */
    public static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.type_text)).setText(text);
        chat.findViewById(R.id.insert).performClick();
        idle();
    }

    /** Opens the attach menu and taps one of its buttons. */
    public static void attach(Activity chat, int button) {
        chat.findViewById(R.id.file).performClick();
        // Unlike send, this does not idle.
        chat.findViewById(button).performClick();
    }

    /** Picks a PDF, then a video, whose provider states no size; gives the toast of each pick, "|"-joined. */
    public static String pickUnsized(Activity chat) throws IOException {
        Uri unsized = picked("unsized", new byte[10], -1);
        // picked with -1 stores nothing, so the null is put in explicitly. query then reports a
        // null size instead of the 10-byte length.
        statedSizes.put("unsized", null);
        StringBuilder toasts = new StringBuilder();
        for (int button : new int[]{R.id.pdf_file, R.id.video_file}) {
            // Resets before each pick so the toast read afterwards comes from that pick.
            ShadowToast.reset();
            attach(chat, button);
            pick(chat, unsized);
            toasts.append(ShadowToast.getTextOfLatestToast()).append('|');
        }
        return toasts.toString();
    }

    /** Gives the picker's answer for the last started picker. */
    public static void pick(Activity chat, Uri uri) {
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // Answers the picker with RESULT_OK and the Uri as data, the way a real picker's result
        // arrives.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    public static void waitForPush(int before, Dialog sending) throws InterruptedException {
        // Waits until at least one push beyond before has arrived and the sending dialog has
        // closed.
        TestHost.waitFor(() -> LocalServer.pushes().size() > before && !sending.isShowing());
    }

    /** The newest push as "to|title|message|typeBucket|from|sid". */
    public static String lastPush() throws Exception {
        List<LocalServer.Push> pushes = LocalServer.pushes();
        JSONObject body = pushes.get(pushes.size() - 1).body;
        // The data's extra field is a JSON string holding an array, and its first element carries
        // the fields.
        JSONObject extra = new JSONArray(body.getJSONObject("data").getString("extra")).getJSONObject(0);
        return String.join("|", body.getString("to"), extra.getString("title"), extra.getString("message"), extra.getString("typeBucket"),
                extra.getString("from"), extra.getString("sid"));
    }

    /** The given extras of an Intent, "|"-joined. */
    public static String extras(Intent intent, String... keys) {
        StringBuilder extras = new StringBuilder();
        // A missing extra appends "null", and every key ends with '|', so two keys give "a|b|".
        for (String key : keys) extras.append(intent.getStringExtra(key)).append('|');
        return extras.toString();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_size"});
        // getOrDefault returns a stored null when the key is present, so only names with no entry
        // use the file length. That length is computed on every call anyway.
        Long stated = statedSizes.getOrDefault(uri.getLastPathSegment(), file(uri).length());
        // Sends the size as a string, or as null when a null size was stated.
        cursor.addRow(new Object[]{stated != null ? String.valueOf(stated) : null});
        return cursor;
    }

    /** Whether "w" truncates is the provider's choice (only "wt" promises it); this one truncates. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode.equals("w") ? "wt" : mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids count up from the map's size: the first insert gets id 1 and the second id 2.
        Uri entry = ContentUris.withAppendedId(uri, media.size() + 1);
        // Stores a copy, so later changes by the caller do not alter the recorded entry.
        media.put(entry, new ContentValues(values));
        return entry;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Merges the new values into the stored entry and always reports one row.
        media.get(uri).putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Reports 1 when an entry was removed and 0 when the Uri was unknown.
        return media.remove(uri) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
