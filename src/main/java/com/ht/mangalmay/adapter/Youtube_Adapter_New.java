/*
 * Shows a paged list of videos in a RecyclerView: each non-null entry becomes a card with title
 * and thumbnail, and a null entry becomes a spinner row. A scroll listener added in the
 * constructor asks the load-more listener for the next page once the end of the list is within
 * twelve rows, then waits for setLoaded before asking again, and stops once
 * YouTubeVideo_PlaylistActivity.isVideoLoadComplete is true. Tapping a card opens
 * View_Youtube_Video with the video ID and the chapter string passed in at construction. The share
 * icon sends the title with a watch link through the system chooser.
 */
package com.ht.mangalmay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ht.mangalmay.R;
import com.ht.mangalmay.View_Youtube_Video;
import com.ht.mangalmay.fragment_activity.YouTubeVideo_PlaylistActivity;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.OnLoadMoreListener;
import com.ht.mangalmay.helper.SlideAnimationUtil;
import com.ht.mangalmay.model.YoutubeVideo_Model_New;

import java.util.List;

public class Youtube_Adapter_New extends RecyclerView.Adapter {
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Rows from the end of the list at which the next page is requested.
     */
    private int visibleThreshold = 12;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a page is requested and cleared by setLoaded; while it is true no further requests
     * are made.
     */
    private boolean loading;
    private List<YoutubeVideo_Model_New> arrYoutube_Video = null;
    private Context mContext;
    private OnLoadMoreListener onLoadMoreListener;
    private String chapter;
    /**
     * Furthest position animated so far, starting at -1 so position 0 also animates.
     */
    int lastPosition = -1;


    public Youtube_Adapter_New(Context context, List<YoutubeVideo_Model_New> youtubeVideo_Model_News, RecyclerView recyclerView, String chapter) {
        this.mContext = context;
        this.arrYoutube_Video = youtubeVideo_Model_News;
        this.chapter = chapter;

        // Paging only works with a LinearLayoutManager; any other layout manager gets no scroll
        // listener and no further pages.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: 24 rows with row 12 last visible gives 24 <= 12 + 12, so one page
                    // is requested and loading becomes true, even if no listener is set.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)
                            && !YouTubeVideo_PlaylistActivity.isVideoLoadComplete) {

                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the spinner row.
        return arrYoutube_Video.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_youtube, parent, false);
            vh = new YoutubeViewHolderNew(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof YoutubeViewHolderNew) {
            YoutubeViewHolderNew youtubeViewHolderNew = (YoutubeViewHolderNew) holder;
            YoutubeVideo_Model_New mYoutubeVideo_model_new = arrYoutube_Video.get(position);
            youtubeViewHolderNew.textview_video_title.setText(mYoutubeVideo_model_new.getVideo_title());
            // setSelected(true) is what lets a TextView with marquee ellipsizing scroll a long
            // title.
            youtubeViewHolderNew.textview_video_title.setSelected(true);

            // skipMemoryCache(true) keeps thumbnails out of Glide's memory cache, so a rebound row
            // fetches its image again from the disk cache or the network.
            Glide.with(mContext)
                    .load(mYoutubeVideo_model_new.getImage_url())
                    .skipMemoryCache(true)
                    .into(youtubeViewHolderNew.imageview_video);

            youtubeViewHolderNew.layout_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The player opens only when CheckInternet reports a network; otherwise a
                    // short toast is shown and nothing starts.
                    if (new CheckInternet().isNetworkAvailable(mContext)) {
                        Intent intent = new Intent(mContext, View_Youtube_Video.class);
                        // The activity receives the video ID under "urlCode" and the chapter
                        // string under "screen".
                        intent.putExtra("urlCode", mYoutubeVideo_model_new.getVideoID());
                        intent.putExtra("screen", chapter);
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "No internet connection available.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            youtubeViewHolderNew.imageView_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared text is the title, a watch link built from the video ID and a
                    // line inviting installation with the store link, sent as plain text through a
                    // chooser.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Mangalmay");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mYoutubeVideo_model_new.getVideo_title() + "\n\n" +
                            "https://www.youtube.com/watch?v=" + mYoutubeVideo_model_new.getVideoID() +
                            " \n\n" + "This video is shared using Mangalmay app,\nDownload app now:\n" +
                            "https://play.google.com/store/apps/details?id=com.ht.mangalmay");
                    mContext.startActivity(Intent.createChooser(sendIntent, "Share Video from Mangalmay"));
                }
            });

            //Animate Row
            if (position > lastPosition) {
                if (position % 2 == 0)
                    SlideAnimationUtil.slidefromright(mContext, youtubeViewHolderNew.layout_video);
                else
                    SlideAnimationUtil.slidefromleft(mContext, youtubeViewHolderNew.layout_video);
                lastPosition = position;
            }
        } else {
            // Any holder that is not a video card is a spinner row, shown as an indeterminate bar.
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
            // After the last page the spinner row is hidden.
            if (YouTubeVideo_PlaylistActivity.isVideoLoadComplete)
                progressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrYoutube_Video.size();
    }

    /**
     * The owner calls this after appending a page so the scroll listener may request the next one.
     */
    public void setLoaded() {
        loading = false;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public static class YoutubeViewHolderNew extends RecyclerView.ViewHolder {
        public TextView textview_video_title;
        public ImageView imageview_video, imageView_share;
        public CardView layout_video;

        public YoutubeViewHolderNew(View v) {
            super(v);
            textview_video_title = v.findViewById(R.id.textview_video_title);
            imageview_video = v.findViewById(R.id.imageview_video);
            imageView_share = v.findViewById(R.id.imageView_share);
            layout_video = v.findViewById(R.id.layout_video);
        }
    }
}
