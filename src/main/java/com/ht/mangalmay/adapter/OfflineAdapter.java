/*
 * Lists SandhyaModel entries as checkable rows used to choose offline items: a checkbox titled
 * with the item, a coloured first-letter badge, and browse and clear buttons shown only when the
 * model says visible. A checkbox change is written back into the model and sent, with the row
 * position, to OfflineListener.set_checked. Browse and clear taps go to file_added and
 * file_removed with the position, so all file handling stays with the listener. Each holder is
 * marked non-recyclable when it is bound.
 */
package com.ht.mangalmay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.R;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.navigationInterface.OfflineListener;

import java.util.ArrayList;

/**
 * Adapter for Offline
 */
public class OfflineAdapter extends RecyclerView.Adapter<OfflineAdapter.ViewHolder> {

    private Context mContext;
    private Mangalmay_SPS mangal_sps;
    private ArrayList<SandhyaModel> arrSandhya;
    private OfflineListener offlineListener;

    public OfflineAdapter(Context ctx, ArrayList<SandhyaModel> arrSandhya, OfflineListener offlineListener) {
        this.mContext = ctx;
        this.arrSandhya = arrSandhya;
        this.offlineListener = offlineListener;
        mangal_sps = new Mangalmay_SPS(ctx);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.lay_offline, parent, false);

        return new ViewHolder(view);
    }

    // bind data to each Offline item
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Stops RecyclerView from reusing this holder for other positions, so each row keeps its
        // own views and the listeners bound to its position.
        holder.setIsRecyclable(false);

        holder.g_browse.setVisibility(arrSandhya.get(position).isVisible() ? View.VISIBLE : View.GONE);

        holder.title.setText(arrSandhya.get(position).getTitle());
        // The old listener is detached before the check state is reset; otherwise setChecked would
        // fire it and write this row's state into whatever model that listener last captured.
        holder.title.setOnCheckedChangeListener(null);
        holder.title.setChecked(false);
        holder.title.setChecked(arrSandhya.get(position).isChecked());

        // Each toggle updates the model first and then tells the listener, so the listener sees
        // the model already changed.
        holder.title.setOnCheckedChangeListener((compoundButton, b) -> {
            arrSandhya.get(position).setChecked(b);
            this.offlineListener.set_checked(b, position);
        });

        // Requires a non-empty title: substring(0, 1) takes its first character for the badge.
        holder.icon_text.setText(arrSandhya.get(position).getTitle().substring(0, 1).toUpperCase());
        // Badge colours repeat every five rows; for example, position 7 gives 7 % 5 = 2, which is
        // green.
        switch (position % 5) {
            case 0:
                holder.icon_text.setBackgroundResource(R.drawable.blue_circle_bg);
                break;
            case 1:
                holder.icon_text.setBackgroundResource(R.drawable.red_circle_bg);
                break;
            case 2:
                holder.icon_text.setBackgroundResource(R.drawable.green_circle_bg);
                break;
            case 3:
                holder.icon_text.setBackgroundResource(R.drawable.yellow_circle_bg);
                break;
            default:
                holder.icon_text.setBackgroundResource(R.drawable.sky_blue_circle_bg);
                break;
        }

        // Passes the last path segment of the add URI through make_title; for example,
        // "/a/track_01.mp3" gives "track_01.mp3", then "Track".
        holder.file_path.setText(make_title(arrSandhya.get(position).getAdd_uri().substring(arrSandhya.get(position).getAdd_uri().lastIndexOf("/") + 1)));

        holder.file_path.setVisibility(arrSandhya.get(position).getAdd_uri().equals("") ? View.GONE : View.VISIBLE);
        holder.file_path.setVisibility(View.GONE);

        // Both buttons report the position captured at bind time; the listener decides what adding
        // or removing a file means.
        holder.btn_browse.setOnClickListener(view -> offlineListener.file_added(position));

        holder.btn_clear.setOnClickListener(view -> offlineListener.file_removed(position));

    }

    @Override
    public int getItemCount() {
        return arrSandhya.size();
    }

    // called from onBindViewHolder
    private String make_title(String URI) {
        String title = "";
        if (URI != null && !URI.equals("")) {
            title = URI.replace(".mp3", "")
                    .replace(".amr", "")
                    .replaceAll("[^_a-zA-Z0-9 ]", "")
                    .replaceAll("[0-9]", "").replaceAll("_", "");
            if (!title.isEmpty()) {
                title = title.substring(0, 1).toUpperCase() + title.substring(1);
            }
            title = title.trim();
        }
        return title;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatCheckBox title;
        private Group g_browse;
        private AppCompatTextView file_path, btn_browse, icon_text, btn_clear;
        private ConstraintLayout lay_cons;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            icon_text = itemView.findViewById(R.id.icon_text);
            file_path = itemView.findViewById(R.id.file_path);
            btn_browse = itemView.findViewById(R.id.btn_browse);
            btn_clear = itemView.findViewById(R.id.btn_clear);
            g_browse = itemView.findViewById(R.id.g_browse);
        }
    }

}
