package app.auth;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.renlatia.fgsonlinec.model.School;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SchoolListAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The list currently on screen; publishResults replaces it, while allSchools keeps the full
     * source list.
     */
    public List<School> schools;
    /**
     * The last filter text. onBindViewHolder highlights it, and an empty value turns highlighting
     * off.
     */
    public String searchText = "";
    /**
     * Handed to every view holder; when it is null, the holder ignores clicks and long clicks.
     */
    public SchoolViewHolder.ClickListener itemListener;
    /**
     * Used to build file paths; SchoolSelectListener also casts it to Activity to finish it, so it
     * must be an Activity.
     */
    public Context context;
    public List<School> allSchools;
    /**
     * Selection state by adapter position; here it is only read, to set each row's activated
     * state.
     */
    public SparseBooleanArray selectedItems;
    public SchoolFilter schoolFilter;

    public SchoolListAdapter(Context context, List<School> list) {
        schools = list;
        this.context = context;
        // Both fields start as the same list object, so they refer to one list until a filter
        // runs.
        allSchools = schools;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public final Filter getFilter() {
        // Created on first use and then reused, so repeated getFilter calls share one filter.
        if (schoolFilter == null) {
            schoolFilter = new SchoolFilter();
        }
        return schoolFilter;
    }

    @Override
    public final int getItemCount() {
        return schools.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.school_row, parent, false);
        return new SchoolViewHolder(view, itemListener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        SchoolViewHolder holder = (SchoolViewHolder) vh;
        // The cache path drops "files" from the app's files directory path and appends
        // schPic_<id>.png. For a directory ending in /files and school id 42, this gives the
        // parent directory plus schPic_42.png.
        String img = context.getFilesDir().getAbsolutePath().replace("files", "")
                + "schPic_"
                + schools.get(i).getSchoolId()
                + ".png";
        // A cached file is decoded right away; otherwise the placeholder shows as the background
        // until the download fills the view.
        if (util.AppUtils.fileExists(img)) {
            Bitmap b = BitmapFactory.decodeFile(img);
            holder.imageView.setImageBitmap(b);
        } else {
            holder.imageView.setBackgroundResource(R.drawable.group_img);
            ImageView imageView = holder.imageView;
            // Same path as img. It is the download target, so ImageLoadCallback decodes exactly
            // the file that was written.
            final String short_img = context.getFilesDir().getAbsolutePath().replace("files", "")
                    + "schPic_"
                    + schools.get(i).getSchoolId()
                    + ".png";
            File local = new File(short_img);
            // The storage path Schools/schPic_<id>.png uses the same name as the local file.
            FileDownloadTask task = FirebaseStorage.getInstance().getReference().child("Schools/schPic_" + schools.get(i).getSchoolId() + ".png").getFile(local);
            task.addOnSuccessListener(new ImageLoadCallback(short_img, imageView));
            // If the download fails, the placeholder background is set again and stays.
            task.addOnFailureListener(new FallbackImageListener(imageView));
        }

        String schoolName = schools.get(i).getName();
        // Uses the same "city (pin), state" format the filter matches against, so highlight
        // offsets found here line up with filter hits.
        String desc = schools.get(i).getCity() + " ("
                + schools.get(i).getPinCode() + "), "
                + schools.get(i).getState();

        // Highlighting runs only while some filter text is set.
        if (!searchText.equals("")) {
            Locale locale = Locale.US;
            // Both sides are upper-cased with Locale.US to match without regard to case. first and
            // second are match starts, or -1 when there is no match, and firstT and secondT are
            // exclusive ends. Searching "pur" in "Rampur School" gives first 3 and firstT 6.
            int first = schoolName.toUpperCase(locale)
                    .indexOf(searchText.toUpperCase(locale));
            int firstT = first + searchText.length();
            int second = desc.toUpperCase(locale).indexOf(
                    searchText.toUpperCase(locale));
            int secondT = second + searchText.length();
            // When both lines match, the name gets a bold coloured span and the description a
            // normal-weight coloured span.
            if (first != -1 && second != -1) {
                SpannableString ss = new SpannableString(schoolName);
                // A single empty state set makes the colour apply in every view state.
                int[][] states = new int[][]{
                        new int[0]
                };
                int[] colors = new int[]{
                        Color.parseColor("#33A1DE")
                };
                ColorStateList cs = new ColorStateList(states, colors);
                // A size of -1 keeps the text size unchanged, and a null family keeps the current
                // typeface family.
                TextAppearanceSpan tas = new TextAppearanceSpan(null, Typeface.BOLD, -1, cs, null);
                // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing if text is inserted at
                // either end.
                ss.setSpan(tas, first, firstT, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(ss);
                SpannableString ss2 = new SpannableString(desc);
                int[][] states2 = new int[][]{
                        new int[0]
                };
                int[] colors2 = new int[]{
                        Color.parseColor("#33A1DE")
                };
                ColorStateList cs2 = new ColorStateList(states2, colors2);
                TextAppearanceSpan tas2 = new TextAppearanceSpan(null, Typeface.NORMAL, -1, cs2, null);
                ss2.setSpan(tas2, second, secondT, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.emailView.setText(ss2);
            } else if (second != -1) {
                // Only the description matched, so the name stays plain and the description is
                // highlighted.
                SpannableString ss = new SpannableString(desc);
                int[][] states = new int[][]{
                        new int[0]
                };
                int[] colors = new int[]{
                        Color.parseColor("#33A1DE")
                };
                ColorStateList cs = new ColorStateList(states, colors);
                TextAppearanceSpan tas = new TextAppearanceSpan(null, Typeface.NORMAL, -1, cs, null);
                ss.setSpan(tas, second, secondT, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(schoolName);
                holder.emailView.setText(ss);
            } else if (first != -1) {
                // Only the name matched, so only the name gets the bold highlight.
                SpannableString ss = new SpannableString(schoolName);
                int[][] states = new int[][]{
                        new int[0]
                };
                int[] colors = new int[]{
                        Color.parseColor("#33A1DE")
                };
                ColorStateList cs = new ColorStateList(states, colors);
                TextAppearanceSpan tas = new TextAppearanceSpan(null, Typeface.BOLD, -1, cs, null);
                ss.setSpan(tas, first, firstT, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(ss);
                holder.emailView.setText(desc);
            } else {
                // Neither line contains the text, so both are shown plain.
                holder.nameView.setText(schoolName);
                holder.emailView.setText(desc);
            }
        } else {
            holder.nameView.setText(schoolName);
            holder.emailView.setText(desc);
        }

        // This is set on every bind because holders are recycled; positions that are not selected
        // default to false.
        holder.itemView.setActivated(selectedItems.get(i, false));
        // A new listener is set on every bind so that it captures this row's position i.
        holder.rowView.setOnClickListener(new SchoolSelectListener(this, i));
    }

    /**
     * Per android.widget.Filter, performFiltering runs on a worker thread and publishResults runs
     * on the main thread.
     */
    public final class SchoolFilter extends Filter {
        @Override
        public final FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Stored for the highlighting in onBindViewHolder; this write happens on the filtering
            // thread.
            searchText = constraint.toString();
            List<School> list;
            // An empty constraint returns allSchools itself rather than a copy.
            if (constraint.length() > 0) {
                List<School> filterList = new ArrayList<>();

                for (int i = 0; i < allSchools.size(); i++) {
                    String firstString = allSchools.get(i).getName();
                    String secondString = allSchools.get(i).getCity() + " "
                            + "("
                            + allSchools.get(i).getPinCode()
                            + "), "
                            + allSchools.get(i).getState();
                    // A school matches if its name or its "city (pin), state" line contains the
                    // text, ignoring case; for example "411" finds every school whose pin code
                    // contains 411.
                    if (firstString.toUpperCase().contains(constraint.toString().toUpperCase())
                            || secondString.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        // Each hit is copied into a new School with the same field values, so the
                        // filtered list holds objects separate from those in allSchools.
                        School school = new School(
                                allSchools.get(i).getName(),
                                allSchools.get(i).getCity(),
                                allSchools.get(i).getState(),
                                allSchools.get(i).getCountry(),
                                allSchools.get(i).getPinCode(),
                                allSchools.get(i).getMobileNumber(),
                                allSchools.get(i).getAddressLine1(),
                                allSchools.get(i).getAddressLine2(),
                                allSchools.get(i).getStdCode(),
                                allSchools.get(i).getPhoneNumber(),
                                allSchools.get(i).getStatus(),
                                allSchools.get(i).getDisplayName(),
                                allSchools.get(i).getSchoolId(),
                                allSchools.get(i).getFirstChar(),
                                allSchools.get(i).getEmail(),
                                allSchools.get(i).getTag1(),
                                allSchools.get(i).getTag2()
                        );
                        filterList.add(school);
                    }
                }
                results.count = filterList.size();
                list = filterList;
            } else {
                results.count = allSchools.size();
                list = allSchools;
            }
            results.values = list;
            return results;
        }

        @Override
        public final void publishResults(CharSequence constraint, FilterResults results) {
            // The cast to ArrayList means allSchools must be an ArrayList, because an empty
            // constraint returns it directly.
            schools = (ArrayList<School>) results.values;
            // Rebinds every row so the new positions and highlights show.
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's views and passes its clicks and long clicks on to the ClickListener.
     */
    public static final class SchoolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameView;
        public TextView emailView;
        public ImageView imageView;
        public View rowView;
        public ClickListener listener;

        public SchoolViewHolder(View view, ClickListener clickListener) {
            super(view);
            rowView = view;
            nameView = rowView.findViewById(R.id.name);
            emailView = rowView.findViewById(R.id.email);
            imageView = rowView.findViewById(R.id.profile_img);
            listener = clickListener;
            rowView.setOnClickListener(this);
            rowView.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Positions equal to NO_POSITION are skipped; a holder reports it while its row is
            // being removed or not yet laid out after a data change.
            if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick();
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                return listener.onItemLongClick();
            }

            // Returning false tells the platform the long click was not consumed.
            return false;
        }

        /**
         * Row events carry no arguments; the result of onItemLongClick says whether the long click
         * was consumed.
         */
        public interface ClickListener {
            void onItemClick();
            boolean onItemLongClick();
        }
    }
}
