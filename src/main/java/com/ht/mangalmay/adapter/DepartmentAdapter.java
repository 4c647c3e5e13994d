/*
 * Shows one card per HomeModel, with its image, title and a fixed subtitle, and reports the tapped
 * position to a DepartmentListener.
 */
package com.ht.mangalmay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.R;
import com.ht.mangalmay.helper.DepartmentListener;
import com.ht.mangalmay.model.HomeModel;

import java.util.List;

public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.ViewHolder> {
    private List<HomeModel> homeModels;
    private DepartmentListener listener;

    public DepartmentAdapter(List<HomeModel> homeModels, DepartmentListener listener) {
        this.homeModels = homeModels;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_departments, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Only the entry whose id is 6 gets the subtitle "EXPLORE"; every other id gets "WATCH
        // VIDEOS".
        holder.id_subtitle.setText((homeModels.get(position).getId()==6)?"EXPLORE":"WATCH VIDEOS");
        holder.id_pic.setImageResource(homeModels.get(position).getPic_id());
        holder.id_title.setText(homeModels.get(position).getTitle());
        // The position captured at bind time is handed to the listener, which has to map it back
        // to homeModels itself.
        holder.lay_cv.setOnClickListener(v -> listener.get_department_position(position));
    }

    @Override
    public int getItemCount() {
        return homeModels.size();
    }


    /**
     * Caches the card, image and two text views so that binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView lay_cv;
        private AppCompatTextView id_title, id_subtitle;
        private AppCompatImageView id_pic;

        ViewHolder(View itemView) {
            super(itemView);
            lay_cv = itemView.findViewById(R.id.lay_cv);
            id_pic = itemView.findViewById(R.id.id_pic);
            id_title = itemView.findViewById(R.id.id_title);
            id_subtitle = itemView.findViewById(R.id.id_subtitle);
        }
    }

}
