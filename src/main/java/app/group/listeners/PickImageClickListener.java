/*
 * Starts picking an image to send in group messages. It records the picker type and file type
 * first, then either opens the gallery or asks for permissions.
 */
package app.group.listeners;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.renlatia.fgsonlinec.student.StudentGroupMessages;

public final class PickImageClickListener implements View.OnClickListener {
    public final StudentGroupMessages messages;

    @Override
    public final void onClick(View view) {
        messages.hideMenu();
        // These fields are set before the permission check, so they are already in place for
        // whichever path follows. fileType "png" makes the stored file name end in ".png" in
        // GroupMessageUploadSuccessListener.
        messages.pickerType = "Image";
        messages.fileType = "png";
        // The picker opens when hasStoragePermissions returns true. The permission request happens
        // only when it returns false, and the request uses code 100.
        if (StudentGroupMessages.hasStoragePermissions(messages)) {
            Intent pickIntent = new Intent("android.intent.action.PICK",
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 10 is how the activity's result handler tells this pick apart from
            // other results.
            messages.startActivityForResult(pickIntent, 10);
            return;
        }
        // The request also covers the camera along with storage read and write.
        String[] permissions = new String[]{"android.permission" +
                ".WRITE_EXTERNAL_STORAGE", "android.permission" +
                ".READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
        messages.requestPermissions(permissions, 100);
    }

    public PickImageClickListener(StudentGroupMessages messages) {
        this.messages = messages;
    }
}
