/*
 * Renders each Firestore answer document as a chat-style card showing who answered, when it was
 * submitted, when the quiz was released, the chosen answer coloured by correctness and the points
 * awarded. FirestoreRecyclerAdapter supplies the documents as MessageQuiz objects.
 * onCreateViewHolder inflates the card layout and records the parent's Context, which
 * onBindViewHolder and dpToPx then need for preferences and screen density. Every row gets the
 * same incoming-balloon styling, whoever posted it.
 */
package com.renlatia.fgsonlinec.teacher.quiz_group;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatia.fgsonlinec.R;
import com.renlatia.fgsonlinec.model.MessageQuiz;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;

public class SingleQuizStatisticsAdapter extends FirestoreRecyclerAdapter<MessageQuiz, RecyclerView.ViewHolder> {

    /**
     * Read again on every bind from the default preferences of the stored context.
     */
    public SharedPreferences preferences;
    /**
     * Set from the parent view in onCreateViewHolder; it must be non-null before any bind or
     * dpToPx call, which holds because RecyclerView creates a holder before binding it.
     */
    public Context context;


    public SingleQuizStatisticsAdapter(FirestoreRecyclerOptions<MessageQuiz> options) {
        super(options);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.chat_layout5, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull MessageQuiz message) {
        // The cast holds because onCreateViewHolder only ever creates MessageViewHolder instances.
        MessageViewHolder viewHolder = (MessageViewHolder) holder;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        ViewGroup.MarginLayoutParams coordinatorParams = (ViewGroup.MarginLayoutParams) viewHolder.coordinatorLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams tableParams = (ViewGroup.MarginLayoutParams) viewHolder.rowTable.getLayoutParams();


        // The current user's id comes from default preferences, with an empty string when it is
        // absent.
        if (message.getExtra1().contains(preferences.getString("userId",""))
                && message.getPostedById().equals(preferences.getString("userId",""))){
            RelativeLayout.LayoutParams replyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            replyParams.setMargins(10, 48-40, 10, 4);
        }else{
            RelativeLayout.LayoutParams replyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            replyParams.setMargins(10, 48, 10, 0-24);
        }


        // Uses a 12-hour clock with an AM/PM marker, formatted in the device's default locale and
        // time zone.
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yy hh:mm a");
        Date timeStamp, releaseTime;
        // Firestore timestamps are converted from whole seconds, so sub-second precision is
        // dropped. A missing timestamp falls back to the device's current time so the label can
        // still be rendered.
        if (message.getTimestamp() != null) {
            timeStamp = new Date(message.getTimestamp().getSeconds() * 1000);
        } else {
            timeStamp = new Date();
        }

        if (message.getQuizTimestamp() != null) {
            releaseTime = new Date(message.getQuizTimestamp().getSeconds() * 1000);
        } else {
            releaseTime = new Date();
        }


        String submittedText = dateFormat.format(timeStamp);
        // For example, "07 Mar 24 03:05 PM" splits at index 9: characters 0 to 8 hold the date,
        // the space at 9 is replaced, and the rest is the time, giving "07 Mar 24 at 03:05 PM".
        String submittedLabel = submittedText.substring(0,9) + " at " + submittedText.substring(10);
        viewHolder.timeView.setText(submittedLabel);

        String releaseText = dateFormat.format(releaseTime);
        String releaseLabel = releaseText.substring(0,9) + " at " + releaseText.substring(10);
        viewHolder.releaseTimeView.setText("Released on " + releaseLabel);

        viewHolder.responseAnsView.setText(message.getResponseAns() + " (answered)");
        // Correctness is a case-insensitive match between the quiz's answer key and the response:
        // green when they match, red otherwise.
        if (message.getQuizAnswer().toLowerCase().equals(message.getResponseAns().toLowerCase())){
            viewHolder.responseAnsView.setTextColor(Color.parseColor("#27ba73"));
        }else{
            viewHolder.responseAnsView.setTextColor(Color.parseColor("#fc0000"));
        }
        viewHolder.marksView.setText(message.getMarksObtained()+" points awarded");

        // Every row uses the incoming style, whoever posted it.
        viewHolder.parentLayout.setGravity(Gravity.LEFT);
        // Margins and padding are given in dp and converted through dpToPx, so the 42dp right
        // margin keeps the balloon narrower than the row on any screen density.
        coordinatorParams.rightMargin = dpToPx(42);
        coordinatorParams.leftMargin = dpToPx(2);
        viewHolder.coordinatorLayout.setBackgroundResource(R.drawable.balloon_incoming_normal);
        viewHolder.coordinatorLayout.setPadding(dpToPx(10), dpToPx(4), dpToPx(7), dpToPx(5));
        viewHolder.messageByView.setVisibility(View.VISIBLE);
        viewHolder.whoView.setVisibility(View.VISIBLE);


        viewHolder.whoView.setText("S");
        // Names longer than 13 characters are cut to their first 12. For example, a 15-character
        // name shows 12 characters after the tilde, while a name of exactly 13 is shown whole.
        if (message.getPostedByName().length()>13){
            viewHolder.messageByView.setText("~" + message.getPostedByName().substring(0,12));
        }else{
            viewHolder.messageByView.setText("~" + message.getPostedByName());
        }

        tableParams.topMargin = dpToPx(20);

    }

    /**
     * Looks up each view of chat_layout5 once per holder, so a bind only sets text, colours and
     * layout values on views it already holds.
     */
    public final class MessageViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout parentLayout;
        public FrameLayout coordinatorLayout;
        public TextView messageByView, whoView, timeView, releaseTimeView, responseAnsView, marksView;
        public TableLayout rowTable;


        public MessageViewHolder(View v) {
            super(v);

            parentLayout = v.findViewById(R.id.parent);
            coordinatorLayout = v.findViewById(R.id.coordinator);
            messageByView = v.findViewById(R.id.message_by);
            whoView = v.findViewById(R.id.who);
            rowTable = v.findViewById(R.id.row);
            timeView = v.findViewById(R.id.time);
            releaseTimeView = v.findViewById(R.id.release_time);
            responseAnsView = v.findViewById(R.id.response_ans);
            marksView = v.findViewById(R.id.marks);

        }

    }

    /**
     * Multiplies by the display density and truncates toward zero. For example, 42dp at density
     * 2.75 gives 115.5, which is returned as 115.
     */
    public final int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
