/*
 * Handles a click that opens evaluation scheme selection. It first resets the compose input and
 * status panel, then treats the owner's session lists as a cache: when no scheme names are held it
 * queries the EvaluationScheme collection and hands the result to EvaluationSchemeLoadListener,
 * which fills the session and shows the dialog; otherwise it shows the dialog at once.
 */
package app.quiz.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public final class EvaluationSchemeClickListener implements View.OnClickListener {
    private final TeacherQuizGroup owner;
    private final  EditText editText;
    private final  TextView statusText;
    private final  RelativeLayout statusLayout;
    private final ProgressBar progressBar;
    private final TextView messageText;

    public EvaluationSchemeClickListener(TeacherQuizGroup owner, EditText editText, TextView statusText, RelativeLayout statusLayout, ProgressBar progressBar, TextView messageText) {
        this.owner = owner;
        this.editText = editText;
        this.statusText = statusText;
        this.statusLayout = statusLayout;
        this.progressBar = progressBar;
        this.messageText = messageText;
    }

    @Override
    public void onClick(View view)
    {
        owner.draftText = "";
        editText.setText("");
        editText.setHint("");
        statusText.setText("");
        statusLayout.setVisibility(View.GONE);
        // An empty list means nothing is loaded, so if the collection itself returns no documents,
        // every click queries again.
        if (owner.session.schemeNames.size() == 0){
            // The progress bar stays visible until the load listener hides it, on success or
            // failure.
            progressBar.setVisibility(View.VISIBLE);
            FirebaseFirestore.getInstance().collection("EvaluationScheme")
                    .orderBy(FieldPath.of("priority"), Query.Direction.ASCENDING)
                    .get()
                    .addOnCompleteListener(new EvaluationSchemeLoadListener(owner, progressBar, messageText));
        }
        else{
            owner.showEvaluationDialog(messageText);
        }
    }
}
