package app.quiz.ui;

import androidx.recyclerview.widget.RecyclerView;

import strings.AppUtils;

import com.renlatia.fgsonlinec.teacher.quiz_group.SingleQuizStatistics;

public final class ParticipantResponseAdapter extends RecyclerView.g_2 {
    @Override
    public final void c(final int n) {
        this.statistics.recyclerView.i0(this.statistics.adapter.k());
        // Zero gets a fixed text. Otherwise the value from adapter.k() is wrapped, e.g. 3 gives
        // "Participant responses (3)". The argument n is not read.
        if (this.statistics.adapter.k() == 0) {
            this.statistics.subTitleView.setText((CharSequence)"Participant responses (0)");
            return;
        }
        this.statistics.subTitleView.setText((CharSequence)AppUtils.newBuilder("Participant responses (").append(String.valueOf(this.statistics.adapter.k())).append(")").toString());
    }

    public ParticipantResponseAdapter(final SingleQuizStatistics statistics) {
        super();
        this.statistics = statistics;
    }

    public final SingleQuizStatistics statistics;
}
