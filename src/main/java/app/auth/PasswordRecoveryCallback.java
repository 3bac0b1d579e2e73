package app.auth;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlatia.fgsonlinec.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

import u4.dd;
import u4.gb;
import u4.ub;

public final class PasswordRecoveryCallback implements a5.d<k6.r_2> {
    public final LoginActivity activity;
    public final String email;
    public final Dialog dialog;
    public final TextView statusView;
    public final Button submitButton;
    public final Button cancelButton;
    public final EditText emailInput;
    public final ProgressBar progressBar;

    public PasswordRecoveryCallback(LoginActivity activity1, String string, Dialog dialog1, TextView textView, Button button, Button button2, EditText editText, ProgressBar progressBar1) {
        activity = activity1;
        email = string;
        dialog = dialog1;
        statusView = textView;
        submitButton = button;
        cancelButton = button2;
        emailInput = editText;
        progressBar = progressBar1;
    }

    @Override
    public final void a(a5.i_2<k6.r_2> task) {
        k6.r_2 r = task.m();
        if (!r.a().isEmpty()) {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            String trimmed = email.trim();
            Objects.requireNonNull(firebaseAuth);
            j4.a_2.u(trimmed);
            j4.a_2.u(trimmed);

            k6.a_2.a_3 builder = new k6.a_2.a_3();
            k6.a_2 settings = new k6.a_2(builder);
            settings.l = 1;
            gb g = firebaseAuth.e;
            i6.d app = firebaseAuth.a;
            String code = firebaseAuth.i;
            Objects.requireNonNull(g);
            settings.l = 1;
            dd<Void, m6.y_2> task1 = new ub(trimmed, settings, code);
            task1.d(app);
            a5.i_2<Void> t = g.b(task1);
            t.c(new a5.d<Void>() {
                @Override
                public final void a(a5.i_2<Void> task) {
                    if (task.q()) {
                        dialog.dismiss();
                        activity.showMessage("Password recovery instructions has been sent to '" + email + "'.");
                    } else {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText("Please try again.");
                        submitButton.setClickable(true);
                        submitButton.setEnabled(true);
                        cancelButton.setClickable(true);
                        cancelButton.setEnabled(true);
                        emailInput.setClickable(true);
                        emailInput.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            return;
        }

        statusView.setVisibility(View.VISIBLE);
        statusView.setText("Email not registered");
        submitButton.setClickable(true);
        submitButton.setEnabled(true);
        cancelButton.setClickable(true);
        cancelButton.setEnabled(true);
        emailInput.setClickable(true);
        emailInput.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }
}
