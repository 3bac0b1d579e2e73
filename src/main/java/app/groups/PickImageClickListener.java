package app.groups;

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
        // Missing permissions are asked for under code 100, and the picker opens once they are
        // granted.
        String[] missing = TeacherGroupMessages.missingMediaPermissions(this.messages);
        if (missing.length > 0) {
            this.messages.requestPermissions(missing, 100);
            return;
        }
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        TeacherGroupMessages teacherGroupMessages = this.messages;
        teacherGroupMessages.startActivityForResult(intent, 10);
    }

    public PickImageClickListener(TeacherGroupMessages teacherGroupMessages) {
        this.messages = teacherGroupMessages;
    }
}
