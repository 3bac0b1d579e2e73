package app.quiz.ui;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import util.AppUtils;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Opens a date picker for the quiz release date, then rewrites the release label with that date
 * and the current quizTime.
 */
public final class DatePickerClickListener implements View.OnClickListener {
    public void onClick(final View view) {
        this.quizGroup.draftText = "";
        this.input.setText((CharSequence)"");
        this.input.setHint((CharSequence)"");
        final Calendar instance = Calendar.getInstance();
        // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. Adding 0 keeps today as the initial
        // selection.
        instance.add(1, 0);
        instance.add(2, 0);
        instance.add(5, 0);
        final int value = instance.get(1);
        final int value2 = instance.get(2);
        final int value3 = instance.get(5);
        final DatePickerDialog dialog = new DatePickerDialog(this.quizGroup, (DatePickerDialog.OnDateSetListener)new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(final DatePicker datePicker, final int n, final int n2, final int n3) {
                // The month arrives 0-based, hence the + 1. Month index 2 and day 5 give "-3-5",
                // which the parser accepts and reformats as "-03-05".
                final String s = String.valueOf(n) + "-" + (n2 + 1) + "-" + n3;
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEE, d MMM, yyyy", Locale.getDefault());
                try {
                    final Date parse = new SimpleDateFormat("yyyy-MM-dd").parse(s);
                    DatePickerClickListener.this.quizGroup.quizIsoDate = simpleDateFormat.format(parse);
                    DatePickerClickListener.this.quizGroup.quizDate = simpleDateFormat2.format(parse);
                }
                catch (final ParseException ex) {
                    // On failure, quizIsoDate and quizDate keep their previous values, but the
                    // label is still rewritten.
                    ex.printStackTrace();
                }
                DatePickerClickListener.this.releaseLabel.setText((CharSequence)(AppUtils.newBuilder("It will be released on ").append(DatePickerClickListener.this.quizGroup.quizDate).append(" at ").append(DatePickerClickListener.this.quizGroup.quizTime).toString()));
            }
        }, value, value2, value3);
        // Past days cannot be chosen; today remains selectable.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000L);
        dialog.show();
    }

    public DatePickerClickListener(final TeacherQuizGroup quizGroup, final EditText input, final TextView releaseLabel) {
        super();
        this.quizGroup = quizGroup;
        this.input = input;
        this.releaseLabel = releaseLabel;
    }

    public final TextView releaseLabel;
    public final EditText input;
    public final TeacherQuizGroup quizGroup;
}
