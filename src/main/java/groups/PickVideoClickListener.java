/*
 * Handles the video choice in the teacher's message screen. It closes the menu and records the
 * choice. It then asks for permissions when they are missing, and otherwise opens a video picker
 * suited to the Android version.
 */
package groups;

import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;

public final class PickVideoClickListener implements View.OnClickListener {
    public final TeacherGroupMessages messages;

    @Override
    public final void onClick(View view) {
        this.messages.hideMenu();
        // File option and type are recorded first, so the permission result opens the same
        // picker; the picker result comes back under request code 12.
        this.messages.selectedFileOption = "Video";
        this.messages.fileType = "mp4";
        if (!TeacherGroupMessages.hasMediaPermissions(this.messages)) {
            // Same permissions and code 100 as the PDF button; only the recorded option tells the
            // two apart.
            this.messages.requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_MEDIA_LOCATION"}, 100);
            return;
        }
        Intent intent;
        // From API 29 the video is chosen through the document picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
        } else {
            // Below API 29, the video is picked straight from the media store's shared video
            // collection.
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        // Both branches use code 12, so one result handler takes either kind of pick.
        this.messages.startActivityForResult(intent, 12);
    }

    public PickVideoClickListener(TeacherGroupMessages teacherGroupMessages) {
        this.messages = teacherGroupMessages;
    }
}
