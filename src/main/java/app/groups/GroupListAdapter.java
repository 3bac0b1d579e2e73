/*
 * Binds a list of groups to a RecyclerView. Each row gets an image, the name, either a count badge
 * or a shortened description, an invitation marker, and highlighting of the current search text.
 * groups, counts and alternateDescriptions are parallel lists read by index. GroupFilter rebuilds
 * all three from the full lists and publishes them together with searchText, which binding reads
 * for highlighting. Images come from a local cache file or are fetched from Firebase Storage by
 * loadGroupImage, and openGroup starts the quiz screen or the message screen for a row.
 */
package app.groups;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.teacher.TeacherGroupMessages;
import com.renlatia.fgsonlinec.teacher.quiz_group.TeacherQuizGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import text.GroupCodeGenerator;
import util.AppUtils;

/**
 * onBindViewHolder casts every holder to GroupViewHolder, which is the only type
 * onCreateViewHolder ever returns.
 */
public final class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The list currently shown. Each published filter result replaces it, and counts and
     * alternateDescriptions must stay index-aligned with it.
     */
    public List<Group> groups;
    public List<Group> allGroups;
    /**
     * Badge text per row. The string "0" hides the badge and keeps the group's own description.
     */
    public List<String> counts;
    /**
     * Text shown in place of the group's description whenever the row's count is not "0".
     */
    public List<String> alternateDescriptions;
    public List<String> allCounts, allDescriptions;
    /**
     * Rows whose position maps to true are drawn activated; positions not present read as false.
     */
    public SparseBooleanArray selectedItems;
    public Context context;
    public GroupFilter filter;
    /**
     * Assigned in onCreateViewHolder and again when a cached image exists. GroupDeleteListener
     * reads the user id from it.
     */
    public SharedPreferences preferences;
    /**
     * Created and shown by GroupDeleteListener while its delete batch runs.
     */
    public AlertDialog loadingDialog;
    /**
     * Text of the last published filter. An empty string turns highlighting off.
     */
    public String searchText = "";

    /**
     * Handed to each holder that is created after it is set. Holders ignore clicks while it is
     * null.
     */
    public GroupViewHolder.ItemClickListener clickListener;
    public final Fragment fragment;

    public GroupListAdapter(Context context, List<Group> groups, List<String> counts, List<String> alternateDescriptions, Fragment fragment) {
        this.groups = groups;
        this.counts = counts;
        this.alternateDescriptions = alternateDescriptions;
        this.context = context;
        this.fragment = fragment;
        // allGroups is the full list that every search starts from. It is the same list object
        // that was passed in, not a copy.
        this.allGroups = groups;
        // counts and alternateDescriptions are kept beside them the same way, so a filtered row
        // keeps its badge and last message.
        this.allCounts = counts;
        this.allDescriptions = alternateDescriptions;
        selectedItems = new SparseBooleanArray();
    }

    /**
     * The binding order is: image, then description and badge, then invitation marker, then
     * highlighted text, then activation and the click handler.
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        GroupViewHolder holder = (GroupViewHolder) viewHolder;

        // Every occurrence of "files" is removed from the files-dir path, so for a path ending in
        // "/files" the cached image sits one level up.
        String groupImagePath = GroupCodeGenerator.buildPath(new StringBuilder().append(context.getFilesDir().getAbsolutePath().replace("files", ""))
                .append("grPic_"), groups.get(position).userID, ".png");
        if (AppUtils.fileExists(groupImagePath))
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // With the existing rule, counts 0, 1, 4 and 8 re-download the image, while 2, 3 and 5
            // decode the cached file. This file only reads the count and never changes it.
            int groupImgCount = preferences.getInt("groupImgCount", 0);
            // Re-download the cached image on every fourth count and on the first one
            if (groupImgCount % 4 == 0 || groupImgCount == 1)
            {
                // The placeholder is set before the download starts because holders are recycled.
                // Without it, the row could show the previous group's picture until the download
                // finishes.
                if (groups.get(position).getTag3() != null && groups.get(position).getTag3().equals("quiz"))
                {
                    holder.profileImage.setImageResource(R.drawable.group_img_quiz);
                }

                else
                {
                    holder.profileImage.setImageResource(R.drawable.group_img);
                }

                loadGroupImage(position, holder.profileImage);
            }
            else {
                // If the file cannot be decoded, decodeFile returns null and the image view is
                // cleared.
                Bitmap bitmap = BitmapFactory.decodeFile(groupImagePath);
                holder.profileImage.setImageBitmap(bitmap);
            }
        }
        else {
            // With no cached file, the row shows the placeholder for its group type until
            // loadGroupImage succeeds or fails.
            if (groups.get(position).getTag3() != null && groups.get(position).getTag3().equals("quiz")) {
                holder.profileImage.setImageResource(R.drawable.group_img_quiz);
            } else {
                holder.profileImage.setImageResource(R.drawable.group_img);
            }

            loadGroupImage(position, holder.profileImage);
        }
        String name = groups.get(position).getName();
        String description = groups.get(position).getDescription();

        // With no count, long descriptions are cut. For example, a 50-character description
        // becomes its first 40 characters plus "...", which is 43 characters in total.
        if (counts.get(position).equals("0")) {
            holder.countView.setVisibility(View.GONE);
            if (description.length() > 42) {
                description = description.substring(0, 40) + "...";
            }
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(counts.get(position));

            // A non-zero count shows the alternate description in full, without the 42-character
            // cut.
            description = alternateDescriptions.get(position);
        }

        // Only the exact value "invitationPending" shows the status marker.
        if (groups.get(position).getCreatedOrInvited().equals("invitationPending")) {
            holder.statusView.setVisibility(View.VISIBLE);
        } else holder.statusView.setVisibility(View.GONE);

        // Matching is case-insensitive: both sides are upper-cased with Locale.US, and only the
        // first hit in each text is highlighted.
        if (!this.searchText.equals("")) {


            //search name string-------------------------------------------------------

            final int startPos1 = name.toUpperCase(Locale.US).indexOf(searchText.toUpperCase(Locale.US));
            // Example: name "Physics" and search "sic" give start 3 and end 6, so characters 3 to
            // 5 are highlighted.
            final int endPos1 = startPos1 + searchText.length();

            //search description string-------------------------------------------------
            final int startPos2 = description.toUpperCase(Locale.US).indexOf(searchText.toUpperCase(Locale.US));
            final int endPos2 = startPos2 + searchText.length();

            // Four cases follow: both texts match, only the description matches, only the name
            // matches, or neither. Each case sets both text views, so a recycled row never keeps
            // old spans.
            if (startPos1 != -1 && startPos2 != -1) {
                Spannable spanText1 = new SpannableString(name);
                String fontcolor1 = "#33A1DE";
                // A state list with a single empty state set matches every view state, so the blue
                // applies whatever the row's state.
                ColorStateList blueish1 = new ColorStateList(new int[][]
                        {
                                new int[]{},
                        },

                        new int[]
                                {

                                        Color.parseColor(fontcolor1)//blueish color
                                }
                );

                // The name hit is bold. A size of -1 keeps the current text size, and
                // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its edges.
                spanText1.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, blueish1, null), startPos1, endPos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(spanText1);

                Spannable spanText2 = new SpannableString(description);
                String fontcolor2 = "#33A1DE";
                ColorStateList blueish2 = new ColorStateList(new int[][]
                        {
                                new int[]{},
                        },

                        new int[]
                                {

                                        Color.parseColor(fontcolor2)//blueish color
                                }
                );

                // The description hit keeps normal weight and only takes the blue color.
                spanText2.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, -1, blueish2, null), startPos2, endPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.emailView.setText(spanText2);

            } else if (startPos2 != -1) {

                Spannable spanText2 = new SpannableString(description);
                String fontcolor2 = "#33A1DE";
                ColorStateList blueish2 = new ColorStateList(new int[][]
                        {
                                new int[]{},
                        },

                        new int[]
                                {

                                        Color.parseColor(fontcolor2)//blueish color
                                }
                );

                spanText2.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, -1, blueish2, null), startPos2, endPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.nameView.setText(name);
                holder.emailView.setText(spanText2);
            } else if (startPos1 != -1) {
                Spannable spanText1 = new SpannableString(name);
                String fontcolor1 = "#33A1DE";
                ColorStateList blueish1 = new ColorStateList(new int[][]
                        {
                                new int[]{},
                        },

                        new int[]
                                {

                                        Color.parseColor(fontcolor1)//blueish color
                                }
                );

                spanText1.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, blueish1, null), startPos1, endPos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(spanText1);

                holder.emailView.setText(description);
            } else {
                holder.nameView.setText(name);

                holder.emailView.setText(description);
            }

        } else {
            holder.nameView.setText(name);
            holder.emailView.setText(description);
        }


        // Activation is keyed by adapter position, so after filtering it follows the filtered
        // index.
        holder.itemView.setActivated(selectedItems.get(position, false));

        // A view holds one click listener, so this replaces the holder's own listener set in its
        // constructor. Taps on a bound row reach GroupItemClickListener with this position, while
        // long presses still go through the holder.
        holder.itemView.setOnClickListener(new GroupItemClickListener(this, position));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set here so preferences is non-null once any row exists, whether or not a cached image
        // is found during binding.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.created_group_row,
                        parent, false);
        // The holder keeps the clickListener value current at creation; changing the field later
        // does not update existing holders.
        return new GroupViewHolder(v, clickListener);
    }

    @Override
    public final int getItemCount() {
        // Counts the shown list, which after filtering is the filtered one.
        return groups.size();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused, so its filtered lists are overwritten by each
        // run.
        if (filter == null) {
            filter = new GroupFilter();
        }

        return filter;
    }

    /**
     * Builds the filtered group list together with the counts and descriptions at the same
     * indexes, then swaps all three into the adapter at once.
     */
    public final class GroupFilter extends Filter {
        // The counts and last messages of the matches, in the same order; publishResults shows them.
        public List<String> filteredCounts, filteredDescriptions;

        @Override
        public final Filter.FilterResults performFiltering(CharSequence constraint) {
            // performFiltering runs off the main thread. searchText, read during binding, is
            // written in publishResults on the main thread.
            Filter.FilterResults results = new Filter.FilterResults();
            // An empty constraint hands back allGroups itself rather than a copy. A null
            // constraint fails at length().
            if (constraint.length() > 0) {
                List<Group> filterList = new ArrayList<>();
                filteredCounts = new ArrayList<>();
                filteredDescriptions = new ArrayList<>();

                // Example: for groups "Math" and "Art" with constraint "ma", only index 0 is kept,
                // along with allCounts[0] and allDescriptions[0].
                for (int i = 0; i < allGroups.size(); i++) {
                    String name = allGroups.get(i).getName();
                    String description = allGroups.get(i).getDescription();

                    // Matching uses the group's own description, while the row may show the
                    // alternate description instead, so a match can end up with no visible
                    // highlight.
                    if (name.toUpperCase().contains(constraint.toString().toUpperCase()) || description.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        // Filtered rows are the same Group objects, with their ids and tags.
                        Group group = allGroups.get(i);
                        filterList.add(group);
                        filteredCounts.add(allCounts.get(i));
                        filteredDescriptions.add(allDescriptions.get(i));
                    }

                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // An empty constraint restores the full lists, so clearing the search shows every
                // group again.
                results.count = allGroups.size();
                results.values = allGroups;
                filteredCounts = allCounts;
                filteredDescriptions = allDescriptions;
            }
            return results;
        }

        @Override
        public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // All three lists and searchText change together before the refresh, keeping the
            // indexes aligned during binding.
            groups = (ArrayList<Group>)results.values;
            searchText = constraint.toString();
            counts = filteredCounts;
            alternateDescriptions = filteredDescriptions;
            // Rebinds every visible row, so highlighting follows the new searchText.
            GroupListAdapter.this.notifyDataSetChanged();
        }
    }


    /**
     * Forwards taps and long presses to the ItemClickListener, but only while the holder is still
     * placed in the adapter.
     */
    public static final class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ItemClickListener clickListener;
        public TextView nameView, emailView, statusView, countView;
        public ImageView profileImage;
        /**
         * Holds the same view as the inherited itemView field.
         */
        public View itemView;

        public GroupViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.name);
            emailView = itemView.findViewById(R.id.email);
            statusView = itemView.findViewById(R.id.status);
            profileImage = itemView.findViewById(R.id.profile_img);
            countView = itemView.findViewById(R.id.count);
            this.clickListener = itemClickListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Clicks are ignored while the holder has no adapter position, for example during
            // removal.
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onItemClick();
            }
        }

        @Override
        public final boolean onLongClick(View view) {
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                return clickListener.onItemLongClick();
            }
            // Returning false leaves the long press unconsumed when nothing handled it.
            return false;
        }

        /**
         * Callbacks carry no position or group, so an implementation must track the row itself.
         */
        public interface ItemClickListener {
            void onItemClick();

            boolean onItemLongClick();
        }
    }

    /**
     * Starts TeacherQuizGroup when tag3 is "quiz" and TeacherGroupMessages otherwise, including
     * when tag3 is null. The group's fields and a formatted time are passed as extras.
     */
    public final void openGroup(final int position) {
        Date date;
        if (groups.get(position).getTimestamp() != null) {
            // The timestamp is converted from seconds to the milliseconds that Date expects. A
            // missing timestamp falls back to the current time.
            date = new Date(groups.get(position).getTimestamp().getSeconds() * 1000L);
        } else date = new Date();

        SimpleDateFormat formattedDate = new SimpleDateFormat("dd MMM yy hh:mm a");
        String date1 = formattedDate.format(date);

        // Characters 0 to 8 hold "dd MMM yy" for a three-letter month name, character 9 is the
        // space, and the text from index 10 on is "hh:mm a". The extra therefore reads date, " at
        // ", then time.
        String dateStr = date1.substring(0, 9);
        String timeStr = date1.substring(10);
        String concat = dateStr + " at " + timeStr;

        Intent i;
        if (groups.get(position).getTag3() != null) {
            if (groups.get(position).getTag3().equals("quiz")) {
                i = new Intent(context, TeacherQuizGroup.class);
            } else i = new Intent(context, TeacherGroupMessages.class);
        } else i = new Intent(context, TeacherGroupMessages.class);
        i.putExtra("groupId", groups.get(position).userID);
        i.putExtra("groupName", groups.get(position).getName());
        i.putExtra("groupDescription", groups.get(position).getDescription());
        i.putExtra("groupCreatedByEmail", groups.get(position).getCreatedByEmail());
        i.putExtra("groupCreatedById", groups.get(position).getCreatedById());
        i.putExtra("groupCode", groups.get(position).getGroupCode());
        i.putExtra("groupCodeRw", groups.get(position).getGroupCodeRw());
        i.putExtra("groupCodePrefix", groups.get(position).getGroupCodePrefix());
        i.putExtra("status", groups.get(position).getStatus());
        i.putExtra("time", concat);
        i.putExtra("tag1", groups.get(position).getTag1());
        i.putExtra("tag2", groups.get(position).getTag2());
        i.putExtra("tag3", groups.get(position).getTag3());
        context.startActivity(i);
    }

    /**
     * Downloads the group's image from Storage into the same local path that onBindViewHolder
     * checks, then shows it on success or a placeholder on failure.
     */
    public final void loadGroupImage(final int position, final ImageView   imageView)
    {
        String path = GroupCodeGenerator.buildPath(new StringBuilder().append(context.getFilesDir().getAbsolutePath().replace("files", ""))
                .append("grPic_"), groups.get(position).userID, ".png");
        File file = new File(path);
        // Example: group id "g1" downloads "Groups/grPic_g1.png" into the local grPic_ file for
        // that id.
        final FileDownloadTask fileDownloadTask = FirebaseStorage.getInstance().getReference().child(AppUtils.newBuilder("Groups/grPic_")
                .append(groups.get(position).userID)
                .append(".png")
                .toString()).getFile(file);
        fileDownloadTask.addOnSuccessListener(new GroupImageCallback(path, imageView));
        final Group group = groups.get(position);

        // On failure the view gets the placeholder for the group's type, so a failed download
        // leaves the default image in place.
        fileDownloadTask.addOnFailureListener(new OnFailureListener(){

            @Override
            public final void onFailure(Exception exception){
                // The group is the one taken when the download started, as a search may have
                // replaced the `groups` list since.
                if (group.getTag3() != null && group.getTag3().equals("quiz"))
                {
                    imageView.setImageResource(R.drawable.group_img_quiz);
                }
                else imageView.setImageResource(R.drawable.group_img);
            }
        });

    }
}
