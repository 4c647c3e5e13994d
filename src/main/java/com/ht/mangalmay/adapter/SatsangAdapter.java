/*
 * Binds a list of SatsangModel entries to card rows, each showing a thumbnail derived from the
 * entry's URL by Utils.get_thumbnail_from_youtube, the video title and the date. Tapping a card
 * hands that entry's URL, not its position, to the SatsangListener given to the constructor.
 */
package com.ht.mangalmay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ht.mangalmay.R;
import com.ht.mangalmay.Utils;
import com.ht.mangalmay.helper.SatsangListener;
import com.ht.mangalmay.model.SatsangModel;

import java.util.List;

public class SatsangAdapter extends  RecyclerView.Adapter<SatsangAdapter.ViewHolder>{

    private Context ctx;
    private List<SatsangModel> satsangModels;
    private SatsangListener listener;

    public SatsangAdapter(Context ctx,  List<SatsangModel> satsangModels, SatsangListener listener){
        this.ctx = ctx;
        this.satsangModels = satsangModels;
        this.listener = listener;
    }

    @Override
    public SatsangAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_satsang, parent, false);
        return new SatsangAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide loads the thumbnail asynchronously and centre-crops it into the image view; the
        // request is tied to the adapter's context rather than to the row view.
        Glide.with(ctx)
                .load(Utils.get_thumbnail_from_youtube(satsangModels.get(position).getURL()))
                .centerCrop()
                .into(holder.id_pic);
        holder.id_title.setText(satsangModels.get(position).getVideo_title());
        holder.id_date.setText(satsangModels.get(position).getDate());
        // The lambda captures the position at bind time and reads the URL from the list only when
        // the card is tapped, so it sends whichever entry is at that index then.
        holder.lay_cv.setOnClickListener(view -> listener.get_satsang_position(satsangModels.get(position).getURL()));
    }

    @Override
    public int getItemCount() {
        return this.satsangModels.size();
    }
    /**
     * Caches the card, image and two text views so binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        private CardView lay_cv;
        private AppCompatImageView id_pic;
        private AppCompatTextView id_title, id_date;
        ViewHolder(View view) {
            super(view);
            lay_cv = view.findViewById(R.id.lay_cv);
            id_pic = view.findViewById(R.id.id_pic);
            id_title = view.findViewById(R.id.id_title);
            id_date = view.findViewById(R.id.id_date);
        }
    }
}
