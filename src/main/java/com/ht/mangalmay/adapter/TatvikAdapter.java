/*
 * Shows a paged list of audio tracks in a RecyclerView, where a null list entry stands for a
 * loading-spinner row and every other entry is a track row with title, artist, album, size and a
 * download button. A scroll listener set up in the constructor calls the load-more listener once
 * the end of the list comes within twelve rows, then makes no further request until setLoaded is
 * called, and stops entirely once TatvikFragment.isTatvikLoadComplete is true. Tapping a row hands
 * its position to the fragment for playback, and tapping download starts the DownloadManager
 * service and asks the fragment to refresh that row. A track counts as downloaded by comparing a
 * file on external storage, named from title, artist and album, with the listed size.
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
import com.ht.mangalmay.fragment.TatvikFragment;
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

public class TatvikAdapter extends RecyclerView.Adapter {
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private int kirtanType;
    /**
     * Number of rows from the end of the list at which the next page is requested.
     */
    private int visibleThreshold = 12;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a page is requested until setLoaded is called, which stops repeated
     * requests while the user keeps scrolling.
     */
    private boolean loading;
    private List<SandhyaModel> arrBhajan;
    private Context mContext;
    private SandhyaModel mBhajanModel;
    private OnLoadMoreListener onLoadMoreListener;
    private Mangalmay_SPS mangal_sps;
    private String wantPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Reassigned on every bind and read by setbackground, so it only refers to the row currently
     * being bound.
     */
    private TatvikViewHolder holder;
    private TatvikFragment mFragment = null;
    /**
     * Highest position animated so far; starting at -1 lets the row at position 0 animate.
     */
    int lastPosition = -1;
    private NiftyDialogBuilder materialDesignAnimatedDialog;

    /**
     * Indexed by a random number in showPopup. Fall appears twice, which makes it the most likely
     * effect.
     */
    private Effectstype effects[] = {Effectstype.Fall, Effectstype.Newspager, Effectstype.Shake, Effectstype.Fadein, Effectstype.Fall,
            Effectstype.Fliph, Effectstype.Flipv, Effectstype.RotateBottom, Effectstype.RotateLeft, Effectstype.Sidefill, Effectstype.SlideBottom
            , Effectstype.Slideleft, Effectstype.Slideright, Effectstype.Slidetop};

    public TatvikAdapter(Context context, List<SandhyaModel> bhajan, RecyclerView recyclerView, TatvikFragment fragment, int kirtanType) {
        this.mContext = context;
        this.arrBhajan = bhajan;
        this.mFragment = fragment;
        this.kirtanType = kirtanType;
        mangal_sps = new Mangalmay_SPS(mContext);
        materialDesignAnimatedDialog = NiftyDialogBuilder.getInstance(mContext);
        // Only a LinearLayoutManager gets the scroll listener; with any other layout manager this
        // adapter never requests further pages.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 40 rows loaded and row 28 the last visible, 40 <= 28 + 12
                    // holds and a page is requested; with row 27 last visible it does not.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)
                            && !TatvikFragment.isTatvikLoadComplete) {

                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // loading becomes true even when no listener is set, so nothing more is
                        // requested until setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list marks where the spinner row goes.
        return arrBhajan.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bhajan_item_row, parent, false);
            vh = new TatvikViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TatvikViewHolder) {
            this.holder = (TatvikViewHolder) holder;
            mBhajanModel = arrBhajan.get(position);
            this.holder.textView_Title.setText(mBhajanModel.getTitle());
            this.holder.textView_artist.setText(mBhajanModel.getArtist());
            this.holder.textView_album.setText(mBhajanModel.getAlbum().isEmpty() ? "" : mBhajanModel.getAlbum());

            if (kirtanType == 7)
                this.holder.textView_album.setVisibility(View.GONE);
            // The upper-cased first letter of the title is shown in the round icon unless this row
            // is the one playing; an empty title makes substring throw.
            String title = mBhajanModel.getTitle().substring(0, 1).toUpperCase();
            setbackground(position, title);

            // The circle colour cycles every five rows: position 7 gives 7 % 5 = 2 and a green
            // circle, position 10 gives 0 and blue.
            int getPositionNumber = position % 5;
            if (getPositionNumber == 0)
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.blue_circle_bg);
            else if (getPositionNumber == 1)
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.red_circle_bg);
            else if (getPositionNumber == 2)
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.green_circle_bg);
            else if (getPositionNumber == 3)
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.yellow_circle_bg);
            else
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.sky_blue_circle_bg);

            try {
                String size;
                // The listed size is treated as kilobytes and divided by 1024 for megabytes.
                // Example: "3500" gives 3.41796875, the dot is at index 1, the string is cut at
                // index 4 and shows "3.41 MB". "0", an empty value or one that does not parse
                // shows "0 MB".
                if (!mBhajanModel.getFilesize().equalsIgnoreCase("0") &&
                        !mBhajanModel.getFilesize().equalsIgnoreCase("")) {
                    double ss = Double.parseDouble(mBhajanModel.getFilesize());
                    ss = ss / 1024;
                    size = "" + ss;
                    int dotPosition = size.indexOf(".");
                    // keep at most two digits after the decimal point
                    size = size.substring(0, Math.min(dotPosition + 3, size.length())) + " MB";
                    this.holder.textView_size.setText(size);
                } else
                    this.holder.textView_size.setText("0 MB");
            } catch (Exception e) {
                this.holder.textView_size.setText("0 MB");
            }

            // The download button is hidden when the file is already complete on disk or when the
            // entry's date field equals "1" (case ignored); otherwise it is set visible, which
            // also resets a reused row.
            if (isDownloaded(arrBhajan.get(position).getTitle(), arrBhajan.get(position).getArtist(),
                    arrBhajan.get(position).getAlbum(), arrBhajan.get(position).getFilesize())) {
                this.holder.layout_download_click.setVisibility(View.GONE);
            } else if (arrBhajan.get(position).getDate() != null
                    && arrBhajan.get(position).getDate().equalsIgnoreCase("1")) {
                this.holder.layout_download_click.setVisibility(View.GONE);
            } else
                this.holder.layout_download_click.setVisibility(View.VISIBLE);
            // Both the row and its inner container pass the bound position to the fragment to
            // start playback.
            this.holder.layout_Bhajan_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFragment.setPlaySandhya(position);
                }
            });
            this.holder.message_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.setPlaySandhya(position);
                }
            });
            this.holder.layout_download_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.getSharedPreferences("MySharedPrefrences", Context.MODE_PRIVATE);
                    // The file name has to match the one built in isDownloaded, or a finished
                    // download would not be recognised: title "Om Jai", artist "A B" and album "X"
                    // give "Om_Jai$A_B$Xzzz.mp3".
                    String downloadPath = (arrBhajan.get(position).getTitle() + "$" + arrBhajan.get(position).getArtist() +
                            "$" + arrBhajan.get(position).getAlbum() + "zzz.mp3").replaceAll(" ", "_");
                    // Without write permission the permission is requested instead and no download
                    // starts on this tap.
                    if (PermissionUtility.checkPermission(mContext, wantPermission)) {
                        showPopup();
                        Intent intent = new Intent(mContext, DownloadManager.class);
                        intent.putExtra("URL", arrBhajan.get(position).getAudio());
                        intent.putExtra("PATH", downloadPath);
                        intent.putExtra("TITLE", arrBhajan.get(position).getTitle());
                        mContext.startService(intent);
                        // The fragment is asked to refresh this row only after the download
                        // service has been started.
                        mFragment.refreshList(position);
                    } else {
                        PermissionUtility.requestPermission(mContext, wantPermission);
                    }
                }
            });

            //Animation
            if (position > lastPosition) {
                if (position % 2 == 0)
                    SlideAnimationUtil.slidefromright(mContext, this.holder.layout_Bhajan_row);
                else
                    SlideAnimationUtil.slidefromleft(mContext, this.holder.layout_Bhajan_row);
                lastPosition = position;
            }

        } else {
            // A spinner row; it is hidden once isTatvikLoadComplete reports that no more pages
            // exist.
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
            if (TatvikFragment.isTatvikLoadComplete)
                progressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the owner after a page has been added, so the scroll listener can request the next
     * one.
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

    public static class TatvikViewHolder extends RecyclerView.ViewHolder {
        public TextView textView_Title, textView_artist, textView_album, textView_size;
        public LinearLayout layout_Bhajan_row, message_container, layout_download_click;
        public ImageView circle_bg_color;
        public TextView icon_text;

        public TatvikViewHolder(View v) {
            super(v);
            textView_Title = v.findViewById(R.id.title);
            textView_artist = v.findViewById(R.id.textView_artist);
            textView_album = v.findViewById(R.id.textView_album);
            textView_size = v.findViewById(R.id.itemSize);
            circle_bg_color = v.findViewById(R.id.circle_bg_color);
            icon_text = v.findViewById(R.id.icon_text);
            layout_Bhajan_row = v.findViewById(R.id.layout_Bhajan_row);
            message_container = v.findViewById(R.id.message_container);
            layout_download_click = v.findViewById(R.id.layout_download_click);
            // The bold font is loaded from assets for each holder created and applied only to the
            // title.
            Typeface typeface = Typeface.createFromAsset(v.getContext().getAssets(), "Calibri Bold.ttf");
            textView_Title.setTypeface(typeface);
        }
    }

    /**
     * Highlights the row whose index equals ConstantData.playIndex, but only when the list number
     * saved in Mangalmay_SPS equals this adapter's kirtanType, so the same index in another list
     * stays unmarked. It writes through the holder field, so it must run inside onBindViewHolder
     * after that field is set; the else branch restores the letter icon and clears the background
     * of reused rows.
     */
    public void setbackground(int index, String title) {
        if (ConstantData.playIndex == index &&
                mangal_sps.get_playerListNo() == kirtanType) {
            this.holder.icon_text.setText("");
            this.holder.layout_Bhajan_row.setBackgroundResource(R.color.colorAccent);
            this.holder.icon_text.setBackgroundResource(R.drawable.icon_done);
            this.holder.layout_Bhajan_row.setSelected(true);
        } else {
            this.holder.icon_text.setText(title);
            this.holder.layout_Bhajan_row.setBackgroundResource(R.color.transparent);
            this.holder.icon_text.setBackgroundResource(0);
            this.holder.layout_Bhajan_row.setSelected(false);
        }
    }

    private void showPopup() {
        // nextInt(effects.length) returns 0 to 13, covering each index of the array.
        int randomAnim = (new Random()).nextInt(effects.length);
        // The dialog obtained once in the constructor is reconfigured and shown again on each
        // download tap.
        materialDesignAnimatedDialog
                .withTitle("Mangalmay")
                .withMessage("Download has started.. You can play this audio from \"My Downloads\" section anytime.")
                .withDialogColor(R.color.colorAccent)
                .withButton1Text("OK")
                .withDuration(700)
                .withEffect(effects[randomAnim])
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDesignAnimatedDialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Returns true only when the file exists in the mangalmay folder of external storage and its
     * size in MB, floored to two decimals, is at least the listed size in KB converted the same
     * way. Example: listed "3500" gives 3.41, and a file of 3,580,000 bytes also gives 3.41, so it
     * counts as downloaded.
     */
    private boolean isDownloaded(String title, String artist, String album, String filesize) {
        title = (title + "$" + artist + "$" + album + "zzz.mp3").replaceAll(" ", "_");
        File path = Environment.getExternalStorageDirectory();
        String pathString = path.toString() + "/mangalmay/" + title;
        File f = new File(pathString);
        // The folder is created here when missing, so checking any row also creates the download
        // folder.
        if (!f.getParentFile().exists())
            f.getParentFile().mkdirs();
        // Both sides are floored to two decimal places in MB, so small rounding differences do not
        // count as incomplete. A missing file never counts as downloaded, even when the listed
        // size is under about 0.01 MB.
        double fileSize = Math.floor((f.length() / 1048576f) * 100) / 100;
        // An empty or non-numeric size counts as 0, as in the size label.
        double filesize_size = 0;
        try {
            filesize_size = Math.floor((Double.parseDouble(filesize) / 1024) * 100) / 100;
        } catch (Exception e) {
        }
        if (!f.exists() || fileSize < filesize_size) {
            return false;
        } else
            return true;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
