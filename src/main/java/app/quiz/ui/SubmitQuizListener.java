/*
 * Validates a quiz draft on click and, if the draft passes, starts a check for scheduling clashes
 * before sending. It clears the shared input, then shows the first rule that fails in errorText:
 * no question text and no image, no answer, an answer over 30 characters, or no evaluation scheme.
 * A valid draft while online shows the sending dialog and queries the group's Messages for entries
 * with the same quizDate. The trimmed question and answer are handed to QuizScheduleCheckListener.
 * While offline, the access checker shows its prompt instead.
 */
package app.quiz.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;
import com.google.firebase.firestore.FirebaseFirestore;

public final class SubmitQuizListener implements View.OnClickListener {
    public void onClick(final View view) {
        // Hiding the error area first means an old message disappears when the new attempt passes.
        this.errorContainer.setVisibility(View.GONE);
        this.quizGroup.draftText = "";
        this.inputField.setText("");
        this.inputField.setHint("");
        // The question counts as missing only when all three checks hold: blank trimmed text,
        // imageAttachedFlag "no" and no queued image URIs. Either text or an image is enough.
        if (this.questionField.getText().toString().trim().equals("") && this.quizGroup.imageAttachedFlag.equals("no") && this.quizGroup.imageUris.size() == 0) {
            this.errorContainer.setVisibility(View.VISIBLE);
            this.errorText.setText("Select an image and/or type text");
        }
        else if (this.answerField.getText().toString().trim().equals("")) {
            this.errorContainer.setVisibility(View.VISIBLE);
            this.errorText.setText("Add answer");
        }
        else {
            // Length is measured after trimming, so "  abc  " counts as 3; exactly 30 characters
            // pass and 31 fail.
            if (this.answerField.getText().toString().trim().length() > 30) {
                this.errorContainer.setVisibility(View.VISIBLE);
                this.errorText.setText("Answer exceeds 30 characters");
                return;
            }
            // selectedSchemeIndex -1 means no evaluation scheme has been added yet.
            if (this.quizGroup.session.selectedSchemeIndex != -1) {
                // The connectivity check comes after all the local checks, so a draft with errors
                // reports them even while offline.
                if (this.quizGroup.accessChecker.isConnected(this.quizGroup)) {
                    // The trimmed strings are captured now, so later edits to the fields do not
                    // change what QuizScheduleCheckListener receives.
                    final String question = this.questionField.getText().toString().trim();
                    final String answer = this.answerField.getText().toString().trim();
                    // The dialog is shown before the asynchronous query starts, and this method
                    // never dismisses it.
                    quizGroup.sendingDialog.show();
                    // Query this group's messages for the chosen quiz date
                    FirebaseFirestore.getInstance().collection("Teachers").document(quizGroup.getIntent().getStringExtra("groupCreatedById")).collection("Groups")
                            .document(quizGroup.getIntent().getStringExtra("groupId")).collection("Messages").whereEqualTo("quizDate", quizGroup.quizDate).get()
                            .addOnCompleteListener(new QuizScheduleCheckListener(quizGroup, question, answer, this.errorContainer, this.errorText));
                }
                else {
                    // Offline, the no-internet prompt is shown instead and nothing
                    // is queried.
                    this.quizGroup.accessChecker.requestAccess(this.quizGroup, false);
                }
            }
            else {
                this.errorContainer.setVisibility(View.VISIBLE);
                this.errorText.setText("Add evaluation scheme");
            }
        }
    }

    public SubmitQuizListener(final TeacherQuizGroup quizGroup, final RelativeLayout errorContainer, final EditText inputField, final TextView questionField, final TextView errorText, final TextView answerField) {
        super();
        this.quizGroup = quizGroup;
        this.errorContainer = errorContainer;
        this.inputField = inputField;
        this.questionField = questionField;
        this.errorText = errorText;
        this.answerField = answerField;
    }

    public final TextView answerField;
    public final TextView errorText;
    public final TextView questionField;
    public final EditText inputField;
    public final RelativeLayout errorContainer;
    public final TeacherQuizGroup quizGroup;
}
