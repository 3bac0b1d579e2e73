/*
 * Backs the searchable, checkable invite list: the filter swaps which members are shown,
 * onBindViewHolder draws each row and hands its checkbox and click to per-position listeners, and
 * the selection lives in lists on the adapter. Because selection is kept by position, every change
 * of the shown list has to clear it, which publishResults does through deselectAll.
 */
package app.group.callback;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Member;
import com.renlatia.fgsonlinec.teacher.single_group.TeacherSingleGroupAddMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite list of TeacherSingleGroupAddMember, with a checkbox per row. users holds the rows
 * shown and allUsers the full list; both start as the list passed in. selectedIds holds the checked
 * positions in users as strings, kept by MemberCheckListener.
 */
public final class MemberAdapter extends RecyclerView.Adapter implements Filterable {

    public Context context;
    public List<Member> users;
    public List<Member> allUsers;
    public List<String> selectedIds = new ArrayList<>();
    /**
     * Emptied only by clearSelection; deselectAll leaves it as it is.
     */
    public List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Set by TeacherSingleGroupAddMember and dismissed by InviteSentListener.
     */
    public AlertDialog loadingDialog;
    public UserFilter filter;

    public MemberAdapter(Context context, List<Member> list) {
        this.context = context;
        this.users = list;
        // Both fields start as the same list object, and an empty search sets users back to
        // allUsers itself, not to a copy.
        this.allUsers = list;
    }

    /**
     * Case-insensitive search over the name. A new list drops the selection, whose positions
     * belonged to the old one.
     */
    public final class UserFilter extends Filter {
        @Override
        public final Filter.FilterResults performFiltering(CharSequence charSequence) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            // An empty query shows everyone; otherwise the query is compared upper-cased against
            // upper-cased names, so "an" matches both "Ann" and "DAN".
            if (charSequence.length() > 0) {
                ArrayList<Member> arrayList = new ArrayList<>();
                for (Member user : allUsers) {
                    // Members without a name never match a non-empty query.
                    if (user.getName() != null && user.getName().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        arrayList.add(user);
                    }
                }
                filterResults.values = arrayList;
            } else {
                filterResults.values = allUsers;
            }
            return filterResults;
        }

        @Override
        public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // Runs on the main thread after performFiltering; the cast holds because both branches
            // store a List of Member.
            users = (List<Member>) filterResults.values;
            // deselectAll also calls notifyDataSetChanged, which redraws the rows from the new
            // list.
            deselectAll();
        }
    }

    public static final class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView emailText;
        public TextView profileText;
        public CheckBox checkBox;

        public UserViewHolder(View rowView) {
            super(rowView);
            nameText = rowView.findViewById(R.id.name);
            emailText = rowView.findViewById(R.id.email);
            profileText = rowView.findViewById(R.id.profile_text);
            checkBox = rowView.findViewById(R.id.check_box);
        }
    }

    @Override
    public final Filter getFilter() {
        // One filter is made on the first call and returned on every later one.
        if (filter == null) {
            filter = new UserFilter();
        }
        return filter;
    }

    @Override
    public final int getItemCount() {
        return users.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new UserViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.invite_member_row, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        UserViewHolder holder = (UserViewHolder) viewHolder;
        String name = users.get(position).getName();
        holder.nameText.setText(name);
        holder.emailText.setText(users.get(position).getEmail());
        // The avatar letter is the name's first character upper-cased, so "ruth" shows "R"; a
        // missing or empty name shows nothing.
        holder.profileText.setText(name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
        // A recycled row shows the state of its new position, without reporting it as a change.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Positions are kept as strings, so row 3 is shown checked when selectedIds holds "3".
        holder.checkBox.setChecked(selectedIds.contains(String.valueOf(position)));
        holder.checkBox.setOnCheckedChangeListener(new MemberCheckListener(this, position));
        holder.itemView.setOnClickListener(new AdapterClickListener(this, position));
    }

    public final void refresh() {
        notifyDataSetChanged();
    }

    public final void deselectAll() {
        selectedIds.clear();
        // Clearing the selection also hides the add button of the invite screen, which is held
        // there in a static field.
        TeacherSingleGroupAddMember.addFab.setVisibility(View.GONE);
        notifyDataSetChanged();
    }

    /**
     * Unlike deselectAll, this also empties selectedPositions and leaves the add button as it is.
     */
    public final void clearSelection() {
        selectedIds.clear();
        selectedPositions.clear();
        notifyDataSetChanged();
    }
}
