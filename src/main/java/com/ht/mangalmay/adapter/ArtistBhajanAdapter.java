/*
 * Backs a RecyclerView list of bhajan rows built from SandhyaModel entries, where a null entry in
 * the list is drawn as a progress footer instead of a row. The constructor adds a scroll listener
 * that asks for more items near the end of the list and blocks further requests until setLoaded is
 * called. Binding a row fills its texts and size label, highlights the row that is playing, and
 * hides the download button when the file is already on storage at full size. A tap on a row
 * starts playback through the fragment; a tap on download starts the DownloadManager service,
 * shows a dialog and asks the fragment to refresh. The holder field is shared state:
 * onBindViewHolder sets it before calling setbackground, which draws on it.
 */
package com.ht.mangalmay.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.ht.mangalmay.R;
import com.ht.mangalmay.fragment.ArtistBhajansFragment;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.helper.OnLoadMoreListener;
import com.ht.mangalmay.helper.PermissionUtility;
import com.ht.mangalmay.helper.SlideAnimationUtil;
import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.service.DownloadManager;

import java.io.File;
import java.util.List;
import java.util.Random;

public class ArtistBhajanAdapter extends RecyclerView.Adapter {
    private Mangalmay_SPS mangal_sps;
    /**
     * Holder of the row being bound; setbackground writes to this field rather than taking a
     * parameter, so it must be assigned first.
     */
    private ArtistBhajanAdapter.BhajanViewHolder holder;
    private List<SandhyaModel> arrBhajan;
    private SandhyaModel mBhajanModel;
    private Context mContext;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private NiftyDialogBuilder materialDesignAnimatedDialog;

    /**
     * Rows from the end at which more items are requested: with 40 items and the last visible
     * position at 28, 40 <= 28 + 12 triggers a load.
     */
    private int visibleThreshold = 12;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment more items are requested until setLoaded clears it, so later scroll
     * events do not ask again while a page is pending.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private String wantPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Compared with the saved player list number to decide the highlight, and the value 7 hides
     * the album label.
     */
    private int kirtanType;
    private ArtistBhajansFragment mFragment = null;

