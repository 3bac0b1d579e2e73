/*
 * Watches a list adapter on the quiz statistics screen. Every insertion scrolls the list toward
 * its end and rewrites the subtitle with the new response count.
 */
package app.quiz.ui;

import androidx.recyclerview.widget.RecyclerView;

import util.AppUtils;

import com.renlatia.fgsonlinec.teacher.quiz_group.SingleQuizStatistics;

public final class ParticipantResponseObserver extends RecyclerView.AdapterDataObserver {
    @Override
    public final void onItemRangeInserted(final int positionStart, final int itemCount) {
        // The scroll target is the adapter's item count read after the insert, so the list heads
        // for its end.
        this.statistics.recyclerView.smoothScrollToPosition(this.statistics.adapter.getItemCount());
        // Zero gets a fixed text. Otherwise the adapter's getItemCount() is wrapped, e.g. 3 gives
        // "Participant responses (3)". positionStart is not read.
        if (this.statistics.adapter.getItemCount() == 0) {
            this.statistics.subTitleView.setText("Participant responses (0)");
            return;
        }
        this.statistics.subTitleView.setText(AppUtils.newBuilder("Participant responses (").append(String.valueOf(this.statistics.adapter.getItemCount())).append(")").toString());
    }

    public ParticipantResponseObserver(final SingleQuizStatistics statistics) {
        super();
        this.statistics = statistics;
    }

    /**
     * The screen whose recyclerView, adapter and subTitleView are read and changed; the
     * constructor sets it once.
     */
    public final SingleQuizStatistics statistics;
}
