/*
 * Starts picking a gallery image for the quiz: resets the compose input and status panel, records
 * on the owner an image upload source with extension "png", then launches the system picker.
 */
package app.quiz.ui;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

public final class PickImageClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view)
    {
        owner.draftText = "";
        editText.setText("");
        editText.setHint("");
        statusText.setText("");
        statusLayout.setVisibility(View.GONE);
        // These are set before the picker opens, so they stay set even if the pick is cancelled;
        // the full-screen handler relies on the extension.
        owner.uploadSource = "Image";
        owner.imageExtension = "png";
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chosen image comes back to the owner activity under request code 10.
        owner.startActivityForResult(pick, 10);
    }

    private final TeacherQuizGroup owner;
    private final  EditText editText;
    private final  TextView statusText;
    private final  RelativeLayout statusLayout;

    public PickImageClickListener(TeacherQuizGroup owner, EditText editText, TextView statusText, RelativeLayout statusLayout){
        this.owner = owner;
        this.editText = editText;
        this.statusText = statusText;
        this.statusLayout = statusLayout;
    }
}