    public ArtistBhajanAdapter(Context mContext, List<SandhyaModel> arrBhajan, RecyclerView recyclerView, ArtistBhajansFragment fragment, int type) {
        this.mContext = mContext;
        this.arrBhajan = arrBhajan;
        this.mFragment = fragment;
        this.kirtanType = type;
        mangal_sps = new Mangalmay_SPS(mContext);
        materialDesignAnimatedDialog = NiftyDialogBuilder.getInstance(mContext);

        // Paging works only with a LinearLayoutManager; with any other manager no scroll listener
        // is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Requests more only when no load is pending, the end is within the
                            // threshold, and the fragment's static flag does not yet report that
                            // every item has loaded.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem
                                    + visibleThreshold) && !ArtistBhajansFragment.isBhajanLoadComplete) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so paging stays blocked
                                // until setLoaded is called.
                                loading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null placeholder, usually appended while a page loads, becomes the progress row.
        return arrBhajan.get(position) != null ? VIEW_ITEM : VIEW_PROG;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.bhajan_item_row, parent, false);

            vh = new ArtistBhajanAdapter.BhajanViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.progress_item, parent, false);

            vh = new ArtistBhajanAdapter.ProgressViewHolder(v);
        }
        return vh;
    }

    /**
     * Highest position animated so far; rows slide in only the first time scrolling reaches them,
     * not when they are bound again on the way back.
     */
    int lastPosition = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof BhajanViewHolder) {
            holder = (BhajanViewHolder) viewHolder;

            mBhajanModel = arrBhajan.get(position);
            holder.textView_Title.setText(mBhajanModel.getTitle());
            holder.textView_artist.setText(mBhajanModel.getArtist());
            holder.textView_album.setText(mBhajanModel.getAlbum());

            // Rebinding a holder never makes the album visible again; this works because
            // kirtanType is fixed for the adapter's lifetime.
            if (kirtanType == 7) {
                holder.textView_album.setVisibility(View.GONE);
            }
            // The title must be non-empty, because its first letter is read here and becomes the
            // icon text.
            String letter = mBhajanModel.getTitle().substring(0, 1).toUpperCase();

            setbackground(position, letter);
            // Circle colors repeat every five rows: position 7 gives mod 2, so its circle is
            // green.
            int mod = position % 5;
            if (mod == 0)
                holder.circle_bg_color
                        .setBackgroundResource(R.drawable.blue_circle_bg);
            else if (mod == 1) {
                holder.circle_bg_color
                        .setBackgroundResource(R.drawable.red_circle_bg);
            } else if (mod == 2) {
                holder.circle_bg_color
                        .setBackgroundResource(R.drawable.green_circle_bg);
            } else if (mod == 3) {
                holder.circle_bg_color
                        .setBackgroundResource(R.drawable.yellow_circle_bg);
            } else {
                holder.circle_bg_color
                        .setBackgroundResource(R.drawable.sky_blue_circle_bg);
            }

            try {
                if (mBhajanModel.getFilesize().equalsIgnoreCase("0")
                        || mBhajanModel.getFilesize().equalsIgnoreCase("")) {
                    holder.textView_size.setText("0 MB");
                } else {
                    // The size is in kilobytes and is cut, not rounded, to two decimals: "2000"
                    // gives 1.953125, the dot is at index 1, so substring(0, 4) shows "1.95 MB".
                    String size = (Double.parseDouble(mBhajanModel.getFilesize()) / 1024) + "";
                    int index = size.indexOf(".");
                    // keep at most two decimal places
                    holder.textView_size.setText(size.substring(0, Math.min(index + 3, size.length())) + " MB");
                }
            } catch (Exception e) {
                holder.textView_size.setText("0 MB");
            }
            // The download button is hidden when the file is already complete on storage, or when
            // the model's date field equals "1"; otherwise it is shown. Both branches set
            // visibility, because holders are recycled.
            if (isDownloaded(arrBhajan.get(position).getTitle(), arrBhajan.get(position).getArtist(), arrBhajan.get(position).getAlbum(),arrBhajan.get(position).getFilesize()))
                holder.layout_download_click.setVisibility(View.GONE);
            else {
                if (arrBhajan.get(position).getDate() != null && arrBhajan.get(position).getDate().equalsIgnoreCase("1"))
                    holder.layout_download_click.setVisibility(View.GONE);
                else
                    holder.layout_download_click.setVisibility(View.VISIBLE);
            }

            // The row and the message container start playback at this position, so a tap anywhere
            // on the row plays it.
            holder.layout_Bhajan_row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mFragment.setPlaySandhya(position);
                }
            });
            holder.message_container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mFragment.setPlaySandhya(position);
                }
            });

            holder.layout_download_click.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mContext.getSharedPreferences("MySharedPrefrences", Context.MODE_PRIVATE);


                    // The name is built the same way as in isDownloaded, so a finished file is
                    // found again: "Om Jai", "A B", "X" gives "Om_Jai$A_B$Xzzz.mp3".
                    String path = (arrBhajan.get(position).getTitle() + "$" + arrBhajan.get(position).getArtist() + "$" + arrBhajan.get(position).getAlbum() + "zzz.mp3").replaceAll(" ", "_");


                    // Without storage permission only the request is made, so nothing downloads
                    // and the user has to tap again after granting it.
                    if (PermissionUtility.checkPermission(mContext,
                            wantPermission)) {
                        showPopup();
                        Intent htPharukIntent = new Intent(mContext, DownloadManager.class);
                        htPharukIntent.putExtra("URL", arrBhajan.get(position).getAudio());
                        htPharukIntent.putExtra("PATH", path);
                        htPharukIntent.putExtra("TITLE", arrBhajan.get(position).getTitle());
                        mContext.startService(htPharukIntent);
                        // The list is refreshed right after the service starts, before the
                        // download finishes, so the row reflects the request at once.
                        mFragment.refreshList(position);
                    } else {
                        PermissionUtility.requestPermission(mContext,
                                wantPermission);
                    }
                }
            });
            // Even positions slide in from the right and odd ones from the left.
            if (position > lastPosition) {
                if (position % 2 == 0) {
                    SlideAnimationUtil.slidefromright(mContext, holder.layout_Bhajan_row);
                } else {
                    SlideAnimationUtil.slidefromleft(mContext, holder.layout_Bhajan_row);
                }
                lastPosition = position;
            }
        } else {
            ArtistBhajanAdapter.ProgressViewHolder progressholder = (ArtistBhajanAdapter.ProgressViewHolder) viewHolder;
            progressholder.progressBar.setIndeterminate(true);
            // Once the fragment reports that loading is complete, the footer's spinner is hidden
            // rather than left spinning.
            if (ArtistBhajansFragment.isBhajanLoadComplete) {
                progressholder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The fragment calls this after new items are added; until then no further onLoadMore calls
     * happen.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return arrBhajan.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public static class BhajanViewHolder extends RecyclerView.ViewHolder {
        public TextView textView_Title, textView_artist, textView_album, textView_size, icon_text;
        public ImageView circle_bg_color;
        public LinearLayout layout_Bhajan_row, layout_download_click, message_container;

        public BhajanViewHolder(View v) {
            super(v);
            textView_Title = v.findViewById(R.id.title);
            textView_artist = v.findViewById(R.id.textView_artist);
            textView_album = v.findViewById(R.id.textView_album);
            textView_size = v.findViewById(R.id.itemSize);
            circle_bg_color = v.findViewById(R.id.circle_bg_color);
            icon_text = v.findViewById(R.id.icon_text);
            layout_Bhajan_row = v.findViewById(R.id.layout_Bhajan_row);
            message_container = v.findViewById(R.id.message_container);
            layout_download_click = v
                    .findViewById(R.id.layout_download_click);

            // The font is loaded from assets each time a row holder is created, and only the title
            // uses it.
            Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(),
                    "Calibri Bold.ttf");
            textView_Title.setTypeface(tf);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * A row is highlighted only when its position equals the global play index and the saved
     * player list number equals this adapter's kirtanType, so the same position in a list of
     * another type stays plain.
     */
    public void setbackground(int position, String letter) {
        if (ConstantData.playIndex == position && mangal_sps.get_playerListNo() == kirtanType) {
            holder.icon_text.setText("");
            holder.layout_Bhajan_row
                    .setBackgroundResource(R.color.colorAccent);
            holder.icon_text.setBackgroundResource(R.drawable.icon_done);
            holder.layout_Bhajan_row.setSelected(true);
        } else {
            // The else branch restores the letter, a transparent background and the unselected
            // state, which a recycled holder may still carry from a highlighted row.
            holder.icon_text.setText(letter);
            holder.layout_Bhajan_row
                    .setBackgroundResource(R.color.transparent);
            // Resource id 0 removes the done icon that a previously highlighted row may have set.
            holder.icon_text.setBackgroundResource(0);
            holder.layout_Bhajan_row.setSelected(false);
        }

    }

    /**
     * Fall appears twice among the 14 entries, so it is picked with probability 2/14 and every
     * other effect with 1/14.
     */
    private Effectstype[] effects = new Effectstype[]{Effectstype.Fall, Effectstype.Newspager, Effectstype.Shake, Effectstype.Fadein, Effectstype.Fall, Effectstype.Fliph, Effectstype.Flipv, Effectstype.RotateBottom, Effectstype.RotateLeft, Effectstype.Sidefill, Effectstype.SlideBottom, Effectstype.Slideleft, Effectstype.Slideright, Effectstype.Slidetop};

    private void showPopup() {

        Random random = new Random();
        // nextInt(effects.length) returns an index from 0 to 13, always within bounds.
        int randomNo = random.nextInt(effects.length);

        // The builder was obtained once through getInstance in the constructor, so each download
        // tap sets up and shows the same dialog object again.
        materialDesignAnimatedDialog
                .withTitle("Mangalmay")
                .withMessage("Download has started.. You can play this audio from \"My Downloads\" section anytime.")
                .withDialogColor(R.color.colorAccent)
                .withButton1Text("OK")
                .withDuration(700)
                .withEffect(effects[randomNo])
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDesignAnimatedDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Looks for the file at the name the download click builds, under the external storage root
     * plus "/mangalmay/", and compares its size with the listed size.
     */
    private boolean isDownloaded(String title, String artist, String album,String downloadedSize) {
        boolean isavailable = false;

        String path = (title + "$" + artist + "$" + album + "zzz.mp3").replaceAll(" ", "_");
        double downloadsize=0;
        String filepath = Environment.getExternalStorageDirectory().toString()
                + "/mangalmay/" + path;
        File file = new File(filepath);

        // Creates the mangalmay directory as a side effect if it does not exist yet, even though
        // this method only checks for a file.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        // byte to mb, size till two decimal places
        double filesize = Math.floor(file.length() / 1048576F * 100) / 100;
        // The model's size is in kilobytes: "5376" gives 5.25 MB. A non-numeric or empty size
        // counts as 0, as in the size label, so then any file on storage counts as downloaded.
        try {
            downloadsize = Math.floor(Double.parseDouble(downloadedSize) / 1024 * 100) / 100;
        } catch (Exception e) {
        }
        // Equal sizes count as downloaded, so both values are floored the same way before
        // comparing; a partly written file stays smaller and keeps the download button visible,
        // and a missing file never counts, even when the listed size is 0.
        if (!file.exists() || filesize < downloadsize) { // if total download size greaterthan filesize on storage
            isavailable = false;
        } else {
            isavailable = true;
        }
        return isavailable;
    }
}
