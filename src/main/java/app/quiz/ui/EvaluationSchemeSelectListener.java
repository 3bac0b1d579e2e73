/*
 * Shows the selected evaluation scheme in the status panel, using the index held in the owner's
 * session; with no selection it shows a prompt instead.
 */
package app.quiz.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

public final class EvaluationSchemeSelectListener implements View.OnClickListener {
    private final TeacherQuizGroup owner;
    private final TextView messageText;
    private final RelativeLayout statusLayout;

    public EvaluationSchemeSelectListener(TeacherQuizGroup owner, TextView messageText, RelativeLayout statusLayout) {
        this.owner = owner;
        this.messageText = messageText;
        this.statusLayout = statusLayout;
    }

    @Override
    public void onClick(View view) {
        // Both branches make the panel visible again, so this reset only clears the previous text.
        messageText.setText("");
        statusLayout.setVisibility(View.GONE);
        int selectedIndex = owner.session.selectedSchemeIndex;
        // -1 marks no selection; any other value must be a valid index into the session's parallel
        // name and description lists.
        if(selectedIndex == -1){
            statusLayout.setVisibility(View.VISIBLE);
            messageText.setText("Select a evaluation scheme");
        }else{
            statusLayout.setVisibility(View.VISIBLE);
            messageText.setText(owner.session.schemeNames.get(selectedIndex) + System.getProperty("line.separator") + owner.session.schemeDescriptions.get(selectedIndex));
        }
    }
}
