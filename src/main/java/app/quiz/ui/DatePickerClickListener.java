/*
 * Lets the teacher choose the quiz release date. A click clears the shared input and opens a date
 * picker that starts on today and refuses earlier days. The chosen day is stored on the group
 * twice, as yyyy-MM-dd in quizIsoDate and as a readable weekday, day and month form in quizDate.
 * The release label is then rebuilt from quizDate and the group's current quizTime.
 */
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

public final class DatePickerClickListener implements View.OnClickListener {
    public void onClick(final View view) {
        // Clearing draftText takes the input out of question and answer mode, so QuizInputWatcher
        // ignores it while a date is picked.
        this.quizGroup.draftText = "";
        this.input.setText("");
        this.input.setHint("");
        final Calendar calendar = Calendar.getInstance();
        // Adding 0 to YEAR, MONTH and DAY_OF_MONTH keeps today as the initial selection.
        calendar.add(Calendar.YEAR, 0);
        calendar.add(Calendar.MONTH, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 0);
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so no
        // adjustment is made before passing it on.
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog dialog = new DatePickerDialog(this.quizGroup, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(final DatePicker datePicker, final int selectedYear, final int selectedMonth, final int selectedDay) {
                // The picker's month is zero-based, hence the +1. For example, year Y, month index
                // 0 and day 5 give "Y-1-5", with no zero padding.
                final String dateText = String.valueOf(selectedYear) + "-" + (selectedMonth + 1) + "-" + selectedDay;
                // Both output formatters use the device locale, so the weekday and month names in
                // quizDate follow the device language.
                final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                final SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, d MMM, yyyy", Locale.getDefault());
                try {
                    // Numeric fields separated by "-" parse even with one digit, so "Y-1-5" is
                    // read like "Y-01-05".
                    final Date pickedDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateText);
                    DatePickerClickListener.this.quizGroup.quizIsoDate = isoFormat.format(pickedDate);
                    DatePickerClickListener.this.quizGroup.quizDate = displayFormat.format(pickedDate);
                }
                catch (final ParseException ex) {
                    // If parsing fails, quizIsoDate and quizDate keep their earlier values, and
                    // the label below is still rebuilt from them.
                    ex.printStackTrace();
                }
                DatePickerClickListener.this.releaseLabel.setText(AppUtils.newBuilder("It will be released on ").append(DatePickerClickListener.this.quizGroup.quizDate).append(" at ").append(DatePickerClickListener.this.quizGroup.quizTime).toString());
            }
        }, year, month, day);
        // The minimum is set one second before now, so today stays selectable while all earlier
        // days are disabled.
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
