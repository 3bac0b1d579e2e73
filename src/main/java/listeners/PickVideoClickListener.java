/*
 * Handles the video choice in the student's message screen. It closes the menu and records the
 * choice. It then asks for storage and camera permissions when they are missing, and otherwise
 * opens a video picker suited to the Android version.
 */
package listeners;

import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.renlatia.fgsonlinec.student.StudentGroupMessages;

public final class PickVideoClickListener implements View.OnClickListener {
    public final StudentGroupMessages messages;

    @Override
    public final void onClick(View view) {
        messages.hideMenu();
        // Set before anything else, so the permission result opens the same picker, which uses
        // request code 12.
        messages.pickerType = "Video";
        messages.fileType = "mp4";
        if (!StudentGroupMessages.hasStoragePermissions(messages)) {
            // Same three permissions and code 100 as the PDF button; only the recorded picker type
            // tells the two apart.
            messages.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 100);
            return;
        }
        Intent pickIntent;
        // From API 29 the video is chosen through the document picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.setType("video/*");
        } else {
            // Below API 29, the video is picked straight from the media store's shared video
            // collection.
            pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        // Both branches use code 12, so one result handler takes either kind of pick.
        messages.startActivityForResult(pickIntent, 12);
    }

    public PickVideoClickListener(StudentGroupMessages messages) {
        this.messages = messages;
    }
}
