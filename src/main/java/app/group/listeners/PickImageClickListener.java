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
        // Set before launching. fileType "png" becomes the extension of the stored file name, and
        // the picker uses request code 10.
        messages.pickerType = "Image";
        messages.fileType = "png";
        // Missing permissions are requested with code 100; the picker opens once they are granted.
        String[] permissions = StudentGroupMessages.missingStoragePermissions(messages);
        if (permissions.length > 0) {
            messages.requestPermissions(permissions, 100);
            return;
        }
        Intent pickIntent = new Intent("android.intent.action.PICK",
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        messages.startActivityForResult(pickIntent, 10);
    }

    public PickImageClickListener(StudentGroupMessages messages) {
        this.messages = messages;
    }
}
