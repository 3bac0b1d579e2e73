/*
 * Shows a group's members in a RecyclerView list that can be searched. The adapter keeps two
 * lists: allMembers, the full set given at construction, and members, the rows on screen.
 * MemberFilter builds a narrowed copy of allMembers from the search text and swaps it into
 * members, and onBindViewHolder then marks where that text matches in each row's name and details.
 * The adapter also holds state shared with the dialog and completion listeners in this package:
 * the context, the loading dialog and the connectivity checker.
 */
package app.group.callback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.AccessChecker;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Member;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MemberListAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * MemberStatusListener and the request listeners cast this to TeacherSingleGroup, so the
     * adapter must be built with that activity for those paths.
     */
    public Context context;

    /**
     * The rows currently shown: getItemCount and onBindViewHolder read it, and publishResults
     * replaces it. The positions used by MemberStatusListener index into this list, not
     * allMembers.
     */
    public List<Member> members;

    /**
     * The full member list. Filtering always reads from it, so a shorter query can widen a
     * narrowed view again.
     */
    public List<Member> allMembers;

    /**
     * The last search text seen by the filter; an empty value turns off highlighting in
     * onBindViewHolder.
     */
    public String query = "";

    /**
     * MemberStatusListener stores the dialog here when it starts a write, and the request
     * completion listeners dismiss it.
     */
    public AlertDialog loadingDialog;
    public MemberFilter filter;
    /**
     * Given to every view holder when it is created; if it is null, the holder's clicks do
     * nothing.
     */
    public MemberViewHolder.ClickListener clickListener;

    public AccessChecker accessChecker = new AccessChecker();

    /**
     * Filters allMembers by name or by the details line shown under the name. Android runs
     * performFiltering off the main thread and publishResults on it.
     */
    public final class MemberFilter extends Filter {
        public MemberFilter() {
        }

        @Override // android.widget.Filter
        public final Filter.FilterResults performFiltering(CharSequence charSequence) {
            // The query is stored before matching so that the next bind highlights the same text
            // the list was narrowed by.
            MemberListAdapter.this.query = charSequence.toString();
            Filter.FilterResults filterResults = new Filter.FilterResults();
            if (charSequence.length() > 0) {
                ArrayList<Member> filtered = new ArrayList<>();
                for (int i = 0; i < MemberListAdapter.this.allMembers.size(); i++) {
                    String name = MemberListAdapter.this.allMembers.get(i).getName();
                    StringBuilder sb = new StringBuilder();
                    // details is built the same way onBindViewHolder builds the second line, so a
                    // match here can be highlighted there. Example: type "student" and mobile
                    // number "555" give "Student, 555". The type must not be empty, since
                    // substring(0, 1) throws on an empty string.
                    sb.append(MemberListAdapter.this.allMembers.get(i).getType().substring(0, 1).toUpperCase());
                    sb.append(MemberListAdapter.this.allMembers.get(i).getType().substring(1));
                    sb.append(", ");
                    sb.append(MemberListAdapter.this.allMembers.get(i).getMobileNo());
                    String details = sb.toString();
                    // Matching ignores case and tests the name first; a member whose name and
                    // details both match is added only once.
                    if (name.toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        filtered.add(new Member(MemberListAdapter.this.allMembers.get(i).getName(), MemberListAdapter.this.allMembers.get(i).getEmail(), MemberListAdapter.this.allMembers.get(i).getMobileNo(), MemberListAdapter.this.allMembers.get(i).getCurrentClass(), MemberListAdapter.this.allMembers.get(i).getType(), MemberListAdapter.this.allMembers.get(i).getSchoolId(), MemberListAdapter.this.allMembers.get(i).getStatus(), MemberListAdapter.this.allMembers.get(i).getLoggedIn(), MemberListAdapter.this.allMembers.get(i).getLoggedInCode(), MemberListAdapter.this.allMembers.get(i).getTag1(), MemberListAdapter.this.allMembers.get(i).getTag2()));
                    } else if (details.toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        filtered.add(new Member(MemberListAdapter.this.allMembers.get(i).getName(), MemberListAdapter.this.allMembers.get(i).getEmail(), MemberListAdapter.this.allMembers.get(i).getMobileNo(), MemberListAdapter.this.allMembers.get(i).getCurrentClass(), MemberListAdapter.this.allMembers.get(i).getType(), MemberListAdapter.this.allMembers.get(i).getSchoolId(), MemberListAdapter.this.allMembers.get(i).getStatus(), MemberListAdapter.this.allMembers.get(i).getLoggedIn(), MemberListAdapter.this.allMembers.get(i).getLoggedInCode(), MemberListAdapter.this.allMembers.get(i).getTag1(), MemberListAdapter.this.allMembers.get(i).getTag2()));
                    } else {
                        continue;
                    }
                    // The copy also takes the member's id and timestamp, which a tap on its row sends on.
                    filtered.get(filtered.size() - 1).withID(MemberListAdapter.this.allMembers.get(i).userID);
                    filtered.get(filtered.size() - 1).setTimestamp(MemberListAdapter.this.allMembers.get(i).getTimestamp());
                }
                filterResults.count = filtered.size();
                filterResults.values = filtered;
            } else {
                filterResults.count = MemberListAdapter.this.allMembers.size();
                filterResults.values = MemberListAdapter.this.allMembers;
            }
            return filterResults;
        }

        @Override // android.widget.Filter
        public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            MemberListAdapter.this.members = (ArrayList) filterResults.values;
            MemberListAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one added_member_row and passes row taps to the adapter's ClickListener.
     * onBindViewHolder later replaces the tap handler with a MemberClickListener, so only the long
     * press still reaches this holder.
     */
    public static final class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public View rowView;
        public TextView nameText;
        public TextView emailText;
        public TextView statusText;
        public TextView profileText;
        public ClickListener listener;

        public interface ClickListener {
            void onItemClick();

            boolean onItemLongClick();
        }

        public MemberViewHolder(View rowView, ClickListener clickListener) {
            super(rowView);
            this.rowView = rowView;
            this.nameText = rowView.findViewById(R.id.name);
            this.emailText = this.rowView.findViewById(R.id.email);
            this.statusText = this.rowView.findViewById(R.id.status);
            this.profileText = this.rowView.findViewById(R.id.profile_text);
            this.listener = clickListener;
            rowView.setOnClickListener(this);
            rowView.setOnLongClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            // NO_POSITION means the row is no longer tied to an adapter item, as while it is being
            // removed, so the tap is dropped.
            if (this.listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                this.listener.onItemClick();
            }
        }

        @Override // android.view.View.OnLongClickListener
        public final boolean onLongClick(View view) {
            if (this.listener == null || getAdapterPosition() == RecyclerView.NO_POSITION) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
            return this.listener.onItemLongClick();
        }
    }

    @Override
    public final Filter getFilter() {
        if (this.filter == null) {
            this.filter = new MemberFilter();
        }
        return this.filter;
    }

    @Override
    public final int getItemCount() {
        return this.members.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MemberViewHolder memberViewHolder = (MemberViewHolder) viewHolder;
        String name = this.members.get(position).getName();
        StringBuilder sb = new StringBuilder();
        sb.append(this.members.get(position).getType().substring(0, 1).toUpperCase());
        sb.append(this.members.get(position).getType().substring(1));
        sb.append(", ");
        sb.append(this.members.get(position).getMobileNo());
        String details = sb.toString();
        // Recycled rows keep their old status visibility, so every branch sets it. The label is
        // hidden for any status other than the three shown here.
        if (this.members.get(position).getStatus().equals("requestReadOnly") || this.members.get(position).getStatus().equals("requestReadWrite")) {
            memberViewHolder.statusText.setVisibility(View.VISIBLE);
            memberViewHolder.statusText.setText("Request to join");
        } else if (this.members.get(position).getStatus().equals("inactive")) {
            memberViewHolder.statusText.setVisibility(View.VISIBLE);
            memberViewHolder.statusText.setText("Muted");
        } else {
            memberViewHolder.statusText.setVisibility(View.GONE);
        }
        // The avatar text is the first letter of the name in upper case, so the name must not be
        // empty.
        memberViewHolder.profileText.setText(this.members.get(position).getName().substring(0, 1).toUpperCase());
        if (!this.query.equals("")) {
            Locale locale = Locale.US;
            // Match start and end: query "an" against name "Anita" gives nameStart 0 and nameEnd 2,
            // so characters 0 and 1 are highlighted.
            int nameStart = name.toUpperCase(locale).indexOf(this.query.toUpperCase(locale));
            int nameEnd = this.query.length() + nameStart;
            int detailsStart = details.toUpperCase(locale).indexOf(this.query.toUpperCase(locale));
            int detailsEnd = this.query.length() + detailsStart;
            // A failed indexOf gives -1, and its end value then means nothing, so a span is set
            // only on a part that matched. This branch covers the cases where at most one part
            // matched. Example: query "55" against name "Anita" and details "Student, 555" gives
            // nameStart -1 and detailsStart 9, so only characters 9 and 10 of the details are
            // highlighted.
            if (nameStart == -1 || detailsStart == -1) {
                if (detailsStart != -1) {
                    SpannableString detailsSpan = new SpannableString(details);
                    // The details highlight keeps the normal style; the name highlight is bold. -1
                    // keeps the text size.
                    detailsSpan.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, -1, new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#33A1DE")}), null), detailsStart, detailsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    memberViewHolder.nameText.setText(name);
                    memberViewHolder.emailText.setText(detailsSpan);
                } else if (nameStart != -1) {
                    SpannableString nameSpan = new SpannableString(name);
                    nameSpan.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#33A1DE")}), null), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    memberViewHolder.nameText.setText(nameSpan);
                    memberViewHolder.emailText.setText(details);
                } else {
                    memberViewHolder.nameText.setText(name);
                    memberViewHolder.emailText.setText(details);
                }
            } else {
                SpannableString nameSpan = new SpannableString(name);
                nameSpan.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#33A1DE")}), null), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                memberViewHolder.nameText.setText(nameSpan);
                SpannableString detailsSpan = new SpannableString(details);
                detailsSpan.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, -1, new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#33A1DE")}), null), detailsStart, detailsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                memberViewHolder.emailText.setText(detailsSpan);
            }
        } else {
            memberViewHolder.nameText.setText(name);
            memberViewHolder.emailText.setText(details);
        }
        // Each bind sets a new MemberClickListener with this row's position, replacing the
        // holder's own tap handler, so the position stays current when a row is reused.
        memberViewHolder.rowView.setOnClickListener(new MemberClickListener(this, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each row gets clickListener as it stands when the holder is created; later changes to
        // the field do not reach existing holders.
        return new MemberViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.added_member_row, viewGroup, false), this.clickListener);
    }

    /**
     * Both lists start as the same reference, so the unfiltered view shows the list passed in.
     */
    public MemberListAdapter(Context context, List<Member> list) {
        this.members = list;
        this.context = context;
        this.allMembers = list;
    }
}
