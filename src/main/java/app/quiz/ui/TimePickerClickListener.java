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
 * Opens a 24-hour time picker that starts at the current hour and minute (Calendar fields 11 and
 * 12).
 */
public final class TimePickerClickListener implements View.OnClickListener {
    public void onClick(final View view) {
        this.quizGroup.draftText = "";
        this.input.setText((CharSequence)"");
        this.input.setHint((CharSequence)"");
        final Calendar instance = Calendar.getInstance();
        new TimePickerDialog(this.quizGroup, (TimePickerDialog.OnTimeSetListener)new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(final TimePicker timePicker, final int n, final int n2) {
                Date parse = null;
                try {
                    // Fields arrive unpadded, e.g. "9:5:00", and this parse accepts that.
                    parse = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(n + ":" + n2 + ":00");
                }
                catch (final ParseException ex) {
                    ex.printStackTrace();
                }
                // h is the 1-12 hour, so 12:30 shows as "12:30 PM", in English as the clash check
                // parses it. quizIsoTime stays 24-hour, e.g. "12:30:00".
                final String format = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(parse);
                TimePickerClickListener.this.quizGroup.quizTime = format;
                TimePickerClickListener.this.quizGroup.quizIsoTime = new SimpleDateFormat("HH:mm:ss").format(parse);
                TimePickerClickListener.this.releaseLabel.setText((CharSequence)(AppUtils.newBuilder("It will be released on ").append(TimePickerClickListener.this.quizGroup.quizDate).append(" at ").append(TimePickerClickListener.this.quizGroup.quizTime).toString()));
            }
        }, instance.get(11), instance.get(12), true).show();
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
