/*
 * Binds a list of VideoModel entries into a RecyclerView that has two row kinds: a null entry
 * becomes an indeterminate progress row, and any other entry becomes a card with a title and a
 * thumbnail. getItemViewType picks the kind from the entry, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. Tapping a card checks connectivity, takes the
 * part of the stored URL after '=' and before any '&', and opens View_Youtube_Video with it in the
 * "urlCode" extra. The adapter reads the list reference it was given, so rows change only when the
 * caller edits that list and notifies the adapter.
 */
package com.ht.mangalmay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ht.mangalmay.R;
import com.ht.mangalmay.View_Youtube_Video;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.model.VideoModel;

import java.util.List;

/**
 * Adapter for the videos list
 */
public class MyVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context ctx;
    /**
     * View type codes returned by getItemViewType; the two only need to differ.
     */
    private static final int BROADCAST = 1;
    private static final int PROGRESS = 2;
    private List<VideoModel> videos;

    public MyVideosAdapter(Context ctx, List<VideoModel> videos) {
        this.ctx = ctx;
        this.videos = videos;
    }

    // return 1 - if video item, 2 - if progress bar (null entry)
    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row, and any non-null model is a video card, so callers add
        // nulls to the list to show the spinner.
        return (videos.get(position) == null) ? PROGRESS : BROADCAST;
    }

    // Create view holder and return this holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == BROADCAST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_hr_child, parent, false);
            return new MyVideosAdapter.VideoViewHolder(view);
        } else if (viewType == PROGRESS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new MyVideosAdapter.ProgressViewHolder(view);
        }

        // Only the two codes produced by getItemViewType arrive here, so this line is reached only
        // for an unknown type.
        return null;
    }

    // bind data to each video card or progress item
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();

        if (viewType == BROADCAST) {
            final MyVideosAdapter.VideoViewHolder videoViewHolder = (MyVideosAdapter.VideoViewHolder) holder;

            // The old drawable is cleared first, so a recycled card does not show the previous
            // row's thumbnail while Glide loads the new one.
            videoViewHolder.thumbnail.setImageDrawable(null);
            videoViewHolder.videoTitle.setText(videos.get(position).getVideo_title());

            // A null or empty thumbnail URL falls back to the bundled latest-videos drawable.
            if (videos.get(position).getDisplay_thumb() != null && !TextUtils.isEmpty(videos.get(position).getDisplay_thumb())) {
                Glide.with(ctx).load(videos.get(position).getDisplay_thumb()).into(videoViewHolder.thumbnail);
            } else {
                Glide.with(ctx).load(R.drawable.img_latest_videos).into(videoViewHolder.thumbnail);
            }

            // The listener captures the position from this bind and reads the model's URL again
            // only when the card is tapped.
            videoViewHolder.video_rl.setOnClickListener(v -> {
                // Connectivity is checked on each tap, not at bind time, so a card bound while
                // offline still opens once the network returns.
                if (new CheckInternet().isNetworkAvailable(ctx)) {
                    String video_url = videos.get(position).getVideo_url();
                    // Keeps what follows the first '=' up to any further parameter, e.g.
                    // "watch?v=abc123&t=30" gives "abc123"; a URL with no '=' is passed whole
                    // because indexOf returns -1 and substring starts at 0.
                    String url = video_url.substring(video_url.indexOf("=") + 1).split("&")[0];
                    // The player receives the extracted id as "urlCode" and the fixed string
                    // "Video" as "screen".
                    Intent i_video = new Intent(ctx, View_Youtube_Video.class);
                    i_video.putExtra("urlCode", url);
                    i_video.putExtra("screen", "Video");
                    ctx.startActivity(i_video);
                } else {
                    Toast.makeText(ctx, "No internet connection available.", Toast.LENGTH_SHORT).show();
                }

            });
        } else if (viewType == PROGRESS) {
            MyVideosAdapter.ProgressViewHolder progressViewHolder = (MyVideosAdapter.ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);

        }
    }

    @Override
    public long getItemId(int position) {
        // The item id is the row position itself, so ids move whenever rows are inserted or
        // removed above a given row.
        return position;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }


    /**
     * Caches the title, the thumbnail and the clickable card, so each bind avoids findViewById.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {


        private TextView videoTitle;
        private ImageView thumbnail;
        private CardView video_rl;

        public VideoViewHolder(View itemView) {
            super(itemView);

            videoTitle = itemView.findViewById(R.id.videoTitle);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            video_rl = itemView.findViewById(R.id.video_rl);
        }
    }


    // class for a progress bar
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

}
