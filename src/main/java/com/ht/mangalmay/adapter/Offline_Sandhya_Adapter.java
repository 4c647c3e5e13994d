/*
 * Shows downloaded SandhyaModel items as rows with a title, an artist, album or date line, and a
 * letter badge, and highlights the row that matches the current play position. Tapping the row or
 * its message area calls OfflineSandhya_Fragment.setPlaySandhya with the row position. The delete
 * control asks for confirmation in a dialog, deletes the named file from the "mangalmay" folder on
 * external storage, resets ConstantData.offlinePlaylistCount and calls the fragment's
 * deleteSatsang. Highlighting reads the shared static ConstantData.playIndex and
 * offlinePlaylistCount and compares the stored player list number with this adapter's type_list.
 */
package com.ht.mangalmay.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.ht.mangalmay.R;
import com.ht.mangalmay.fragment.OfflineSandhya_Fragment;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.model.SandhyaModel;

import java.io.File;
import java.util.List;

/**
 * Adapter for Offline Sandhya
 */
public class Offline_Sandhya_Adapter extends RecyclerView.Adapter<Offline_Sandhya_Adapter.RecyclerViewHolders> {

    private List<SandhyaModel> arrSandhya;
    /**
     * Identifies which player list this adapter shows; a row is highlighted only when
     * mangal_sps.get_playerListNo() equals this value.
     */
    private int type_list;
    private Context mContext;
    private Mangalmay_SPS mangal_sps;
    /**
     * A single dialog instance, fetched once for the context and reused for every delete prompt.
     */
    private NiftyDialogBuilder materialDesignAnimatedDialog;

    /**
     * The most recently bound holder; setbackground changes this holder, not one passed to it.
     */
    private RecyclerViewHolders holder;
    private OfflineSandhya_Fragment mFragment = null;

    public Offline_Sandhya_Adapter(Context ctx, List<SandhyaModel> arrSandhya, OfflineSandhya_Fragment mFragment, int type) {
        this.mContext = ctx;
        this.arrSandhya = arrSandhya;
        this.mFragment = mFragment;
        this.type_list = type;
        mangal_sps = new Mangalmay_SPS(ctx);
        materialDesignAnimatedDialog = NiftyDialogBuilder.getInstance(ctx);
    }

