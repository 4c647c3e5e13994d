/*
 * RecyclerView adapter that shows a list of SandhyaModel items as rows with a title, a reformatted
 * date, a size in MB, a coloured circle and a letter badge or a "done" icon for the track now
 * playing. Its download button is hidden when the matching mp3 already sits in the external
 * "mangalmay" folder at full size, or when the item's album flag is "1". Tapping a row hands the
 * position to the owning Search_Sandhya_Fragment to play it. Tapping download checks storage
 * permission, starts the DownloadManager service and asks the fragment to refresh that row.
 * onBindViewHolder stores the current holder and model in fields that setbackground reads, so the
 * two run as one step per row.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.ht.mangalmay.R;
import com.ht.mangalmay.fragment.Search_Sandhya_Fragment;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.helper.PermissionUtility;
import com.ht.mangalmay.helper.SlideAnimationUtil;
import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.service.DownloadManager;

import java.io.File;
import java.util.List;
import java.util.Random;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolders> {

    /**
     * The caller's list itself, not a copy, so later changes to it show once the adapter is
     * notified.
     */
    private List<SandhyaModel> arrSearchData;
    /**
     * Replaced by the parent's context in onCreateViewHolder; used for permission checks, starting
     * the service and row animations.
     */
    private Context mContext;

    /**
     * Set on every bind; setbackground writes through mHolder, so it affects only the row bound
     * most recently.
     */
    private SandhyaModel mSandhyaModel;
    private SearchViewHolders mHolder;
    private Mangalmay_SPS mangal_sps;
    /**
     * Which player list this adapter shows; a row is highlighted only when this equals the list
     * number saved by Mangalmay_SPS.
     */
    private int    searchType;

    private Search_Sandhya_Fragment mFragment=null;
    /**
     * Highest position already animated; rows at or below it are bound without a slide, so
     * scrolling back up does not replay the animation.
     */
    int lastPosition = -1;

    private String wantPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * One dialog instance, configured afresh and reused by every showPopup call.
     */
    private NiftyDialogBuilder  materialDesignAnimatedDialog;
    /**
     * Pool of entry animations; showPopup picks one at random for each popup.
     */
    private Effectstype[] effects={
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

    public SearchAdapter(Context context, List<SandhyaModel> itemList, int _searchType, Search_Sandhya_Fragment  _mFragment) {
        this.mContext = context;
        this.arrSearchData = itemList;
        this.searchType   =_searchType;
        this.mFragment=_mFragment;

        mangal_sps = new Mangalmay_SPS(mContext);
        materialDesignAnimatedDialog=NiftyDialogBuilder.getInstance(mContext);
    }

    @Override
    public SearchViewHolders onCreateViewHolder(ViewGroup parent, final int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sandhya_item_row, parent, false);
        mContext = parent.getContext();
        return new SearchViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(final SearchViewHolders holder, final int position) {

        mHolder = holder;
        mSandhyaModel = arrSearchData.get(position);

        holder.textView_Title.setText(mSandhyaModel.getTitle());

        holder.textView_date.setText(getChangeDate(mSandhyaModel.getDate()));
        String lableData="";
        // Keywords are tested in order, so a title with both "Morning" and "Evening" gets "M";
        // titles matching none use their first character, e.g. "Satsang" gives "S".
        if (arrSearchData.get(position).getTitle().contains("Morning")) {
            lableData="M";
        } else if (arrSearchData.get(position).getTitle().contains("Noon")) {
            lableData="N";
        } else if (arrSearchData.get(position).getTitle().contains("Evening")) {
            lableData="E";
        } else if (arrSearchData.get(position).getTitle().contains("YogVashistha")) {
            lableData="Y";
        } else if (arrSearchData.get(position).getTitle().contains("GurubhaktiYog")) {
            lableData="G";
        } else {
            lableData=arrSearchData.get(position).getTitle().substring(0,1).toUpperCase();
        }
        setbackground(position,lableData);

        // Colour cycles every five rows, e.g. position 7 gives 7 % 5 = 2, a green circle.
        int getIndexColor = position % 5;
        if (getIndexColor == 0) {
            holder.circle_bg_color.setBackgroundResource(R.drawable.blue_circle_bg);
        } else if (getIndexColor == 1) {
            holder.circle_bg_color.setBackgroundResource(R.drawable.red_circle_bg);
        } else if (getIndexColor == 2) {
            holder.circle_bg_color.setBackgroundResource(R.drawable.green_circle_bg);
        } else if (getIndexColor == 3) {
            holder.circle_bg_color.setBackgroundResource(R.drawable.yellow_circle_bg);
        } else {
            holder.circle_bg_color.setBackgroundResource(R.drawable.sky_blue_circle_bg);
        }
        try {
            // Size is in KB; dividing by 1024 gives MB, and the string is cut two characters after
            // the dot, truncating rather than rounding: "3000" gives 2.9296875, shown as "2.92
            // MB"; "5120" gives "5.0", and Math.min stops the cut at "5.0 MB".
            if (!mSandhyaModel.getFilesize().equalsIgnoreCase("0") && !mSandhyaModel.getFilesize().equalsIgnoreCase("")) {
                String fileSla = "" + (Double.parseDouble(mSandhyaModel.getFilesize()) / 1024.0);
                int ls = fileSla.indexOf(".") + 3;
                fileSla = fileSla.substring(0, Math.min(ls, fileSla.length()));
                holder.textView_size.setText(fileSla + " MB");
            } else {
                holder.textView_size.setText("0 MB");
            }

        } catch (Exception e) {
            holder.textView_size.setText("0 MB");
        }

        /******************** Check File Working ********************/
        if (isDownloaded(arrSearchData.get(position).getTitle(), getChangeDate(arrSearchData.get(position).getDate()), arrSearchData.get(position).getFilesize())) {
            holder.layout_download_click.setVisibility(View.GONE);
        } else {
            if(arrSearchData.get(position).getAlbum()!=null )
            {
                if(arrSearchData.get(position).getAlbum().equalsIgnoreCase("1")){
                    holder.layout_download_click.setVisibility(View.GONE);
                }
                else{
                    holder.layout_download_click.setVisibility(View.VISIBLE);
                }
            }
            else{
                holder.layout_download_click.setVisibility(View.VISIBLE);
            }

        }

        /******************** Check File End ************************/

        holder.layout_Sandhya_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time; the fragment resolves it to a track.
                mFragment.setPlaySandhya(position);
            }
        });

        holder.message_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.setPlaySandhya(position);
            }
        });

        holder.layout_download_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.getSharedPreferences("MySharedPrefrences", Context.MODE_PRIVATE);
                String downloadurl = arrSearchData.get(position).getAudio();
                // Same name rule as isDownloaded, so a finished download is found by that check:
                // title "Morning Sandhya" with date "dd Month yyyy" becomes
                // "Morning_Sandhya_dd_Month_yyyy.mp3".
                String downloadName = arrSearchData.get(position).getTitle() + " " + getChangeDate(arrSearchData.get(position).getDate()) + ".mp3";
                downloadName=downloadName.replaceAll(" ", "_");

                // Only with write permission granted is the service started, with URL, file name
                // and title as extras. Without it, permission is requested and this tap starts
                // nothing.
                if (PermissionUtility.checkPermission(mContext, wantPermission)) {
                    showPopup();
                    Intent intent = new Intent(mContext, DownloadManager.class);
                    intent.putExtra("URL", downloadurl);
                    intent.putExtra("PATH", downloadName);
                    intent.putExtra("TITLE", arrSearchData.get(position).getTitle());
                    mContext.startService(intent);
                    mFragment.refreshList(position);
                } else {
                    PermissionUtility.requestPermission(mContext, wantPermission);
                }
            }
        });

        // Even positions slide in from the right, odd ones from the left.
        if (position > lastPosition) {
            if(position%2==0){
                SlideAnimationUtil.slidefromright(mContext, holder.layout_Sandhya_row);
            }
            else{
                SlideAnimationUtil.slidefromleft(mContext, holder.layout_Sandhya_row);
            }

            lastPosition = position;
        }
    }

    /**
     * Highlights the row when its position is ConstantData.playIndex and the saved player list
     * matches searchType: the badge text is cleared, the done icon and accent background are
     * shown, and the row is marked selected. Otherwise the letter is shown and both backgrounds
     * are removed. Must run right after mHolder is set for this row.
     */
    public void setbackground(int position, String lableData) {
        if( ConstantData.playIndex==position && mangal_sps.get_playerListNo()==searchType){
            mHolder.icon_text.setText("");
            mHolder.layout_Sandhya_row.setBackgroundResource(R.color.colorAccent);
            mHolder.icon_text.setBackgroundResource(R.drawable.icon_done);
            mHolder.layout_Sandhya_row.setSelected(true);
        }
        else{
            mHolder.icon_text.setText(lableData);
            mHolder.layout_Sandhya_row.setBackgroundResource(R.color.transparent);
            // Resource id 0 clears any done icon left on a recycled view.
            mHolder.icon_text.setBackgroundResource(0);
            mHolder.layout_Sandhya_row.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return arrSearchData.size();
    }

    /**
     * Looks up each row view once and applies the bold asset typeface to the title only.
     */
    public class SearchViewHolders extends RecyclerView.ViewHolder {
        public TextView textView_Title, textView_size, textView_date,icon_text;

        public LinearLayout layout_Sandhya_row,message_container,layout_download_click;
        public ImageView circle_bg_color;

        public SearchViewHolders(View itemView) {
            super(itemView);
            textView_Title = itemView.findViewById(R.id.title);
            textView_date = itemView.findViewById(R.id.itemdate);
            textView_size = itemView.findViewById(R.id.itemSize);
            circle_bg_color = itemView.findViewById(R.id.circle_bg_color);
            icon_text=itemView.findViewById(R.id.icon_text);
            layout_Sandhya_row = itemView.findViewById(R.id.layout_Sandhya_row);
            message_container=itemView.findViewById(R.id.message_container);
            layout_download_click = itemView.findViewById(R.id.layout_download_click);
            Typeface type = Typeface.createFromAsset(itemView.getContext().getAssets(),"Calibri Bold.ttf");
            textView_Title.setTypeface(type);
        }
    }

    /**
     * Fills the shared dialog with fixed title, message and button, a duration of 700 and a random
     * effect. The OK button dismisses it.
     */
    private void showPopup(){
        Random rand=new Random();
        // Fall appears twice in effects, so it is picked more often.
        int   randomNum = rand.nextInt(effects.length);

        materialDesignAnimatedDialog
                .withTitle("Mangalmay")
                .withMessage("Download has started.. You can play this audio from \"My Downloads\" section anytime.")
                .withDialogColor(R.color.colorAccent)
                .withButton1Text("OK")
                .withDuration(700)
                .withEffect(effects[randomNum])
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDesignAnimatedDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * A file counts as downloaded when it exists and its size on disk, in MB truncated to two
     * decimals, is at least the expected size.
     */
    private boolean isDownloaded(String title, String date, String filesize) {
        boolean isFile = false;
        // Same name rule as the download click, so both refer to the same file.
        final String downloadName = (title + " " + date + ".mp3").replaceAll(" ", "_");
        final String getpath = Environment.getExternalStorageDirectory().toString() + "/" + "mangalmay" + "/" + downloadName;

        File file = new File(getpath);
        // Checking also creates the "mangalmay" folder when it is missing.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // size on disk in MB, truncated to two decimals
        float fs = file.length() / 1048576f;

        // Example: a file of 3,072,000 bytes is 2.9296875 MB, so floor(292.96875) / 100 gives
        // 2.92.
        double after2DecFs = Math.floor(100 * fs) / 100;

        // expected size in MB (filesize is given in KB), truncated to two decimals; an empty or
        // non-numeric size counts as 0, as in the size label
        double after2DecDP = 0;
        try {
            after2DecDP = Math.floor(Double.parseDouble(filesize) / 1024.0 * 100.0) / 100.0;
        } catch (Exception e) {
        }
        // A missing file fails even when the expected size is 0. Against "3000" KB (2.92 MB), the
        // 2.92 MB file above passes, but a partial 1 MB file fails.
        if (!file.exists() || after2DecFs < after2DecDP) {
            isFile = false;
        } else {
            isFile = true;
        }

        return isFile;
    }

    /**
     * Turns "MM/dd/yyyy" into "dd MonthName yyyy". The slashes become spaces, the day is the text
     * between the first and last space, and the month comes from the first two characters. A
     * one-digit month like "5/" fails to parse, and a null date throws; both return an empty
     * string. A month outside 1 to 12 leaves the name empty, giving two spaces between day and
     * year.
     */
    private String getChangeDate(String date) {
        String givenDateString = "";
        String newdate = "";
        try {
            newdate = date.replace("/", " ").trim();
            if (newdate != null && !newdate.equalsIgnoreCase("") && newdate.length() > 0) {
                int st = newdate.indexOf(" ");
                int ls = newdate.lastIndexOf(" ");
                String dayPart = newdate.substring(st + 1, ls);

                String monthName = "";
                switch (Integer.parseInt(newdate.substring(0, 2))) {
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
                    default:
                }

                givenDateString = dayPart + " " + monthName + " " + newdate.substring(newdate.lastIndexOf(" ") + 1);
            }

        } catch (Exception e) {
        }

        return givenDateString;
    }
}
