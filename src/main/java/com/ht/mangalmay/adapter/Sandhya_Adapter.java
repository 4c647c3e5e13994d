/*
 * Shows a paged list of audio entries in a RecyclerView. A null list entry is drawn as a
 * loading-spinner row, and every other entry as a row with a title, date, size, a lettered
 * coloured icon and a download button. A scroll listener set up in the constructor asks the
 * OnLoadMoreListener for more data near the end of the list, then stays quiet until setLoaded is
 * called. Row taps hand the position to the fragment for playback, while download taps check
 * storage permission, start the DownloadManager service and show an animated dialog. The download
 * button is hidden when a file at least as large as the listed size already exists at the path
 * built by isDownloaded.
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
import com.ht.mangalmay.fragment.Sandhya_Yoga_Fragment;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.helper.OnLoadMoreListener;
import com.ht.mangalmay.helper.PermissionUtility;
import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.service.DownloadManager;

import java.io.File;
import java.util.List;
import java.util.Random;

public class Sandhya_Adapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<SandhyaModel> arrSandhya;
    /**
     * Holder of the row currently being bound; it is set at the start of each bind and read by
     * setbackground, so it is only meaningful during onBindViewHolder.
     */
    private SandhyaViewHolder holder;
    /**
     * View types returned by getItemViewType: VIEW_ITEM for a model row, VIEW_PROG for a null
     * entry shown as a spinner.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * True from the moment a load-more request is sent until setLoaded is called; it blocks
     * repeated requests while the user keeps scrolling.
     */
    private boolean loading;
    /**
     * How many rows from the end the last visible row may be before more data is requested.
     */
    private int visibleThreshold = 12;
    private int lastVisibleItem, totalItemCount;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Model of the row being bound, overwritten on each bind.
     */
    private SandhyaModel mSandhyaModel;
    private Sandhya_Yoga_Fragment mFragment = null;
    private Mangalmay_SPS mangal_sps;
    private String wantPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private NiftyDialogBuilder materialDesignAnimatedDialog;
    /**
     * Dialog animations picked at random by show_popup; Fall is listed twice, so it comes up with
     * odds of 2 in 14 rather than 1 in 14.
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
            Effectstype.Slidetop};
    /**
     * List number compared with the saved player list number to decide row highlighting; the
     * values 2 and 3 also switch the icon letters to a position-based cycle.
     */
    private int type_SorY;


    public Sandhya_Adapter(Context ctx, List<SandhyaModel> arrSandhya,
                           RecyclerView recyclerView,
                           Sandhya_Yoga_Fragment fragment, int type_SorY) {
        mContext = ctx;
        this.arrSandhya = arrSandhya;
        this.type_SorY = type_SorY;

        mFragment = fragment;
        mangal_sps = new Mangalmay_SPS(mContext);
        materialDesignAnimatedDialog = NiftyDialogBuilder.getInstance(mContext);

        // The load-more listener is only attached for a LinearLayoutManager, since it needs
        // findLastVisibleItemPosition; with any other manager no more data is ever requested from
        // here.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Example: with 30 items and row 18 the last visible, 30 <= 18 + 12
                            // holds, so one request goes out. Further scrolls do nothing until
                            // setLoaded clears loading, and nothing at all while the fragment's
                            // load-complete flag is set.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold) && !Sandhya_Yoga_Fragment.isSandhyaLoadComplete) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so later scrolls send
                                // nothing until setLoaded is called.
                                loading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list marks the spinner row.
        return arrSandhya.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.sandhya_item_row, parent, false);
            vh = new SandhyaViewHolder(v);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        if (holder instanceof SandhyaViewHolder) {
            // Stored in the field before setbackground is called below, because setbackground
            // works on this.holder rather than on a parameter.
            this.holder = (SandhyaViewHolder) holder;

            mSandhyaModel = arrSandhya.get(position);

            this.holder.textView_Title.setText(mSandhyaModel.getTitle());
            this.holder.textView_date.setText(getChangeDate(mSandhyaModel.getDate()));

            // Letter shown in the row icon
            String letter = "";
            // For lists 3 and 2 the letter depends only on position % 10, cycling through a fixed
            // ten-letter sequence; for example, position 13 gives index 3, which is "U" for list 3
            // and "G" for list 2.
            if (type_SorY == 3) {
                int number = position % 10;
                switch (number) {
                    case 0:
                        letter = "G";
                        break;
                    case 1:
                        letter = "U";
                        break;
                    case 2:
                        letter = "R";
                        break;
                    case 3:
                        letter = "U";
                        break;
                    case 4:
                        letter = "B";
                        break;
                    case 5:
                        letter = "H";
                        break;
                    case 6:
                        letter = "A";
                        break;
                    case 7:
                        letter = "K";
                        break;
                    case 8:
                        letter = "T";
                        break;
                    case 9:
                        letter = "I";
                        break;
                }
            } else if (type_SorY == 2) {
                int number = position % 10;
                switch (number) {
                    case 0:
                        letter = "M";
                        break;
                    case 1:
                        letter = "A";
                        break;
                    case 2:
                        letter = "N";
                        break;
                    case 3:
                        letter = "G";
                        break;
                    case 4:
                        letter = "A";
                        break;
                    case 5:
                        letter = "L";
                        break;
                    case 6:
                        letter = "M";
                        break;
                    case 7:
                        letter = "A";
                        break;
                    case 8:
                        letter = "Y";
                        break;
                    case 9:
                        letter = "=";
                        break;
                }
            } else {
                // Other lists pick the letter from keywords in the title, checked in this order,
                // so a title containing both "Morning" and "Evening" gets "M"; failing all
                // keywords, the title's first character is used, upper-cased.
                if (mSandhyaModel.getTitle().contains("Morning")) {
                    letter = "M";
                } else if (mSandhyaModel.getTitle().contains("Noon")) {
                    letter = "N";
                } else if (mSandhyaModel.getTitle().contains("Evening")) {
                    letter = "E";
                } else if (mSandhyaModel.getTitle().contains("YogVashistha")) {
                    letter = "Y";
                } else if (mSandhyaModel.getTitle().contains("GurubhaktiYog")) {
                    letter = "G";
                } else {
                    letter = mSandhyaModel.getTitle().substring(0,1).toUpperCase();
                }
            }
            // Must run after the letter is chosen, because for the row currently playing it
            // replaces the letter with a done icon.
            setbackground(position,letter);
            // The icon colour cycles every five rows; for example, position 7 gives 2 and a green
            // circle.
            int colorPos = position % 5;
            if (colorPos == 0) {
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.blue_circle_bg);
            } else if (colorPos == 1) {
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.red_circle_bg);
            } else if (colorPos == 2) {
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.green_circle_bg);
            } else if (colorPos == 3) {
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.yellow_circle_bg);
            }else{
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.sky_blue_circle_bg);
            }

            try {
                // File size is in KB and is shown in MB, cut (not rounded) to two decimals.
                // Example: "3000" gives 2.9296875, which shows as "2.92 MB"; "1536" gives "1.5 MB".
                // Any parse exception falls back to "0 MB".
                if (mSandhyaModel.getFilesize().equalsIgnoreCase("0") || mSandhyaModel.getFilesize().equalsIgnoreCase("")) {
                    this.holder.textView_size.setText("0 MB");
                } else {
                    double file_size_dobule = Double.parseDouble(mSandhyaModel.getFilesize());
                    file_size_dobule = file_size_dobule / 1024;
                    int end = ((file_size_dobule + "").indexOf(".") + 3);
                    this.holder.textView_size.setText(((file_size_dobule + "").substring(0, Math.min(end, (file_size_dobule + "").length()))) + " MB");
                }
            } catch (Exception e) {
                this.holder.textView_size.setText("0 MB");
            }
            // The date is passed through getChangeDate so the checked file name is the same one
            // the download click below sends to the service.
            if (isDownloaded(arrSandhya.get(position).getTitle(), getChangeDate(arrSandhya.get(position).getDate()), arrSandhya.get(position).getFilesize())) {
                this.holder.layout_download_click.setVisibility(View.GONE);
            } else {
                // An entry whose album value is "1", in any letter case, never shows the download
                // button, even when no file exists.
                if (arrSandhya.get(position).getAlbum() != null && arrSandhya.get(position).getAlbum().equalsIgnoreCase("1")) {
                    this.holder.layout_download_click.setVisibility(View.GONE);
                } else {
                    this.holder.layout_download_click.setVisibility(View.VISIBLE);
                }
            }
            // Both the row and its message container start playback; each handler captures the
            // position this row was bound at.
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
                    mContext.getSharedPreferences("MySharedPrefrences",
                            Context.MODE_PRIVATE);
                    // ".mp3" is appended after getChangeDate, so the name matches the one built in
                    // isDownloaded, for example "Title_15_March_2021.mp3".
                    String fileName = arrSandhya.get(position).getTitle() + " " + getChangeDate(arrSandhya.get(position).getDate()) + ".mp3";
                    fileName = fileName.replaceAll(" ", "_");

                    // Without permission only the request is made, and this click starts no
                    // download.
                    if (PermissionUtility.checkPermission(mContext, wantPermission)) {
                        show_popup();
                        // The service receives three extras: the audio URL, the file name alone
                        // rather than a full path, and the title.
                        Intent i = new Intent(mContext, DownloadManager.class);
                        i.putExtra("URL", arrSandhya.get(position).getAudio());
                        i.putExtra("PATH", fileName);
                        i.putExtra("TITLE", arrSandhya.get(position).getTitle());

                        mContext.startService(i);
                        // Called only after the service has been started, with the position of the
                        // tapped row.
                        mFragment.refreshList(position);
                    } else {
                        PermissionUtility.requestPermission(mContext, wantPermission);
                    }

                }
            });

        } else {

            // Spinner holders are only created for VIEW_PROG, so the cast holds for every holder
            // that is not a SandhyaViewHolder.
            ProgressViewHolder vh2 = (ProgressViewHolder) holder;
            vh2.progressBar.setIndeterminate(true);
            // Once the fragment's static flag says everything is loaded, the spinner is hidden but
            // the row stays in the adapter.
            if (Sandhya_Yoga_Fragment.isSandhyaLoadComplete) {
                vh2.progressBar.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return arrSandhya.size();
    }

    /**
     * Holds one row's views; the title font is loaded from the assets each time a holder is
     * created.
     */
    public static class SandhyaViewHolder extends RecyclerView.ViewHolder {
        public TextView textView_Title, textView_date, textView_size,icon_text;
        public ImageView circle_bg_color;
        public LinearLayout layout_Sandhya_row, layout_download_click,message_container;

        public SandhyaViewHolder(View view) {
            super(view);
            textView_Title = view.findViewById(R.id.title);
            textView_date = view.findViewById(R.id.itemdate);
            textView_size = view.findViewById(R.id.itemSize);
            circle_bg_color = view.findViewById(R.id.circle_bg_color);
            icon_text = view.findViewById(R.id.icon_text);
            layout_Sandhya_row = view.findViewById(R.id.layout_Sandhya_row);
            message_container = view.findViewById(R.id.message_container);
            layout_download_click = view
                    .findViewById(R.id.layout_download_click);
            Typeface myTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "Calibri Bold.ttf");
            textView_Title.setTypeface(myTypeface);
        }
    }

    /**
     * Holder for spinner rows.
     */
    public static class ProgressViewHolder extends
            RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Must be called once a requested page has been added; until then the scroll listener sends no
     * further requests.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(
            OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Highlights the row only when its position equals the global play index and the saved player
     * list number equals this adapter's list, so the same position in another list stays plain.
     * The other branch clears the icon background with resource 0, so a recycled view does not
     * keep the done icon.
     */
    public void setbackground(int position, String letter) {
        if (ConstantData.playIndex == position && mangal_sps.get_playerListNo() == type_SorY) {
            this.holder.icon_text.setText("");
            this.holder.layout_Sandhya_row.setBackgroundResource(R.color.colorAccent);
            this.holder.icon_text.setBackgroundResource(R.drawable.icon_done);
            this.holder.layout_Sandhya_row.setSelected(true);
        } else {
            this.holder.icon_text.setText(letter);
            this.holder.layout_Sandhya_row.setBackgroundResource(R.color.transparent);

            this.holder.icon_text.setBackgroundResource(0);
            this.holder.layout_Sandhya_row.setSelected(false);
        }
    }


    private void show_popup() {
        // Index from 0 to 13, one per entry of effects.
        int index = new Random().nextInt(effects.length);
        materialDesignAnimatedDialog
                .withTitle("Mangalmay")
                .withMessage(
                        "Download has started.. You can play this audio from \"My Downloads\" section anytime.")
                .withDialogColor(R.color.colorAccent)
                .withButton1Text("OK")
                .withDuration(700)
                .withEffect(effects[index]).setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDesignAnimatedDialog
                        .dismiss();
            }
        }).show();
    }


    /**
     * Turns a date like "03/15/2021" into "15 March 2021": slashes become spaces, the month name
     * comes from the first two characters and the middle part becomes the day. A null or
     * unparsable date, or a single-digit month such as "3/15/2021", throws inside the try and
     * returns an empty string. A month outside 1 to 12 leaves the month name empty.
     */
    private String getChangeDate(String date) {
        String Date = "";
        try {
            date = date.replace("/", " ").trim();
            if (date != null && !date.equalsIgnoreCase("")
                    && date.length() > 0) {
                String month = "";
                // Everything between the first and the last space is kept as the day, so for "03
                // 15 2021" it is "15".
                String date_part = date.substring(date.indexOf(" ") + 1, date
                        .lastIndexOf(" "));
                switch (Integer.parseInt(date.substring(0, 2))) {
                    case 1:
                        month = "January";
                        break;
                    case 2:
                        month = "February";
                        break;
                    case 3:
                        month = "March";
                        break;
                    case 4:
                        month = "April";
                        break;
                    case 5:
                        month = "May";
                        break;
                    case 6:
                        month = "June";
                        break;
                    case 7:
                        month = "July";
                        break;
                    case 8:
                        month = "August";
                        break;
                    case 9:
                        month = "September";
                        break;
                    case 10:
                        month = "October";
                        break;
                    case 11:
                        month = "November";
                        break;
                    case 12:
                        month = "December";
                        break;
                }
                String newmonth = date_part + " " + month;
                date = newmonth + " "
                        + date.substring(date.lastIndexOf(" ") + 1);
                Date = date;
            }
        } catch (Exception e) {
        }
        return Date;
    }

    /**
     * Builds the file name the same way as the download click, looks for it in the mangalmay
     * folder of external storage and compares its size with the listed KB size. Example: a
     * 3,000,000-byte file is 2.86 MB after flooring, while a listed "3000" KB gives 2.92, so the
     * entry still counts as not downloaded.
     */
    private boolean isDownloaded(String title, String date, String total_file_size) {
        boolean is_all_downloaded = true;
        String fileName = title + " " + date + ".mp3";
        fileName = fileName.replaceAll(" ", "_");
        String outputFileName = Environment.getExternalStorageDirectory().toString() + "/mangalmay/" + fileName;


        float file_length = 0;
        File files = new File(outputFileName);
        // Creating the folder here is a side effect of every check, so binding any row attempts to
        // create it.
        if (!files.getParentFile().exists()) {
            files.getParentFile().mkdirs();
        }
        // A missing file never counts as downloaded, even when the listed size floors to 0.00 MB.
        file_length = files.length();
        // Converts bytes to MB; file_length is a float, so the division keeps the fraction.
        file_length = file_length / (1024 * 1024);
        double rounded_length = Math.floor(file_length * 100) / 100;
        // Both sides are floored to two decimal places in MB before comparing. An empty or
        // non-numeric total_file_size counts as 0, as in the size label.
        double total_length = 0;
        try {
            total_length = Math.floor(((Double.parseDouble(total_file_size) / 1024) * 100)) / 100;
        } catch (Exception e) {
        }
        if (!files.exists() || rounded_length < total_length) {
            is_all_downloaded = false;
        }
        return is_all_downloaded;
    }
}
