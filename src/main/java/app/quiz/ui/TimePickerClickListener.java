/*
 * Lets the teacher pick the quiz release time, starting from the current moment. A click clears
 * the shared input and draft mode before opening the picker. The chosen time is stored on the
 * group as a 12-hour display string in quizTime and a 24-hour HH:mm:ss string in quizIsoTime. The
 * release label is then rebuilt from the group's quizDate and the new quizTime.
 */
package app.quiz.ui;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import util.AppUtils;

import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Opens a 24-hour time picker that starts at the current hour and minute.
 */
public final class TimePickerClickListener implements View.OnClickListener {
    public void onClick(final View view) {
        this.quizGroup.draftText = "";
        this.input.setText("");
        this.input.setHint("");
        final Calendar calendar = Calendar.getInstance();
        new TimePickerDialog(this.quizGroup, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(final TimePicker timePicker, final int hourOfDay, final int minute) {
                Date pickedTime = null;
                try {
                    // The string has no zero padding; for example, hour 9 and minute 5 give
                    // "9:5:00", which this parser still reads as 09:05:00.
                    pickedTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(hourOfDay + ":" + minute + ":00");
                }
                catch (final ParseException ex) {
                    ex.printStackTrace();
                }
                // h is the 1-12 hour, so 12:30 shows as "12:30 PM", in English as the clash check
                // parses it. quizIsoTime stays 24-hour, e.g. "12:30:00".
                final String displayTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(pickedTime);
                TimePickerClickListener.this.quizGroup.quizTime = displayTime;
                // This formatter uses the default locale, unlike the English display formatter
                // above.
                TimePickerClickListener.this.quizGroup.quizIsoTime = new SimpleDateFormat("HH:mm:ss").format(pickedTime);
                TimePickerClickListener.this.releaseLabel.setText(AppUtils.newBuilder("It will be released on ").append(TimePickerClickListener.this.quizGroup.quizDate).append(" at ").append(TimePickerClickListener.this.quizGroup.quizTime).toString());
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    public TimePickerClickListener(final TeacherQuizGroup quizGroup, final EditText input, final TextView releaseLabel) {
        super();
        this.quizGroup = quizGroup;
        this.input = input;
        this.releaseLabel = releaseLabel;
    }

    public final TextView releaseLabel;
    public final EditText input;
    public final TeacherQuizGroup quizGroup;
}
