/*
 * Turns the evaluation scheme query result into nine parallel string lists on the owner's session,
 * one entry per document, so index i in every list describes the same scheme. On success it
 * replaces the session lists, hides the progress bar and opens the scheme dialog. On failure it
 * only hides the progress bar and shows a toast, leaving the session lists as they were.
 */
package app.quiz.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public final class EvaluationSchemeLoadListener implements OnCompleteListener<QuerySnapshot>{
    private final TeacherQuizGroup owner;
    private final ProgressBar progressBar;
    private final TextView messageText;

    public EvaluationSchemeLoadListener(TeacherQuizGroup owner, ProgressBar progressBar, TextView messageText) {
        this.owner = owner;
        this.progressBar = progressBar;
        this.messageText = messageText;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        if (task.isSuccessful()){
            // Fresh lists are built and swapped in whole, so a repeated load replaces earlier
            // entries rather than appending duplicates.
            ArrayList<String> schemeNames = new ArrayList<>();
            ArrayList<String> schemeDescriptions = new ArrayList<>();
            ArrayList<String> maxPoints = new ArrayList<>();
            ArrayList<String> maxPointIntervals = new ArrayList<>();
            ArrayList<String> minPoints = new ArrayList<>();
            ArrayList<String> minPointIntervals = new ArrayList<>();
            ArrayList<String> dipFunctions = new ArrayList<>();
            ArrayList<String> dipIntervals = new ArrayList<>();
            ArrayList<String> dipFinalPoints = new ArrayList<>();
            // Documents arrive in the query's ascending priority order, which becomes the index
            // order that the dialog and the selection use.
            for (QueryDocumentSnapshot document : task.getResult()){
                // A missing field reads as null and is still added, so every list keeps the same
                // length and alignment.
                schemeNames.add(document.getString("name"));
                schemeDescriptions.add(document.getString("description"));
                maxPoints.add(document.getString("maxPoint"));
                maxPointIntervals.add(document.getString("maxPointInterval"));
                minPoints.add(document.getString("minPoint"));
                minPointIntervals.add(document.getString("minPointInterval"));
                dipFunctions.add(document.getString("dipFunction"));
                dipIntervals.add(document.getString("dipInterval"));
                dipFinalPoints.add(document.getString("dipFinalPoint"));
            }
            owner.session.schemeNames = schemeNames;
            owner.session.schemeDescriptions = schemeDescriptions;
            owner.session.maxPoints = maxPoints;
            owner.session.maxPointIntervals = maxPointIntervals;
            owner.session.minPoints = minPoints;
            owner.session.minPointIntervals = minPointIntervals;
            owner.session.dipFunctions = dipFunctions;
            owner.session.dipIntervals = dipIntervals;
            owner.session.dipFinalPoints = dipFinalPoints;
            progressBar.setVisibility(View.GONE);
            // The dialog opens only after all nine session lists are assigned.
            owner.showEvaluationDialog(messageText);
        } else{
            progressBar.setVisibility(View.GONE);
            // Nothing is retried here; the next click on the scheme button queries again because
            // the names list is still empty.
            Toast.makeText(owner, "Please try again.", Toast.LENGTH_LONG).show();
        }
    }
}
