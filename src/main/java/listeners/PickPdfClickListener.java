/*
 * Handles the PDF choice in the student's message screen. It closes the menu and records the
 * choice. It then asks for storage and camera permissions when they are missing, and otherwise
 * opens a PDF chooser.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import com.renlatia.fgsonlinec.student.StudentGroupMessages;

public final class PickPdfClickListener implements View.OnClickListener {
    public final StudentGroupMessages messages;

    @Override
    public final void onClick(View view) {
        messages.hideMenu();
        // Set before anything else, so the permission result opens the same picker, which uses
        // request code 9.
        messages.pickerType = "PDF";
        messages.fileType = "pdf";
        if (!StudentGroupMessages.hasStoragePermissions(messages)) {
            // Three permissions under code 100, the same set and code the video button uses.
            messages.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 100);
            return;
        }
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("application/pdf");
        // Openable limits the picker to items that can be opened as a stream.
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        messages.startActivityForResult(Intent.createChooser(pickIntent, "Select PDF"), 9);
    }

    public PickPdfClickListener(StudentGroupMessages messages) {
        this.messages = messages;
    }
}
