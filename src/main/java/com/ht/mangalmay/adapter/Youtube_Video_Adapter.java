/*
 * Shows a list of video entries in a RecyclerView, draws each null entry as a loading-spinner row,
 * and asks for more data when the user scrolls near the end. The scroll listener set up in the
 * constructor calls the OnLoadMoreListener and then sets a loading flag. The caller must call
 * setLoaded after appending the next page, or no further page is requested. Paging stops once the
 * static Youtube_VideoList.isLoadComplete flag is true, and that flag also hides the spinner in
 * progress rows. Tapping a row opens View_Youtube_Video with a video code cut from the entry's
 * URL, and the share icon sends a text message containing a watch link.
 */
package com.ht.mangalmay.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.R;
import com.ht.mangalmay.View_Youtube_Video;
import com.ht.mangalmay.fragment.Youtube_VideoList;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.OnLoadMoreListener;
import com.ht.mangalmay.model.Youtube_Video_Model;

import java.util.List;

public class Youtube_Video_Adapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * The caller's list is stored as given, not copied, so items the caller appends later are the
     * ones this adapter shows. A null element here marks a progress row.
     */
    private List<Youtube_Video_Model> arrYoutube_Video = null;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Loading starts when the last visible position is within this many rows of the item count.
     * For example, with 20 items a load is triggered once position 11 or later is visible, because
     * 20 <= 11 + 9.
     */
    private int visibleThreshold = 9;
    private int lastVisibleItem, totalItemCount;
    /**
     * Stays true from the moment a load is requested until setLoaded is called. This keeps every
     * further scroll event from requesting the same page again.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public Youtube_Video_Adapter(Context mContext, List<Youtube_Video_Model> arrYoutube_Video_arg, RecyclerView recyclerView_arg) {
        this.mContext = mContext;
        this.arrYoutube_Video = arrYoutube_Video_arg;

        // A scroll listener is added only for a LinearLayoutManager. With any other layout
        // manager, load-more is never triggered.
        if (recyclerView_arg.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView_arg.getLayoutManager();

            recyclerView_arg.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Three conditions must all hold: no load is pending, the end of the list is
                    // near, and the static completion flag is still false. With 30 items and the
                    // last visible position at 21, the check is 30 <= 30, so a load is requested.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)
                            && Youtube_VideoList.isLoadComplete == false) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered. A listener attached later is
                        // then not called until setLoaded clears the flag.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Non-null entries get the video row layout and null entries get the progress layout, so
        // onCreateViewHolder and onBindViewHolder pick their holder from this value.
        return arrYoutube_Video.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_video_row, parent, false);

            vh = new YoutubeViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof YoutubeViewHolder) {

            final YoutubeViewHolder youtubeHolder = (YoutubeViewHolder) holder;
            // get the model object by the specified position
            final Youtube_Video_Model youtube_view_model = arrYoutube_Video.get(position);
            youtubeHolder.textView_Title.setText(youtube_view_model.getVideo_title());

            // The raw date is reformatted by getChangeDate, which yields an empty string for input
            // it cannot parse.
            youtubeHolder.textView_date.setText(getChangeDate(youtube_view_model.getDate()));
            // Check the odd even row
            int Check = position % 2;
            if (Check == 0) {
                youtubeHolder.layout_row_click.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                youtubeHolder.layout_row_click.setBackgroundColor(Color.parseColor("#f3f3f3"));
            }
            youtubeHolder.layout_row_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isNetwork = (new CheckInternet().isNetworkAvailable(mContext));
                    if (isNetwork) {
                        String url = youtube_view_model.getURL();
                        // What follows the first "=", up to any further parameter ("&"), is taken
                        // as the video code. If the URL has no "=", indexOf gives -1 and the whole
                        // URL is used.
                        int indexFirst = url.indexOf("=");
                        String urlCode = url.substring(indexFirst + 1).split("&")[0];

                        // The screen extra is always this fixed text, whatever list the row came
                        // from.
                        Intent intent = new Intent(mContext, View_Youtube_Video.class);
                        intent.putExtra("urlCode", urlCode);
                        intent.putExtra("screen", "Jodhpur Darshan");
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "No internet connection available.", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            youtubeHolder.img_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = youtube_view_model.getURL();
                    int indexFirst = url.indexOf("=");
                    // Unlike the tap handler, this keeps everything after the first "=", including
                    // any later parameters.
                    String urlCode = url.substring(indexFirst + 1);

                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // Asks Android to clear the launched share activity from the task when the
                    // task is reset.
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mangalmay");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            youtube_view_model.getVideo_title() + "\n\nhttps://www.youtube.com/watch?v=" + urlCode + " \n\nThis video is shared using Mangalmay app,\nDownload app now:\n" + "https://play.google.com/store/apps/details?id=com.ht.mangalmay");
                    // createChooser lets the user pick which app receives the plain-text message.
                    mContext.startActivity(Intent.createChooser(sharingIntent, "Share Video from Mangalmay"));
                }
            });
            // This block sets the row background again and also sets the text colours and share
            // icon. Even positions get a white background, dark text and the black share icon. Odd
            // positions get a coloured background with white text and the white icon.
            if (Check == 0) {
                youtubeHolder.layout_row_click.setBackgroundColor(Color.parseColor("#FFFFFF"));
                youtubeHolder.textView_Title.setTextColor(Color.parseColor("#000000"));
                youtubeHolder.textView_date.setTextColor(Color.parseColor("#696969"));
                youtubeHolder.img_share.setImageResource(R.drawable.share_black);

            } else {
                // An odd position always leaves an odd remainder (1, 3, 5, 7 or 9), so exactly one
                // branch below runs. The five colours repeat every ten rows. For example, position
                // 13 gives remainder 3 and uses the same colour as position 3.
                int remainder = position % 10;
                if (remainder == 1) {
                    youtubeHolder.layout_row_click.setBackgroundColor(Color.parseColor("#2f729e"));
                    youtubeHolder.textView_Title.setTextColor(Color.parseColor("#FFFFFF"));
                    youtubeHolder.textView_date.setTextColor(Color.parseColor("#FFFFFF"));
                    youtubeHolder.img_share.setImageResource(R.drawable.share_white);
                } else if (remainder == 3) {
                    youtubeHolder.layout_row_click.setBackgroundColor(Color.parseColor("#b93437"));
                    youtubeHolder.textView_Title.setTextColor(Color.parseColor("#FFFFFF"));
                    youtubeHolder.textView_date.setTextColor(Color.parseColor("#FFFFFF"));
                    youtubeHolder.img_share.setImageResource(R.drawable.share_white);
                } else if (remainder == 5) {
                    youtubeHolder.layout_row_click.setBackgroundColor(Color.parseColor("#94bb2c"));
                    youtubeHolder.textView_Title.setTextColor(Color.parseColor("#FFFFFF"));
                    youtubeHolder.textView_date.setTextColor(Color.parseColor("#FFFFFF"));
                    youtubeHolder.img_share.setImageResource(R.drawable.share_white);
                } else if (remainder == 7) {
                    youtubeHolder.layout_row_click.setBackgroundColor(Color.parseColor("#f0a410"));
                    youtubeHolder.textView_Title.setTextColor(Color.parseColor("#FFFFFF"));
                    youtubeHolder.textView_date.setTextColor(Color.parseColor("#FFFFFF"));
                    youtubeHolder.img_share.setImageResource(R.drawable.share_white);
                } else if (remainder == 9) {
                    youtubeHolder.layout_row_click.setBackgroundColor(Color.parseColor("#912B36"));
                    youtubeHolder.textView_Title.setTextColor(Color.parseColor("#FFFFFF"));
                    youtubeHolder.textView_date.setTextColor(Color.parseColor("#FFFFFF"));
                    youtubeHolder.img_share.setImageResource(R.drawable.share_white);
                }
            }

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            // Once all pages are loaded, the spinner row is hidden instead of spinning.
            if (Youtube_VideoList.isLoadComplete == true) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Call this after new items have been added, so the next scroll near the end can request
     * another page.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // The count includes any null progress entries, because they occupy positions in the same
        // list.
        return arrYoutube_Video.size();
    }

    /**
     * Turns text shaped as year-month-day into "day MonthName year". For example, "YYYY-03-07"
     * becomes "07 March YYYY". The day is everything after the last hyphen, the month is the part
     * between the first and last hyphens, and the year is everything before the first hyphen.
     */
    private String getChangeDate(String strDate) {
        String changedDate = "";
        int dayIndex;
        int monthIndex;
        // Null or empty input returns an empty string.
        if (strDate != null && !strDate.equalsIgnoreCase("") && strDate.length() > 0) {
            try {
                dayIndex = strDate.lastIndexOf("-");
                String _dayOfMonth = strDate.substring(dayIndex + 1);
                monthIndex = strDate.indexOf("-");
                String monthName = "";
                // A month that is not a number throws, and the catch then returns the empty
                // string, because changedDate is only filled after parsing. A number outside 1 to
                // 12 leaves the month name empty, which gives the day, two spaces and the year.
                int month = Integer.parseInt(strDate.substring(monthIndex + 1, strDate.lastIndexOf("-")));
                switch (month) {
                    case 1:
                        monthName = "January";
                        break;
                    case 2:
                        monthName = "February";
                        break;
                    case 3:
                        monthName = "March";
                        break;
                    case 4:
                        monthName = "April";
                        break;
                    case 5:
                        monthName = "May";
                        break;
                    case 6:
                        monthName = "June";
                        break;
                    case 7:
                        monthName = "July";
                        break;
                    case 8:
                        monthName = "August";
                        break;
                    case 9:
                        monthName = "September";
                        break;
                    case 10:
                        monthName = "October";
                        break;
                    case 11:
                        monthName = "November";
                        break;
                    case 12:
                        monthName = "December";
                        break;
                }

                changedDate = _dayOfMonth + " " + monthName;
                changedDate = changedDate + " " + strDate.substring(0, strDate.indexOf("-"));
            } catch (Exception e) {
            }
        }
        return changedDate;
    }

    /**
     * Looks up the row's views once, so binding does not search the layout again each time the row
     * is reused.
     */
    public static class YoutubeViewHolder extends RecyclerView.ViewHolder {
        // each data item
        public TextView textView_Title;
        public TextView textView_date;
        public ImageView img_share;
        public LinearLayout layout_row_click;

        public YoutubeViewHolder(View v) {
            super(v);
            textView_Title = v.findViewById(R.id.textView_Title);
            textView_date = v.findViewById(R.id.textView_date);
            img_share = v.findViewById(R.id.img_share);
            layout_row_click = v.findViewById(R.id.layout_row_click);
        }
    }

    /**
     * Holds the spinner shown for null entries in the list.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Registers the callback that the scroll listener calls when more items are needed. Until it
     * is set, scroll triggers only set the loading flag.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
