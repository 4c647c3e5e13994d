/*
 * Shows HomeModel entries as cards, each with an image resource and a title; tapping a card sends
 * its position to ReferenceListener.get_reference_position, which handles what happens next. No
 * Context is stored, because layouts are inflated with the parent's context.
 */
package com.ht.mangalmay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.R;
import com.ht.mangalmay.helper.ReferenceListener;
import com.ht.mangalmay.model.HomeModel;

import java.util.List;

/**
 * Adapter for references page
 */
public class ReferencesAdapter extends RecyclerView.Adapter<ReferencesAdapter.ViewHolder> {

    private List<HomeModel> homeModels;
    private ReferenceListener listener;

    public ReferencesAdapter(List<HomeModel> homeModels, ReferenceListener listener) {
        this.homeModels = homeModels;
        this.listener = listener;
    }

    // Create view holder and return this holder
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.lay_references, parent, false);
        return new ViewHolder(view);
    }


    // bind data to each reference item
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // getPic_id must return a drawable resource id, because setImageResource takes a resource
        // id.
        holder.id_pic.setImageResource(homeModels.get(position).getPic_id());
        holder.id_title.setText(homeModels.get(position).getTitle());

        // The position is captured at bind time, so the listener receives the index of the row as
        // it was when it was bound.
        holder.lay_cv.setOnClickListener((View view) -> listener.get_reference_position(position));
    }

    @Override
    public int getItemCount() {
        return homeModels.size();
    }

    /**
     * A static nested holder with no reference to the adapter; it only caches the card, the image
     * and the title views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView  lay_cv;
        private AppCompatImageView id_pic;
        private AppCompatTextView id_title;

        ViewHolder(View itemView) {
            super(itemView);

            lay_cv = itemView.findViewById(R.id.lay_cv);
            id_pic = itemView.findViewById(R.id.id_pic);
            id_title = itemView.findViewById(R.id.id_title);
        }
    }
}
