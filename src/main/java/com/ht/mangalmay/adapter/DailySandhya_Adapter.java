/*
 * Fills a RecyclerView with a paged list of audio entries, where a null entry is drawn as a
 * loading-spinner row instead of an item row. A scroll listener set up in the constructor calls
 * the OnLoadMoreListener near the end of the list, then makes no further calls until setLoaded is
 * invoked. Each item row shows the title, a reformatted date, a size label, a coloured circle with
 * a letter badge and a download button, which is hidden when a matching mp3 already exists on
 * external storage. Tapping a row asks the fragment to play that position. Tapping download starts
 * the DownloadManager service and shows an animated dialog.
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
import com.ht.mangalmay.fragment.DailySandhyaFrag;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.helper.OnLoadMoreListener;
import com.ht.mangalmay.helper.PermissionUtility;
import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.service.DownloadManager;

import java.io.File;
import java.util.List;
import java.util.Random;

public class DailySandhya_Adapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType: a non-null model gets VIEW_ITEM and a null
     * placeholder gets VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Selects how the badge letter is chosen in onBindViewHolder (3 and 2 use fixed letter
     * sequences, anything else derives it from the title). It is also compared with the stored
     * player list number to decide which row is highlighted.
     */
    private int type_SorY;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 12;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a load-more request is fired until setLoaded() is called, so fast
     * scrolling cannot fire the listener twice for one page.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set on every item bind; setbackground() writes to this holder, so it must only be called
     * right after this field is assigned in onBindViewHolder.
     */
    private SandhyaViewHolder holder;
    private SandhyaModel mSandhyaModel;
    private Context mContext;
    private List<SandhyaModel> arrSandhya;
    private DailySandhyaFrag mFragment = null;
    private Mangalmay_SPS mangal_sps;
    private NiftyDialogBuilder materialDesignAnimatedDialog;
    private String wantPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The adapter keeps the caller's list rather than a copy. The fragment must append pages (and
     * null placeholders) to that same list and notify the adapter.
     */
    public DailySandhya_Adapter(Context context, List<SandhyaModel> arrSandhya, RecyclerView recyclerView, DailySandhyaFrag fragment, int typeSorY) {
        this.mContext = context;
        this.arrSandhya = arrSandhya;
        this.type_SorY = typeSorY;
        this.mFragment = fragment;
        mangal_sps = new Mangalmay_SPS(context);

        materialDesignAnimatedDialog = NiftyDialogBuilder.getInstance(mContext);
        // Paging only works with a LinearLayoutManager; with any other layout manager no scroll
        // listener is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Loads more once the last visible position is within visibleThreshold of the
                    // end, e.g. 30 items with position 18 visible gives 30 <= 18 + 12. The
                    // fragment's isSandhyaLoadComplete flag stops further requests after the last
                    // page.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && !DailySandhyaFrag.isSandhyaLoadComplete) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so later scrolls will not retry
                        // until setLoaded() clears it.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Null entries mark where the spinner row goes, e.g. a list ending in null while the next page
     * is fetched.
     */
    @Override
    public int getItemViewType(int position) {
        return arrSandhya.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sandhya_item_row, parent, false);

            vh = new SandhyaViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Both view types share one bind method, so the holder class decides which branch runs.
        if (holder instanceof SandhyaViewHolder) {

            this.holder = (SandhyaViewHolder) holder;

            mSandhyaModel = arrSandhya.get(position);

            this.holder.textView_Title.setText(mSandhyaModel.getTitle());

            String title = "";
            this.holder.textView_date.setText(getChangeDate(mSandhyaModel.getDate()));

            // For types 3 and 2 the letter comes from a fixed ten-letter sequence indexed by
            // position % 10, so it repeats every ten rows; e.g. position 13 uses case 3. The
            // default cases cannot be reached because position is never negative.
            if (type_SorY == 3) {
                switch (position % 10) {
                    case 0: {
                        title = "G";
                    }
                    break;
                    case 1: {
                        title = "U";
                    }
                    break;
                    case 2: {
                        title = "R";
                    }
                    break;
                    case 3: {
                        title = "U";
                    }
                    break;
                    case 4: {
                        title = "B";
                    }
                    break;
                    case 5: {
                        title = "H";
                    }
                    break;
                    case 6: {
                        title = "A";
                    }
                    break;
                    case 7: {
                        title = "K";
                    }
                    break;
                    case 8: {
                        title = "T";
                    }
                    break;
                    case 9: {
                        title = "I";
                    }
                    break;
                    default: {
                        title = "";
                    }
                    break;
                }
            } else if (type_SorY == 2) {
                switch (position % 10) {
                    case 0: {
                        title = "M";
                    }
                    break;
                    case 1: {
                        title = "A";
                    }
                    break;
                    case 2: {
                        title = "N";
                    }
                    break;
                    case 3: {
                        title = "G";
                    }
                    break;
                    case 4: {
                        title = "A";
                    }
                    break;
                    case 5: {
                        title = "L";
                    }
                    break;
                    case 6: {
                        title = "M";
                    }
                    break;
                    case 7: {
                        title = "A";
                    }
                    break;
                    case 8: {
                        title = "Y";
                    }
                    break;
                    case 9: {
                        title = "=";
                    }
                    break;
                    default: {
                        title = "";
                    }
                    break;
                }
            } else {
                // Checks run in order, so a title containing both "Morning" and "Evening" gets
                // "M". Titles matching none of the keywords take their first character in upper
                // case, e.g. a title beginning with "p" gives "P".
                if (mSandhyaModel.getTitle().contains("Morning")) {
                    title = "M";
                } else if (mSandhyaModel.getTitle().contains("Noon")) {
                    title = "N";
                } else if (mSandhyaModel.getTitle().contains("Evening")) {
                    title = "E";
                } else if (!mSandhyaModel.getTitle().contains("YogVashistha")) {
                    if (mSandhyaModel.getTitle().contains("GurubhaktiYog")) {
                        title = "G";
                    } else {
                        title = mSandhyaModel.getTitle().substring(0, 1).toUpperCase();
                    }
                } else {
                    title = "Y";
                }
            }
            // Decides between the letter and the "now playing" icon; it relies on this.holder
            // having just been assigned above.
            setbackground(position, title);

            // Colours cycle every five rows: 0 blue, 1 red, 2 green, 3 yellow, 4 sky blue, so
            // position 7 (7 % 5 = 2) gets green.
            if (position % 5 == 0) {
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.blue_circle_bg);
            } else if (position % 5 == 1) {
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.red_circle_bg);
            } else if (position % 5 == 2) {
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.green_circle_bg);
            } else if (position % 5 == 3) {
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.yellow_circle_bg);
            } else {
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.sky_blue_circle_bg);
            }

            try {
                // Both "0" and an empty size show "0 MB"; a non-numeric size throws in parseDouble
                // and is caught below with the same label.
                if (!mSandhyaModel.getFilesize().equalsIgnoreCase("0") && !mSandhyaModel.getFilesize().equalsIgnoreCase("")) {
                    // The size is divided by 1024 and the decimal string is cut to two digits
                    // after the point, without rounding. For example, "3000" gives 2.9296875 and
                    // "2.92 MB", while "2560" gives "2.5", where min() keeps the cut inside the
                    // string and the label is "2.5 MB".
                    String result = Double.parseDouble((mSandhyaModel.getFilesize())) / 1024 + "";
                    int subString = result.indexOf(".") + 3;
                    this.holder.textView_size.setText(result.substring(0, Math.min(subString, result.length())) + " MB");
                } else {
                    this.holder.textView_size.setText("0 MB");
                }
            } catch (Exception e) {
                this.holder.textView_size.setText("0 MB");
            }

            // Rows already on disk or marked as album "1" hide the download button.
            if (isDownloaded(arrSandhya.get(position).getTitle(), getChangeDate(arrSandhya.get(position).getDate()), arrSandhya.get(position).getFilesize())) {
                this.holder.layout_download_click.setVisibility(View.GONE);
            } else if (arrSandhya.get(position).getAlbum() != null
                    && arrSandhya.get(position).getAlbum().equalsIgnoreCase("1")) {
                this.holder.layout_download_click.setVisibility(View.GONE);
            } else {
                this.holder.layout_download_click.setVisibility(View.VISIBLE);
            }


            // Both the row and its message container trigger playback of the position captured at
            // bind time.
            this.holder.layout_Sandhya_row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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
                    // ".mp3" is appended after getChangeDate, as in isDownloaded(), so both build
                    // the same name.
                    String myname = arrSandhya.get(position).getTitle() + " " + getChangeDate(arrSandhya.get(position).getDate()) + ".mp3";

                    // Spaces become underscores, so the service receives only a file name.
                    // isDownloaded() applies the same replacement when it looks the file up.
                    myname = myname.replaceAll(" ", "_");

                    // Without the storage write permission the click only requests it; nothing is
                    // retried, so the user taps again after granting.
                    if (PermissionUtility.checkPermission(mContext, wantPermission)) {
                        showPopup();
                        // The service gets the source URL, the target file name and the title as
                        // extras.
                        Intent in = new Intent(mContext, DownloadManager.class);
                        in.putExtra("URL", arrSandhya.get(position).getAudio());
                        in.putExtra("PATH", myname);
                        in.putExtra("TITLE", arrSandhya.get(position).getTitle());
                        mContext.startService(in);
                        // Lets the fragment redraw the row after the download has been started.
                        mFragment.refreshList(position);

                    } else {
                        PermissionUtility.requestPermission(mContext, wantPermission);
                    }
                }
            });

        } else {
            // Any holder that is not a SandhyaViewHolder was created for VIEW_PROG, so the cast
            // matches onCreateViewHolder.
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
            // Hides the spinner once the fragment's flag reports that all pages are loaded.
            if (DailySandhyaFrag.isSandhyaLoadComplete) {
                progressViewHolder.progressBar.setVisibility(View.GONE);
            }
        }

    }


    /**
     * The caller must invoke this after a page has been added; until then the scroll listener will
     * not request another page.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return this.arrSandhya.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Holds the row views looked up once per inflated layout; the title typeface is loaded from
     * assets each time a holder is created.
     */
    public static class SandhyaViewHolder extends RecyclerView.ViewHolder {

        public TextView textView_Title;
        public TextView textView_date;
        public TextView textView_size;
        public LinearLayout layout_Sandhya_row;
        public LinearLayout message_container;
        public LinearLayout layout_download_click;
        public ImageView circle_bg_color;
        public TextView icon_text;

        public SandhyaViewHolder(View view) {
            super(view);
            this.textView_Title = view.findViewById(R.id.title);
            this.textView_date = view.findViewById(R.id.itemdate);
            this.textView_size = view.findViewById(R.id.itemSize);
            this.circle_bg_color = view.findViewById(R.id.circle_bg_color);
            this.icon_text = view.findViewById(R.id.icon_text);
            this.layout_Sandhya_row = view.findViewById(R.id.layout_Sandhya_row);
            this.message_container = view.findViewById(R.id.message_container);
            this.layout_download_click = view.findViewById(R.id.layout_download_click);
            Typeface typeface = Typeface.createFromAsset(
                    view.getContext().getAssets(), "Calibri Bold.ttf");
            this.textView_Title.setTypeface(typeface);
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
     * Highlights the row only when its position equals the global play index and the stored player
     * list number matches this adapter's type, so the same index in another list stays plain. The
     * else branch resets background, icon and selection, because recycled views may still carry
     * the highlight from an earlier row.
     */
    public void setbackground(int position, String title) {
        if (ConstantData.playIndex == position && mangal_sps.get_playerListNo() == type_SorY) {
            this.holder.icon_text.setText("");
            this.holder.layout_Sandhya_row.setBackgroundResource(R.color.colorAccent);
            this.holder.icon_text.setBackgroundResource(R.drawable.icon_done);
            this.holder.layout_Sandhya_row.setSelected(true);
        } else {
            this.holder.icon_text.setText(title);
            this.holder.layout_Sandhya_row.setBackgroundResource(R.color.transparent);
            this.holder.icon_text.setBackgroundResource(0);
            this.holder.layout_Sandhya_row.setSelected(false);
        }
    }

    /**
     * The dialog picks one of these 14 entries at random; Fall is listed twice, so it comes up
     * with probability 2/14.
     */
    private Effectstype[] effects = {
            Effectstype.Fall,
            Effectstype.Newspager,
            Effectstype.Shake,
            Effectstype.Fadein,
            Effectstype.Fall,
            Effectstype.Fliph,
            Effectstype.Flipv,
            Effectstype.RotateBottom,
            Effectstype.RotateLeft,
            Effectstype.Sidefill,
            Effectstype.SlideBottom,
            Effectstype.Slideleft,
            Effectstype.Slideright,
            Effectstype.Slidetop
    };

    /**
     * Reuses the builder obtained in the constructor, sets its text, colour, duration and a random
     * effect, then shows it; the OK button only dismisses it.
     */
    private void showPopup() {
        Random random = new Random();
        int randomNumber = random.nextInt(effects.length);

        materialDesignAnimatedDialog = materialDesignAnimatedDialog
                .withTitle("Mangalmay")
                .withMessage("Download has started.. You can play this audio from \"My Downloads\" section anytime.")
                .withDialogColor(R.color.colorAccent)
                .withButton1Text("OK")
                .withDuration(700)
                .withEffect(effects[randomNumber])
                .setButton1Click(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDesignAnimatedDialog.dismiss();
                    }
                });
        materialDesignAnimatedDialog.show();
    }

    /**
     * Turns a slash date into "day MonthName year", taking the first two characters as the month
     * number. For example, "03/15/2021" becomes "03 15 2021", then day "15", month 3 "March" and
     * the result "15 March 2021". Any parse or substring failure, including a null date, returns
     * "".
     */
    private String getChangeDate(String date) {
        String retVal = "";

        try {
            String s = "";
            String monthName = "";
            String ss = date.replace("/", " ").trim();
            if (ss != null && !ss.equalsIgnoreCase("") && ss.length() > 0) {
                // The day is the text between the first and last space; with fewer than two parts
                // this range is empty or invalid, and the exception leaves the result as "".
                s = ss.substring(ss.indexOf(" ") + 1, ss.lastIndexOf(" "));
                int month = Integer.parseInt(ss.substring(0, 2));
                switch (month) {
                    case 1: {
                        monthName = "January";
                    }
                    break;
                    case 2: {
                        monthName = "February";
                    }
                    break;
                    case 3: {
                        monthName = "March";
                    }
                    break;
                    case 4: {
                        monthName = "April";
                    }
                    break;
                    case 5: {
                        monthName = "May";
                    }
                    break;
                    case 6: {
                        monthName = "June";
                    }
                    break;
                    case 7: {
                        monthName = "July";
                    }
                    break;
                    case 8: {
                        monthName = "August";
                    }
                    break;
                    case 9: {
                        monthName = "September";
                    }
                    break;
                    case 10: {
                        monthName = "October";
                    }
                    break;
                    case 11: {
                        monthName = "November";
                    }
                    break;
                    case 12: {
                        monthName = "December";
                    }
                    break;
                    default: {
                        monthName = "";
                    }
                    break;
                }
                // A month number outside 1–12 keeps the day and year but leaves the month name
                // empty, giving two spaces, e.g. "15  2021".
                retVal = s + " " + monthName + " " + ss.substring(ss.lastIndexOf(" ") + 1, ss.length());
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Counts a file as downloaded unless it is missing or its size on disk, in MB cut to two
     * decimals, is smaller than the expected size, also cut to two decimals.
     */
    private boolean isDownloaded(String title, String date, String size) {

        boolean isDownloaded = true;

        String myname = title + " " + date + ".mp3";

        myname = myname.replaceAll(" ", "_");

        // The file is looked up in a "mangalmay" folder at the root of external storage, using the
        // same underscore name the download click sends to the service.
        String path = Environment.getExternalStorageDirectory().toString() + "/mangalmay/" + myname;
        File file = new File(path);

        // Creates the folder as a side effect of the check, so the first bind on a fresh install
        // makes the directory.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        // Converts bytes to MB and then floors to two decimals; a missing file has length 0.
        float fileSizeFloat = file.length() / (1024.0f * 1024.0f);

        double fileSizeRounded = Math.floor(fileSizeFloat * 100) / 100.0;

        // An empty or non-numeric size counts as 0, as in the size label.
        double fileSize = 0;
        try {
            fileSize = Double.parseDouble(size);
        } catch (Exception e) {
        }

        // For example, an expected size of "3000" gives 2.9296875 and floors to 2.92. A file of
        // 3,072,000 bytes gives 2.9296875 MB, which also floors to 2.92, and is therefore counted
        // as downloaded.
        double result = fileSize / 1024;

        result = Math.floor(result * 100) / 100;

        // A partly written file smaller than the expected size counts as not downloaded, so the
        // download button stays visible.
        if (!file.exists() || fileSizeRounded < result)
            isDownloaded = false;

        return isDownloaded;

    }
}