    // Create view holder and return this holder
    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.bhajan_item_row, parent, false);
        return new RecyclerViewHolders(view);
    }

    // bind data to each Offline sandhya item
    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, final int position) {
        // Must be stored before setbackground runs, because setbackground styles whichever holder
        // this field currently holds.
        this.holder = holder;

        SandhyaModel sandhya = arrSandhya.get(position);
        this.holder.textView_Title.setText(sandhya.getTitle());

        // No artist but a date shows the date alone; otherwise a non-empty album shows the artist
        // plus the album; otherwise the artist alone is shown. An entry with an empty artist, an
        // empty date and an album therefore shows an empty artist line next to the album.
        if (sandhya.getArtist().isEmpty() && !sandhya.getDate().isEmpty()) {
            this.holder.textView_artist.setText(sandhya.getDate());
            this.holder.textView_album.setVisibility(View.GONE);
        } else if (!sandhya.getAlbum().isEmpty()) {
            this.holder.textView_artist.setText(sandhya.getArtist());
            this.holder.textView_album.setText(sandhya.getAlbum());
            this.holder.textView_album.setVisibility(View.VISIBLE);
        } else {
            this.holder.textView_artist.setText(sandhya.getArtist());
            this.holder.textView_album.setVisibility(View.GONE);
        }

        // The size line is always hidden in this list.
        this.holder.textView_size.setVisibility(View.GONE);

        // Titles containing the listed words get fixed letters, tested in order, so a title
        // containing both "Morning" and "Evening" gets "M". Any other title uses its first
        // character, so the title must not be empty.
        String first = "";
        if (sandhya.getTitle().contains("Morning")) {
            first = "M";
        } else if (sandhya.getTitle().contains("Noon")) {
            first = "N";
        } else if (sandhya.getTitle().contains("Evening")) {
            first = "E";
        } else if (sandhya.getTitle().contains("YogVashistha")) {
            first = "Y";
        } else if (sandhya.getTitle().contains("GurubhaktiYog")) {
            first = "G";
        } else {
            first = sandhya.getTitle().substring(0, 1).toUpperCase();
        }

        // For the row that is playing, setbackground replaces the badge letter with a done icon
        // and empty text.
        setbackground(position, first);

        // The circle colour cycles by position % 5 and does not depend on the highlight.
        switch (position % 5) {
            case 0:
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.blue_circle_bg);
                break;
            case 1:
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.red_circle_bg);
                break;
            case 2:
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.green_circle_bg);
                break;
            case 3:
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.yellow_circle_bg);
                break;
            default:
                this.holder.circle_bg_color.setBackgroundResource(R.drawable.sky_blue_circle_bg);
                break;
        }

        // The whole row and the message area both start playback at this position, so a tap
        // anywhere on the text does the same thing.
        this.holder.layout_Bhajan_row.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragment.setPlaySandhya(position);
                    }
                });

        this.holder.message_container.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragment.setPlaySandhya(position);
                    }
                });

        this.holder.layout_download_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDesignAnimatedDialog
                        .withTitle("Mangalmay")
                        .withMessage("Are you sure want to delete?")
                        .withDialogColor(R.color.colorAccent)
                        .withButton1Text("Yes")
                        .withButton2Text("No")
                        .withDuration(700)
                        .withEffect(Effectstype.Sidefill)
                        .setButton1Click(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {

                                                 materialDesignAnimatedDialog.dismiss();

                                                 // The file to delete is looked up in the "mangalmay"
                                                 // folder under the external storage root, using the
                                                 // name returned by getFilesize.
                                                 String folderPath = Environment.getExternalStorageDirectory().toString() + "/mangalmay/";

                                                 File fdelete = new File(folderPath, arrSandhya.get(position).getFilesize());

                                                 // The count reset, the toast and the fragment
                                                 // removal happen only when the delete succeeds; a
                                                 // failed delete closes the dialog and does nothing
                                                 // else.
                                                 if (fdelete.delete()) {

                                                     // With the count at zero, setbackground's extraCount
                                                     // becomes the full list size on the next bind; for
                                                     // example, 5 items give 5.
                                                     ConstantData.offlinePlaylistCount = 0;

                                                     Toast.makeText(mContext, "Deleted successfully.", Toast.LENGTH_SHORT).show();
                                                     mFragment.deleteSatsang(position);

                                                 }

                                             }
                                         }

                        )
                        .setButton2Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                materialDesignAnimatedDialog.dismiss();
                            }
                        })
                        .show();

            }
        });

    }

    // called from onBindViewHolder
    public void setbackground(int position, String first) {
        // extraCount is the number of items beyond ConstantData.offlinePlaylistCount. If it is
        // positive, the playing row is playIndex + extraCount; for example, 6 items, a count of 4
        // and a playIndex of 1 highlight position 3. If it is zero, the playing row is playIndex.
        // A negative value highlights nothing, and so does a player list number that differs from
        // type_list. Any exception is caught and ignored, so the row keeps whatever styling it
        // had.
        try {
            int extraCount = arrSandhya.size() - ConstantData.offlinePlaylistCount;
            if (extraCount > 0 && ((ConstantData.playIndex + extraCount) == position) && (mangal_sps.get_playerListNo() == type_list)) {
                holder.icon_text.setText("");
                holder.layout_Bhajan_row.setBackgroundResource(R.color.colorAccent);

                holder.icon_text.setBackgroundResource(R.drawable.icon_done);
                holder.layout_Bhajan_row.setSelected(true);

            } else if (extraCount == 0 && (ConstantData.playIndex == position) && (mangal_sps.get_playerListNo() == type_list)) {
                holder.icon_text.setText("");
                holder.layout_Bhajan_row.setBackgroundResource(R.color.colorAccent);
                holder.icon_text.setBackgroundResource(R.drawable.icon_done);
                holder.layout_Bhajan_row.setSelected(true);

            } else {
                holder.icon_text.setText(first);
                holder.layout_Bhajan_row.setBackgroundResource(R.color.transparent);
                // Resource id 0 removes the done icon that a highlighted bind may have left on
                // this recycled badge.
                holder.icon_text.setBackgroundResource(0);
                holder.layout_Bhajan_row.setSelected(false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return arrSandhya.size();
    }

    /**
     * Each holder shows the delete icon in place of the download image and loads the Calibri Bold
     * font from assets for its title when it is created.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {

        public TextView textView_Title;
        public TextView textView_artist;
        public TextView textView_album;

        public TextView textView_size;
        public ImageView circle_bg_color;
        public TextView icon_text;
        public LinearLayout layout_Bhajan_row;
        public LinearLayout message_container;
        public LinearLayout layout_download_click;
        public ImageView imgDownload;

        public RecyclerViewHolders(View itemView) {
            super(itemView);

            textView_Title = itemView.findViewById(R.id.title);
            textView_artist = itemView.findViewById(R.id.textView_artist);
            textView_album = itemView.findViewById(R.id.textView_album);

            textView_size = itemView.findViewById(R.id.itemSize);
            circle_bg_color = itemView.findViewById(R.id.circle_bg_color);

            icon_text =  itemView.findViewById(R.id.icon_text);
            layout_Bhajan_row = itemView.findViewById(R.id.layout_Bhajan_row);
            message_container = itemView.findViewById(R.id.message_container);
            layout_download_click = itemView.findViewById(R.id.layout_download_click);
            imgDownload = itemView.findViewById(R.id.imgDownload);
            imgDownload.setImageResource(R.drawable.wrong);

            // The font is loaded from assets again for every holder that is created, so the asset
            // name must match the file shipped in assets exactly.
            Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "Calibri Bold.ttf");
            textView_Title.setTypeface(typeface);
        }
    }
}
