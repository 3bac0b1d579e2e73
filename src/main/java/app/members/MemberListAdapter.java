/*
 * Backs a searchable RecyclerView of group members. Each row shows the name, a line built from the
 * capitalized type and mobile number, an avatar letter and a status label. MemberFilter runs each
 * search against allMembers, records the text in searchText and swaps in the matching list.
 * onBindViewHolder then uses searchText to colour the matched text in every row. A tap on a row
 * goes to MemberRowClickListener with its position, and the dialog field is dismissed by
 * AcceptRequestListener and DeleteRequestListener when their tasks finish.
 */
package app.members;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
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

public final class MemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public Context context;
    /**
     * The list currently shown; the filter replaces it, so bound positions index into this list
     * and not into allMembers.
     */
    public List<Member> members;
    /**
     * Must be set before rows are created, because each holder keeps the listener it was built
     * with.
     */
    public MemberViewHolder.MemberClickListener clickListener;

    /**
     * Last search text recorded by the filter; while it is empty no highlighting is done.
     */
    public String searchText = "";
    /**
     * Dismissed by both request listeners when their task ends, so it must be non-null by then.
     */
    public AlertDialog dialog;

    public MemberFilter filter;
    /**
     * Full list that every search runs against.
     */
    public List<Member> allMembers;

    public MemberListAdapter(Context context, List<Member> members) {

        super();
        this.members = members;
        this.context = context;
        // Both fields start as the same list object and stay that way until a non-empty search
        // replaces members.
        allMembers = members;

    }

    public AccessChecker accessChecker = new AccessChecker();


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.added_member_row, viewGroup, false);
        return new MemberViewHolder(v, clickListener);

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        MemberViewHolder holder = (MemberViewHolder)viewHolder;
        final String memberName = members.get(position).getName();
        // Built exactly as in performFiltering so the highlight falls where the filter matched.
        // For type "student" and mobile "12345" it gives "Student, 12345". Type and name must be
        // non-empty or substring throws.
        String emailString = members.get(position).getType().substring(0, 1).toUpperCase() + members.get(position).getType().substring(1) + ", " + members.get(position).getMobileNo();

        // Both request statuses share one label. Every other status hides the label, which must be
        // reset because a recycled holder may still show an old one.
        if (members.get(position).getStatus().equals("requestReadOnly") || members.get(position).getStatus().equals("requestReadWrite")) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("Request to join");
        } else if (members.get(position).getStatus().equals("inactive")){
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("Muted");
        } else {
            holder.statusText.setVisibility(View.GONE);
        }

        holder.avatarText.setText(members.get(position).getName().substring(0, 1).toUpperCase());

        // Highlight the search text where it occurs in the name and/or the type line
        if (!searchText.equals("")) {

            // Case-insensitive match in both texts, where -1 means no match. For name "Anita" and
            // search "nit", startPos is 1 and endPos 4, so characters 1 to 3 get the span.
            int startPos = memberName.toUpperCase(Locale.US).indexOf(searchText.toUpperCase(Locale.US));
            int endPos = startPos + searchText.length();

            int startPosEmail = emailString.toUpperCase(Locale.US).indexOf(searchText.toUpperCase(Locale.US));
            int endPosEmail = startPosEmail + searchText.length();

            // Four cases: a match in both texts, only the type line, only the name, or neither.
            // Every branch sets both TextViews, so a recycled row never keeps a stale highlight.
            if ((startPos != -1) && (startPosEmail != -1)) {

                Spannable spanStr = new SpannableString(memberName);

                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#33A1DE")});
                // Name matches are bold blue and type line matches are blue at normal weight; a
                // size of -1 leaves the text size unchanged.
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);

                spanStr.setSpan(highlightSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.nameText.setText(spanStr);

                Spannable spanStrEmail = new SpannableString(emailString);

                ColorStateList blueColorEmail = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#33A1DE")});
                TextAppearanceSpan highlightSpanEmail = new TextAppearanceSpan(null, Typeface.NORMAL, -1, blueColorEmail, null);

                spanStrEmail.setSpan(highlightSpanEmail, startPosEmail, endPosEmail, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.emailText.setText(spanStrEmail);

            } else if (startPosEmail != -1) {

                Spannable spanStrEmail = new SpannableString(emailString);

                ColorStateList blueColorEmail = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#33A1DE")});
                TextAppearanceSpan highlightSpanEmail = new TextAppearanceSpan(null, Typeface.NORMAL, -1, blueColorEmail, null);

                spanStrEmail.setSpan(highlightSpanEmail, startPosEmail, endPosEmail, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.nameText.setText(memberName);
                holder.emailText.setText(spanStrEmail);

            } else if (startPos != -1) {

                Spannable spanStr = new SpannableString(memberName);

                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#33A1DE")});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);

                spanStr.setSpan(highlightSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.nameText.setText(spanStr);
                holder.emailText.setText(emailString);

            } else {

                holder.nameText.setText(memberName);
                holder.emailText.setText(emailString);

            }

        } else {

            // With no search text both views get plain strings, which also clears spans left from
            // an earlier search.
            holder.nameText.setText(memberName);
            holder.emailText.setText(emailString);

        }

        // Replaces the click listener the holder set on rowView in its constructor, so taps go to
        // MemberRowClickListener with this bound position while long presses still reach the
        // holder.
        holder.rowView.setOnClickListener(new MemberRowClickListener(this, position));

    }




    @Override
    public final int getItemCount() {

        // Counts the shown list, so after a search only the matches are counted.
        return members.size();

    }


    /**
     * Looks up the row's four TextViews once per inflated row so binding does not search the
     * layout each time.
     */
    public static final class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public View rowView;

        public TextView nameText;
        public TextView emailText;
        public TextView statusText;
        public TextView avatarText;

        public MemberViewHolder.MemberClickListener clickListener;


        public MemberViewHolder(View rowView, final MemberClickListener listener) {

            super(rowView);

            this.rowView = rowView;
            this.nameText = this.rowView.findViewById(R.id.name);
            this.emailText = this.rowView.findViewById(R.id.email);
            this.statusText = this.rowView.findViewById(R.id.status);
            this.avatarText = this.rowView.findViewById(R.id.profile_text);

            clickListener = listener;
            rowView.setOnClickListener(this);
            rowView.setOnLongClickListener(this);

        }

        @Override
        public final void onClick(View view) {

            // NO_POSITION means the holder is no longer tied to an item, for example during a
            // removal; such clicks are dropped.
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onItemClick();
            }

        }

        @Override
        public final boolean onLongClick(View view) {

            // Returns false when there is no listener, so the long press is not consumed.
            return clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION ? clickListener.onItemLongClick() : false;

        }

        /**
         * Neither callback receives a position; the holder only checks that one exists before
         * calling.
         */
        public interface MemberClickListener {
            void onItemClick();
            boolean onItemLongClick();
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and then reused for every search.
        if (filter == null)
            filter = new MemberFilter();
        return filter;
    }

    public final class MemberFilter extends Filter {

        @Override
        public final Filter.FilterResults performFiltering(CharSequence constraint) {

            // Filter calls this on a worker thread; searchText is written here and read by
            // onBindViewHolder once publishResults rebinds the rows.
            searchText = constraint.toString();
            FilterResults results = new FilterResults();

            ArrayList<Member> filteredList = new ArrayList<>();

            // An empty search hands back allMembers itself rather than a copy.
            if(constraint.length() > 0){

                for(int i=0; i < allMembers.size();i++) {

                    String memberName = allMembers.get(i).getName();
                    // A search for "stu" matches a member of type "student" through "Student, ..."
                    // even when the name has no match.
                    String emailString = allMembers.get(i).getType().substring(0, 1).toUpperCase() + allMembers.get(i).getType().substring(1) + ", " + allMembers.get(i).getMobileNo();

                    if (memberName.toUpperCase().contains(constraint.toString().toUpperCase()) || emailString.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        // Matches are copied into new Member objects, so allMembers itself is
                        // never changed by a search.
                        filteredList.add(new Member(allMembers.get(i).getName(), allMembers.get(i).getEmail(), allMembers.get(i).getMobileNo(), allMembers.get(i).getCurrentClass(), allMembers.get(i).getType(), allMembers.get(i).getSchoolId(), allMembers.get(i).getStatus(), allMembers.get(i).getLoggedIn(), allMembers.get(i).getLoggedInCode(), allMembers.get(i).getTag1(), allMembers.get(i).getTag2()));
                        // The copy also takes the member's id and timestamp, which a tap on its row sends on.
                        filteredList.get(filteredList.size() - 1).withID(allMembers.get(i).userID);
                        filteredList.get(filteredList.size() - 1).setTimestamp(allMembers.get(i).getTimestamp());
                    }

                }

                results.count = filteredList.size();
                results.values = filteredList;

            } else {

                results.count = allMembers.size();
                results.values = allMembers;

            }

            return results;

        }


        @Override
        public final void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread; the shown list is swapped and every row is rebound, which
            // redraws the highlights for the new searchText.
            members = (ArrayList<Member>) results.values;
            notifyDataSetChanged();

        }
    }

}
