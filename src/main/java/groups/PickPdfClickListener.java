/*
 * Handles the PDF choice in the teacher's message screen. It closes the menu and records the
 * choice. It then asks for permissions when they are missing, and otherwise opens a PDF chooser.
 */
package groups;

import android.content.Intent;
import android.view.View;

import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;

public final class PickPdfClickListener implements View.OnClickListener {
    public final TeacherGroupMessages messages;

    @Override
    public final void onClick(View view) {
        this.messages.hideMenu();
        // File option and type are recorded first, so the permission result opens the same
        // picker; the picker result comes back under request code 9.
        this.messages.selectedFileOption = "PDF";
        this.messages.fileType = "pdf";
        if (!TeacherGroupMessages.hasMediaPermissions(this.messages)) {
            // The video button uses the same four permissions and code 100.
            this.messages.requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_MEDIA_LOCATION"}, 100);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        // Openable limits the picker to items that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        this.messages.startActivityForResult(Intent.createChooser(intent, "Select PDF"), 9);
    }

    public PickPdfClickListener(TeacherGroupMessages teacherGroupMessages) {
        this.messages = teacherGroupMessages;
    }
}
