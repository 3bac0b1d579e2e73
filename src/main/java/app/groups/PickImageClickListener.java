package app.groups;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;

public final class PickImageClickListener implements View.OnClickListener {
    public final TeacherGroupMessages messages;

    @Override
    public final void onClick(View view) {
        this.messages.hideMenu();
        // File option and type are recorded before launch; the picker result comes back under
        // request code 10.
        this.messages.selectedFileOption = "Image";
        this.messages.fileType = "png";
        // A true result opens the picker; otherwise the permissions are asked for under code 100 on
        // this tap.
        if (TeacherGroupMessages.hasMediaPermissions(this.messages)) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            this.messages.startActivityForResult(intent, 10);
            return;
        }
        // Camera comes first in the request, as the result checks only the first answer.
        this.messages.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION}, 100);
    }

    public PickImageClickListener(TeacherGroupMessages teacherGroupMessages) {
        this.messages = teacherGroupMessages;
    }
}
