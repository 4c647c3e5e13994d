/*
 * Binds EventModel rows to cards that show speaker, place, contact number, event text rendered as
 * HTML and a two-line date badge. The badge circle colour cycles every five rows. Each row slides
 * in the first time it appears while scrolling down, even rows from the left and odd rows from the
 * right, with lastPosition recording how far the list has been animated.
 */
package com.ht.mangalmay.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.R;
import com.ht.mangalmay.helper.SlideAnimationUtil;
import com.ht.mangalmay.model.EventModel;

import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolderNew> {

    private List<EventModel> listEventModel = null;
    private Context mContext;
    /**
     * Highest position that has been animated so far; starting at -1 lets position 0 animate on
     * the first bind.
     */
    int lastPosition = -1;

    public EventAdapter(Context context, List<EventModel> listEventModel) {
        this.mContext = context;
        this.listEventModel = listEventModel;
    }


    @Override
    public EventViewHolderNew onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_row, parent, false);
        return new EventViewHolderNew(itemView);
    }

    @Override
    public void onBindViewHolder(EventViewHolderNew eventViewHolderNew, int position) {
        EventModel mEventModel = listEventModel.get(position);
        eventViewHolderNew.textView_speaker.setText(mEventModel.getSpeaker());
        eventViewHolderNew.textView_place.setText(mEventModel.getPlace());
        eventViewHolderNew.textview_contact.setText(mEventModel.getContact_number());
        // Carriage returns are dropped and newlines turned into <br> before the HTML parsing,
        // which would otherwise collapse the line breaks into spaces.
        String strPara = mEventModel.getEvent().replace("\r", "").replace("\n", "<br>");
        eventViewHolderNew.textView_event_name.setText(Html.fromHtml(strPara));
        // The badge shows the day above the short month name, e.g. "15\nMar".
        eventViewHolderNew.icon_text.setText(getChangeDate(mEventModel.getDate()));
        // Same five-colour cycle: position % 5 picks blue, red, green, yellow or sky blue, so
        // position 12 (12 % 5 = 2) is green.
        if (position % 5 == 0) {
            eventViewHolderNew.circle_bg_color.setBackgroundResource(R.drawable.blue_circle_bg);
        } else if (position % 5 == 1) {
            eventViewHolderNew.circle_bg_color.setBackgroundResource(R.drawable.red_circle_bg);
        } else if (position % 5 == 2) {
            eventViewHolderNew.circle_bg_color.setBackgroundResource(R.drawable.green_circle_bg);
        } else if (position % 5 == 3) {
            eventViewHolderNew.circle_bg_color.setBackgroundResource(R.drawable.yellow_circle_bg);
        } else {
            eventViewHolderNew.circle_bg_color.setBackgroundResource(R.drawable.sky_blue_circle_bg);
        }

        // Rows animate only when the position passes the highest one seen so far; scrolling back
        // up rebinds lower positions without animation.
        if (position > lastPosition) {
            if (position % 2 == 0)
                SlideAnimationUtil.slidefromleft(mContext, eventViewHolderNew.layout_event_row_click);
            else
                SlideAnimationUtil.slidefromright(mContext, eventViewHolderNew.layout_event_row_click);
            lastPosition = position;
        }
        eventViewHolderNew.layout_event_row_click.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return listEventModel.size();
    }

    public class EventViewHolderNew extends RecyclerView.ViewHolder {
        public TextView textView_speaker;
        public TextView textView_event_name;
        public TextView textView_place;
        public TextView textview_contact;
        public LinearLayout layout_event_row_click;
        public ImageView circle_bg_color;
        public TextView icon_text;

        public EventViewHolderNew(android.view.View view) {
            super(view);
            this.textView_speaker = view
                    .findViewById(R.id.textView_speaker);
            this.textView_event_name = view
                    .findViewById(R.id.textView_event_name);
            this.textView_place = view
                    .findViewById(R.id.textView_place);
            this.textview_contact = view
                    .findViewById(R.id.textview_contact);
            this.layout_event_row_click = view
                    .findViewById(R.id.layout_event_row_click);
            // These two views are found through itemView, which the ViewHolder super constructor
            // set to the same view.
            circle_bg_color = itemView.findViewById(R.id.circle_bg_color);
            icon_text = itemView.findViewById(R.id.icon_text);
            Typeface tfRegular = Typeface.createFromAsset(
                    itemView.getContext().getAssets(), "roboto-regular.ttf");

            tfRegular = Typeface.createFromAsset(
                    itemView.getContext().getAssets(), "Calibri Bold.ttf");
            this.textView_speaker.setTypeface(tfRegular);
            this.textView_event_name.setTypeface(tfRegular);
            this.icon_text.setTypeface(tfRegular);
        }
    }


    /**
     * Converts a slash date with a two-digit month first into "day\nMon". For example,
     * "03/15/2021" becomes "03 15 2021", then day "15" and month 3 "Mar", giving "15\nMar". Any
     * exception, including a null date or text that is not a number, returns "".
     */
    private String getChangeDate(String date) {
        String retVal = "";

        try {
            String s = "";
            String monthName = "";
            String ss = date.replace("/", " ").trim();
            if (ss != null && !ss.equalsIgnoreCase("") && ss.length() > 0) {
                // The day is the part between the first and last space; the year after the last
                // space is not used in this badge.
                s = ss.substring(ss.indexOf(" ") + 1, ss.lastIndexOf(" "));
                int month = Integer.parseInt(ss.substring(0, 2));
                switch (month) {
                    case 1: {
                        monthName = "Jan";
                    }
                    break;
                    case 2: {
                        monthName = "Feb";
                    }
                    break;
                    case 3: {
                        monthName = "Mar";
                    }
                    break;
                    case 4: {
                        monthName = "Apr";
                    }
                    break;
                    case 5: {
                        monthName = "May";
                    }
                    break;
                    case 6: {
                        monthName = "Jun";
                    }
                    break;
                    case 7: {
                        monthName = "Jul";
                    }
                    break;
                    case 8: {
                        monthName = "Aug";
                    }
                    break;
                    case 9: {
                        monthName = "Sep";
                    }
                    break;
                    case 10: {
                        monthName = "Oct";
                    }
                    break;
                    case 11: {
                        monthName = "Nov";
                    }
                    break;
                    case 12: {
                        monthName = "Dec";
                    }
                    break;
                    default: {
                        monthName = "";
                    }
                    break;
                }
                // A month outside 1–12 gives the day followed by an empty second line.
                retVal = s + "\n" + monthName;
            }
        } catch (Exception e) {
        }
        return retVal;
    }
}
