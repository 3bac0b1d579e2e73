/*
 * Shows the group list in a RecyclerView and lets the user search it. Three lists run side by side
 * by index: groups, counts (unread badge text) and labels (latest message text). onBindViewHolder
 * reads all three at one position, so they must keep the same length and order. GroupFilter
 * searches the full lists in allGroups, allCounts and allLabels, then swaps in the matches and the
 * search text, which binding highlights; each row's click goes to GroupRowClickListener, which
 * alerts or calls openGroup.
 */
package app.group.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.student.StudentGroupMessages;
import com.renlatia.fgsonlinec.student.quiz_group.StudentQuizGroup;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;

import text.GroupCodeGenerator;
import util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class GroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable
{
    public AlertDialog dialog ;
    public List<Group> groups;
    /**
     * Badge text per row, index-aligned with groups; "0" hides the badge and shows the description
     * instead of the label.
     */
    public List<String> counts;
    public List<String> labels;
    /**
     * Full, unfiltered lists; the filter reads only these, so each new search starts from every
     * group, not from the previous matches.
     */
    public List<Group> allGroups;
    public List<String> allCounts, allLabels;
    /**
     * Activated state per position, read at bind with false as the default.
     */
    public SparseBooleanArray checkedItems;
    /**
     * Passed to each new view holder, which forwards long clicks to it.
     */
    public GroupViewHolder.RowCallback listener;
    public SharedPreferences prefs;
    public GroupFilter groupFilter;
    public Context context;
    /**
     * Host fragment; GroupRowClickListener casts it to GroupsFragment.
     */
    public final androidx.fragment.app.Fragment fragment;

    /**
     * Empty means no highlight; publishResults sets it to the last filtered text.
     */
    public String searchText = "";

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        GroupViewHolder holder = (GroupViewHolder) viewHolder;
        // Replacing "files" removes every occurrence of that text from the files directory path,
        // e.g. /data/user/0/pkg/files becomes /data/user/0/pkg/, the parent folder.
        StringBuilder picPath = new StringBuilder()
                .append(context.getFilesDir().getAbsolutePath().replace("files",""))
                .append("grPic_");
        // loadGroupImage builds the same path and downloads into it, so this file is the cached
        // copy of the group picture.
        String path = GroupCodeGenerator.buildPath(picPath, (groups.get(position)).userID, ".png");
        if (AppUtils.fileExists(path))
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The cached picture is downloaded again when the stored count is a multiple of 4 or
            // equals 1: counts 0, 1, 4 and 8 download, while 2, 3 and 5 show the cached file. The
            // count is only read here.
            int count = prefs.getInt("groupImgCount", 0);
            if ((count % 4 == 0) || (count == 1)) {
                // A placeholder shows first because the download finishes later.
                if (groups.get(position).getTag3()!= null && groups.get(position).getTag3().equals("quiz"))
                    holder.imageView.setImageResource(R.drawable.group_img_quiz);
                else
                    holder.imageView.setImageResource(R.drawable.group_img);
                loadGroupImage(position, holder.imageView);
            }
            else {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                holder.imageView.setImageBitmap(bitmap);
            }
        }
        else {
            // Without a cached file the placeholder stays unless the download succeeds.
            if (groups.get(position).getTag3()!= null && groups.get(position).getTag3().equals("quiz"))
                holder.imageView.setImageResource(R.drawable.group_img_quiz);
            else
                holder.imageView.setImageResource(R.drawable.group_img);
            loadGroupImage(position, holder.imageView);
        }

        String name = "";
        // Quiz rows add the score from tag4: an empty tag4 gives "Maths (0 point)", and "12" gives
        // "Maths (12 points)"; tag4 must not be null for quiz rows.
        if(groups.get(position).getTag3()!= null && groups.get(position).getTag3().equals("quiz")) {
            if((groups.get(position).getTag4()).equals("")){
                name = groups.get(position).getName() + " (0 point)";
            }
            else
                name = groups.get(position).getName() + " (" + groups.get(position).getTag4() + " points)";
        }else
            name = groups.get(position).getName();

        String label= groups.get(position).getDescription();

        // With no unread count the description shows, cut when longer than 42 characters to its
        // first 40 plus "...": 50 characters become 43, while 41 or 42 stay whole.
        if(counts.get(position).equals("0")) {
            holder.countView.setVisibility(View.GONE);
            if(label.length()>42){
                label = label.substring(0,40)+"...";
            }
        }
        else {
            // With unread messages the badge shows the count, and the stored label replaces the
            // description, uncut.
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(counts.get(position));
            label = labels.get(position);
        }

        if (groups.get(position).getCreatedOrInvited().equals("invitationPending")) {
            holder.pendingView.setVisibility(View.VISIBLE);
        }
        else {
            holder.pendingView.setVisibility(View.GONE);
        }

        /*Search Highlight Code*/
        if(!searchText.equals("")) {
            // Case-insensitive match using Locale.US, where -1 means no match. nameEnd = nameStart +
            // search length, e.g. "ath" in "Maths" spans 1 to 4.
            int nameStart = name.toUpperCase(Locale.US).indexOf(searchText.toUpperCase(Locale.US));
            int nameEnd = nameStart + searchText.length();

            int labelStart = label.toUpperCase(Locale.US).indexOf(searchText.toUpperCase(Locale.US));
            int labelEnd = labelStart + searchText.length();

            // Only the first match in each text is colored. The name is searched with its points
            // suffix and the label may be a notification label, while the filter matched name or
            // description, so a listed row can show no highlight.
            if(nameStart!=-1 && labelStart!=-1) {
                Spannable nameSpan = new SpannableString(name);
                // One empty state set matches every view state, so the blue always applies; size
                // -1 keeps the view's text size, and only name matches are bold.
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#33A1DE")});
                TextAppearanceSpan nameHighlight = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                nameSpan.setSpan(nameHighlight, nameStart, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(nameSpan);

                Spannable labelSpan = new SpannableString(label);
                TextAppearanceSpan labelHighlight = new TextAppearanceSpan(null, Typeface.NORMAL, -1, blueColor, null);
                labelSpan.setSpan(labelHighlight, labelStart, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.descriptionView.setText(labelSpan);

            }else if(labelStart!=-1){
                Spannable labelSpan = new SpannableString(label);
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#33A1DE")});
                TextAppearanceSpan labelHighlight = new TextAppearanceSpan(null, Typeface.NORMAL, -1, blueColor, null);
                labelSpan.setSpan(labelHighlight, labelStart, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(name);
                holder.descriptionView.setText(labelSpan);
            }else if(nameStart!=-1){
                Spannable nameSpan = new SpannableString(name);
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#33A1DE")});
                TextAppearanceSpan nameHighlight = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                nameSpan.setSpan(nameHighlight, nameStart, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(nameSpan);
                holder.descriptionView.setText(label);
            }
            else{
                holder.nameView.setText(name);
                holder.descriptionView.setText(label);
            }
        } else{
            holder.nameView.setText(name);
            holder.descriptionView.setText(label);
        }


         /*Search Highlight Code*/

        holder.itemView.setActivated(this.checkedItems.get(position, false));
        // This replaces the click listener the view holder set on itemView, so plain clicks reach
        // GroupRowClickListener, not RowCallback. The position is fixed at bind, and the rebind
        // after filtering sets a new one.
        holder.itemView.setOnClickListener(new GroupRowClickListener(this, position));
    }

    /**
     * Downloads the picture at Groups/grPic_<id>.png from Firebase Storage into the local path
     * onBindViewHolder checks, overwriting the cached copy. On success ImageLoadListener decodes
     * it into imageView; on failure the quiz or plain placeholder is set again.
     */
    public final void loadGroupImage(final int position, final ImageView imageView) {
        StringBuilder picPath = new StringBuilder()
                .append(context.getFilesDir().getAbsolutePath().replace("files", ""))
                .append("grPic_");
        final String path = GroupCodeGenerator.buildPath(picPath, groups.get(position).userID, ".png");
        File file = new File(path);
        final FileDownloadTask task = FirebaseStorage.getInstance()
                .getReference().child("Groups/grPic_" + groups.get(position).userID+".png")
                .getFile(file);
        ImageLoadListener imageLoadListener = new ImageLoadListener(path, imageView);
        task.addOnSuccessListener(imageLoadListener);
        // Captured now, so the failure callback uses this group even if a filter swaps the lists
        // before it runs.
        final Group group = groups.get(position);
        OnFailureListener failureCallback = new OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
                if (group.getTag3()!= null && group.getTag3().equals("quiz"))
                    imageView.setImageResource(R.drawable.group_img_quiz);
                else
                    imageView.setImageResource(R.drawable.group_img);
            }
        };
        task.addOnFailureListener(failureCallback);
    }

    /**
     * Starts the group's screen: tag3 "quiz" opens the quiz screen, and any other or null tag3
     * opens the messages screen, with the group's fields as extras.
     */
    public final void openGroup(int position)
    {
        String formatTime = "";
        // The pattern is applied in the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yy hh:mm a");
        Date date;
        // The timestamp's seconds become milliseconds; a group without one shows the current time.
        if (groups.get(position).getTimestamp() != null) date = new Date(groups.get(position).getTimestamp().getSeconds() * 1000L);
        else {
            date = new Date();
        }
        String dateString = simpleDateFormat.format(date);
        // The text is split around the space at index 9: characters 0 to 8 hold "dd MMM yy" when
        // the month name has three letters, index 10 onward holds "hh:mm a", and " at " joins
        // them.
        String formatDate = dateString.substring(0, 9);
        String formatTiming = dateString.substring(10);
        formatTime = formatDate + " at " + formatTiming;
        Intent intent;
        if (groups.get(position).getTag3() != null) {
            if (groups.get(position).getTag3().equals("quiz"))
                intent = new Intent(context, StudentQuizGroup.class);
            else intent = new Intent(context, StudentGroupMessages.class);
        } else
            intent = new Intent(context, StudentGroupMessages.class);

        // groupId is userID, the same id used in the picture path.
        intent.putExtra("groupId", groups.get(position).userID);
        intent.putExtra("groupName", groups.get(position).getName());
        intent.putExtra("groupDescription", groups.get(position).getDescription());
        intent.putExtra("groupCreatedByEmail", groups.get(position).getCreatedByEmail());
        intent.putExtra("groupCreatedById", groups.get(position).getCreatedById());
        intent.putExtra("status", groups.get(position).getStatus());
        intent.putExtra("time", formatTime);
        intent.putExtra("tag3", groups.get(position).getTag3());
        intent.putExtra("tag4", groups.get(position).getTag4());
        intent.putExtra("tag5", groups.get(position).getTag5());
        context.startActivity(intent);
    }


    @Override
    public final Filter getFilter()
    {
        // Created once and reused, so the count and label lists performFiltering fills sit on the
        // same object publishResults reads.
        if(groupFilter == null)
            groupFilter = new GroupFilter();
        return groupFilter;
    }


    @Override
    public final int getItemCount()
    {
        return groups.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.student_group_row, viewGroup, false);
        // Each holder gets the listener as it is now; a later change to the field does not reach
        // existing holders.
        return new GroupViewHolder(view, this.listener);
    }

    public GroupsAdapter(Context context, List <Group> groups, List<String> counts, List<String> labels, androidx.fragment.app.Fragment fragment)
    {
        this.groups = groups;
        this.counts = counts;
        this.labels = labels;
        this.context = context;
        this.fragment = fragment;
        // Both fields start as the same list; the filter always searches allGroups and only
        // reassigns groups.
        // counts and labels are kept beside them the same way, so a filtered row keeps its badge.
        this.allGroups = groups;
        this.allCounts = counts;
        this.allLabels = labels;
        // Starts empty, so every row binds as not activated.
        this.checkedItems = new SparseBooleanArray();
    }

    //Filter

    public final class GroupFilter extends Filter{
        // The counts and labels of the matches, in the same order; publishResults shows them.
        public List<String> filteredCounts, filteredLabels;

        @Override
        public final FilterResults performFiltering(CharSequence constraint) {
            // Runs off the main thread; searchText is stored in publishResults instead.
            List <Group> filteredData;
            // Fresh lists each run; they are fields so publishResults can read them, as
            // results.values carries only the groups.
            filteredCounts = new ArrayList<>();
            filteredLabels = new ArrayList<>();
            FilterResults results = new FilterResults();
            // A non-empty search keeps each group whose name or description contains it, ignoring
            // case in the default locale; name and description must not be null. Example: Maths
            // and Art with "ma" keep only Maths, with its count and label.
            if(constraint.length() > 0) {
                filteredData = new ArrayList <>();
                for (int i = 0; i < (allGroups).size(); i++) {
                    String name =(allGroups).get(i).getName();
                    String description =(allGroups).get(i).getDescription();

                    if( name.toUpperCase().contains(constraint.toString().toUpperCase()) ||
                            description.toUpperCase().contains(constraint.toString().toUpperCase())
                            ) {
                        // Each match is a new Group with the same fields, id and timestamp, so the
                        // filtered list holds its own objects.
                        Group group = new Group(allGroups.get(i).getName(), allGroups.get(i).getDescription(), allGroups.get(i).getCreatedByEmail(),allGroups.get(i).getCreatedById(), allGroups.get(i).getGroupCode(), allGroups.get(i).getGroupCodeRw(), allGroups.get(i).getGroupCodePrefix(), allGroups.get(i).getCreatedOrInvited(), allGroups.get(i).getStatus(), allGroups.get(i).getTag1(), allGroups.get(i).getTag2(), allGroups.get(i).getTag3(), allGroups.get(i).getTag4(), allGroups.get(i).getTag5(), allGroups.get(i).getTag6());
                        group.withID(allGroups.get(i).userID);
                        group.setTimestamp(allGroups.get(i).getTimestamp());
                        filteredData.add(group);
                        filteredCounts.add(allCounts.get(i));
                        filteredLabels.add(allLabels.get(i));
                    }
                }
                results.count =filteredData.size();

             }else{
                // An empty search restores the full lists themselves, not copies.
                filteredData = allGroups;
                filteredCounts = allCounts;
                filteredLabels = allLabels;
                results.count =(allGroups).size();


            }
            results.values = filteredData;
           return results;
        }

        @Override
        public final void publishResults(CharSequence constraint, final FilterResults results) {
            // The cast needs results.values to be an ArrayList: a search always gives one, and an
            // empty search gives one only when the adapter was built with an ArrayList.
            groups=(ArrayList) results.values;
            // Stored with the list it filtered so the next bind highlights this text.
            searchText = constraint.toString();
            counts = filteredCounts;
            labels = filteredLabels;
            // A full rebind, so every visible row's highlight follows the new text.
            notifyDataSetChanged();

        }
    }

    /**
     * Holds one row's views and forwards plain and long clicks to RowCallback, without the
     * position.
     */
    public static final class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        public View itemView;
        public TextView nameView;
        public TextView descriptionView;
        public TextView pendingView;
        public ImageView imageView;
        public TextView countView;
        public RowCallback listener;

        public GroupViewHolder(View itemView, RowCallback rowCallback) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.name);
            // The description goes in the view with id email, and the pending marker in the one
            // with id status.
            descriptionView = this.itemView.findViewById(R.id.email);
            pendingView = this.itemView.findViewById(R.id.status);
            imageView = this.itemView.findViewById(R.id.profile_img);
            countView = this.itemView.findViewById(R.id.count);
            listener = rowCallback;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (listener != null) {
                int posn = getAdapterPosition();
                // NO_POSITION marks a holder no longer tied to a row, such as one being removed;
                // no callback runs then.
                if (posn != RecyclerView.NO_POSITION) {
                    listener.onItemClick();
                }
            }
        }

        public interface RowCallback {
            public void onItemClick();

            public boolean onItemLongClick();
        }

        @Override
        public final boolean onLongClick(View v) {
            if (listener != null) {
                int posn = getAdapterPosition();
                if (posn != RecyclerView.NO_POSITION) {
                    return listener.onItemLongClick();
                }
            }
            // False leaves the long click unhandled, so no long-click action follows.
            return false;
        }
    }
}
