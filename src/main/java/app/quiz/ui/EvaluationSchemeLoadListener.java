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

/**
 * Loads evaluation schemes into nine parallel session lists and then opens the selection dialog.
 */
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
            ArrayList<String> f1 = new ArrayList<>();
            ArrayList<String> f2 = new ArrayList<>();
            ArrayList<String> f3 = new ArrayList<>();
            ArrayList<String> f4 = new ArrayList<>();
            ArrayList<String> f5 = new ArrayList<>();
            ArrayList<String> f6 = new ArrayList<>();
            ArrayList<String> f7 = new ArrayList<>();
            ArrayList<String> f8 = new ArrayList<>();
            ArrayList<String> f9 = new ArrayList<>();
            // Documents arrive in the query's order, ascending priority. Index i in every list
            // refers to the same scheme. A missing field adds null, which keeps the lists aligned.
            for (QueryDocumentSnapshot document : task.getResult()){
                f1.add(document.getString("name"));
                f2.add(document.getString("description"));
                f3.add(document.getString("maxPoint"));
                f4.add(document.getString("maxPointInterval"));
                f5.add(document.getString("minPoint"));
                f6.add(document.getString("minPointInterval"));
                f7.add(document.getString("dipFunction"));
                f8.add(document.getString("dipInterval"));
                f9.add(document.getString("dipFinalPoint"));
            }
            // Replaces the session lists wholesale. If the result is empty, schemeNames stays
            // empty and the next click queries again.
            owner.session.stringListA = f1;
            owner.session.stringListB = f2;
            owner.session.stringListC = f3;
            owner.session.stringListD = f4;
            owner.session.stringListE = f5;
            owner.session.stringListF = f6;
            owner.session.stringListG = f7;
            owner.session.stringListH = f8;
            owner.session.stringListI = f9;
            // The progress bar is hidden on both the success and the failure path.
            progressBar.setVisibility(View.GONE);
            owner.showEvaluationDialog(messageText);
        } else{
            progressBar.setVisibility(View.GONE);
            Toast.makeText(owner, "Please try again.", Toast.LENGTH_LONG).show();
        }
    }
}
