/*
 * Lists web links as clickable titles and passes the chosen link to the WebListener given at
 * construction.
 */
package com.ht.mangalmay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.R;
import com.ht.mangalmay.helper.WebListener;
import com.ht.mangalmay.model.WebModel;

import java.util.List;

/**
 * Each row shows one WebModel; the title is the only field displayed and the link is used only on
 * a tap.
 */
public class WebAdapter extends RecyclerView.Adapter<WebAdapter.ViewHolder> {
    private List<WebModel> webModels;
    private WebListener webListener;

    public WebAdapter(List<WebModel> webModels, WebListener webListener) {
        this.webModels = webModels;
        this.webListener = webListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lay_web, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Holders are never recycled, so each row keeps the click listener bound with its own
        // position.
        holder.setIsRecyclable(false);
        holder.tx_web_site.setText(webModels.get(position).getTitle());
        // A row whose link is exactly "skip" shows its title but does nothing when tapped; any
        // other link goes to the listener unchanged.
        holder.tx_web_site.setOnClickListener(view -> {
            if (!webModels.get(position).getLink().equals("skip"))
                webListener.get_link(webModels.get(position).getLink());
        });
    }

    @Override
    public int getItemCount() {
        return webModels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView tx_web_site;

        public ViewHolder(View itemView) {
            super(itemView);
            tx_web_site = itemView.findViewById(R.id.tx_web_site);
        }
    }
}
