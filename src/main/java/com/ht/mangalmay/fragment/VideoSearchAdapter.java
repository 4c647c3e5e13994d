/*
 * Binds a list of video models to card rows that show a title and a thumbnail loaded with Glide,
 * and slides each card in from alternating sides. Tapping a card opens the video player activity
 * with the video's ID when a network is available. Tapping the share icon opens the system share
 * chooser with the title and a watch link built from the same ID. The list passed to the
 * constructor is used as given, not copied, so changes to it need a notify call before they show.
 */
package com.ht.mangalmay.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ht.mangalmay.R;
import com.ht.mangalmay.View_Youtube_Video;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.SlideAnimationUtil;
import com.ht.mangalmay.model.YoutubeVideo_Model_New;

import java.util.List;

public class VideoSearchAdapter extends RecyclerView.Adapter<VideoSearchAdapter.VideoSearchViewHolder> {

    /**
     * Held by reference. getItemCount reads its size, so it must not be null.
     */
    private List<YoutubeVideo_Model_New> arrYoutube_Video = null;
    private Context mContext;
    /**
     * Passed as the "screen" extra when a card opens a video.
     */
    private String chapter;

    public VideoSearchAdapter(Context mContext, List<YoutubeVideo_Model_New> arrYoutube_Video) {
        this.mContext = mContext;
        this.arrYoutube_Video = arrYoutube_Video;
    }

    @Override
    public VideoSearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_youtube, viewGroup, false);
        return new VideoSearchViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoSearchViewHolder viewHolder, int position) {
        final YoutubeVideo_Model_New mYoutubeVideo_model_new = arrYoutube_Video.get(position);

        viewHolder.textview_video_title.setText(mYoutubeVideo_model_new.getVideo_title());
        // skipMemoryCache(true) makes Glide bypass its in-memory cache, so each bind loads the
        // thumbnail again.
        Glide.with(mContext).load(mYoutubeVideo_model_new.getImage_url()).skipMemoryCache(true).into(viewHolder.imageview_video);

        // Even positions slide in from the right and odd ones from the left, so position 0 enters
        // from the right and position 1 from the left. The animation runs on every bind, including
        // when a recycled row is rebound while scrolling.
        if (position % 2 == 0) {
            SlideAnimationUtil.slideInFromRight(mContext, viewHolder.layout_video);
        } else {
            SlideAnimationUtil.slideInFromLeft(mContext, viewHolder.layout_video);
        }

        viewHolder.layout_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked when the card is tapped, not when it is bound, so the
                // result reflects the connection at the moment of the tap.
                boolean isNetworkAvailable = new CheckInternet().isNetworkAvailable(mContext);
                if (isNetworkAvailable) {
                    Intent intent = new Intent(mContext, View_Youtube_Video.class);
                    intent.putExtra("urlCode", mYoutubeVideo_model_new.getVideoID());
                    intent.putExtra("screen", chapter);
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "No internet connection available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewHolder.imageView_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharing = new Intent(Intent.ACTION_SEND);
                sharing.setType("text/plain");
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the activity the chooser starts to be
                // cleared from this task when the task is reset.
                sharing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                sharing.putExtra(Intent.EXTRA_SUBJECT, "Mangalmay");
                // The share text gives the title first, then a watch link made from the video ID,
                // then a line inviting the reader to download the app with a store link.
                sharing.putExtra(Intent.EXTRA_TEXT, mYoutubeVideo_model_new.getVideo_title() + "\n\nhttps://www.youtube.com/watch?v=" + mYoutubeVideo_model_new.getVideoID()
                        + " \n\nThis video is shared using Mangalmay app,\nDownload app now:\nhttps://play.google.com/store/apps/details?id=com.ht.mangalmay");
                mContext.startActivity(Intent.createChooser(sharing, "Share Video from Mangalmay"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrYoutube_Video.size();
    }

    public class VideoSearchViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageview_video, imageView_share;
        public TextView textview_video_title;
        public CardView layout_video;

        public VideoSearchViewHolder(View itemView) {
            super(itemView);
            textview_video_title = itemView.findViewById(R.id.textview_video_title);
            imageview_video = itemView.findViewById(R.id.imageview_video);
            imageView_share = itemView.findViewById(R.id.imageView_share);
            layout_video = itemView.findViewById(R.id.layout_video);
        }
    }
}
