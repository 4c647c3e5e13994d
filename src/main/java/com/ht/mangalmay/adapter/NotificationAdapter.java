/*
 * Shows each NotificationModel as one row with a date text and a message text, using a single
 * layout and a single holder type. The adapter reads the list reference passed to its constructor
 * for both the count and binding, so edits to that list appear after the caller notifies the
 * adapter.
 */
package com.ht.mangalmay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.R;
import com.ht.mangalmay.model.NotificationModel;

import java.util.List;

/**
 *Adapter for Notification page
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private Context mContext;
    private List<NotificationModel> listNotificationModel;


    public NotificationAdapter(Context mContext, List<NotificationModel> listNotificationModel) {
        this.mContext = mContext;
        this.listNotificationModel = listNotificationModel;
    }

    // Create view holder and return this view holder
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.notification_row, parent, false);
        return new NotificationAdapter.NotificationViewHolder(view);
    }

    // bind data to each notification item
    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {
        // Both texts are set on every bind, so a recycled row never keeps the values of the
        // previous notification.
        NotificationModel notificationModel = listNotificationModel.get(position);
        holder.textView_notiDate.setText(notificationModel.getDate());
        holder.textView_notiMessage.setText(notificationModel.getMessage());
    }

    @Override
    public int getItemCount() {
        return listNotificationModel.size();
    }

    /**
     * Declared as a non-static inner class, so each holder keeps a reference to its adapter
     * instance.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView textView_notiDate;
        TextView textView_notiMessage;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            textView_notiDate = itemView.findViewById(R.id.textView_notiDate);
            textView_notiMessage = itemView.findViewById(R.id.textView_notiMessage);
        }
    }

}
