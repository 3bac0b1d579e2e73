/*
 * Opens the first picked image in the FullScreenImage activity, but only when the owner's image
 * extension is "png", which the image picker sets; before launching, it resets the compose input
 * and status panel.
 */
package app.quiz.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.fgsonlinec.FullScreenImage;
import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

public final class FullScreenImageClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // With any other extension the click does nothing, not even the reset.
        if (owner.imageExtension.equals("png")){
            owner.draftText = "";
            editText.setText("");
            editText.setHint("");
            statusText.setText("");
            statusLayout.setVisibility(View.GONE);
            Intent pick = new Intent(owner, FullScreenImage.class);
            // The URI and the position are both passed as strings, and the first entry of
            // imageUris must exist.
            pick.putExtra("imageUri", owner.imageUris.get(0).toString());
            pick.putExtra("position", "1");
            owner.startActivity(pick);
        }
    }

    private final TeacherQuizGroup owner;
    private final  EditText editText;
    private final  TextView statusText;
    private final  RelativeLayout statusLayout;

    public FullScreenImageClickListener(TeacherQuizGroup owner, EditText editText, TextView statusText, RelativeLayout statusLayout){
        this.owner = owner;
        this.editText = editText;
        this.statusText = statusText;
        this.statusLayout = statusLayout;
    }
}
