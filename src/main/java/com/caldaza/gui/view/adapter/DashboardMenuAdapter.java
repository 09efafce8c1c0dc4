/*
 * Binds ItemMenuDashboard entries to rows inflated from item_menu_dashboard. Row orientation is
 * fixed once per adapter from the wide flag, so a different orientation or device class needs a
 * new adapter. Binding reads each item's click and hasNtf flags, so the adapter must be notified
 * after they change for rows to redraw.
 */
package com.caldaza.gui.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caldaza.R;
import com.caldaza.model.ItemMenuDashboard;

import java.util.List;

/**
 * The dashboard's menu rows: the entry's icon (the active icon when selected) with its title beside it on tablets and
 * in landscape, under it on phones in portrait; a dot when it has news, and a highlight when selected.
 */
public class DashboardMenuAdapter extends RecyclerView.Adapter<DashboardMenuAdapter.ViewHolder> {
    private final List<ItemMenuDashboard> items;
    private final Activity activity;
    /**
     * True in landscape or on a tablet, where the title sits beside the icon; otherwise the title
     * sits under it.
     */
    private final boolean wide;

    public DashboardMenuAdapter(List<ItemMenuDashboard> items, Activity activity, boolean isLandscape, boolean isTablet) {
        this.items = items;
        this.activity = activity;
        this.wide = isLandscape || isTablet;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final View ntf;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_menu_icon);
            title = view.findViewById(R.id.txt_menu_title);
            ntf = view.findViewById(R.id.img_menu_ntf);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root must be a LinearLayout, or the cast throws ClassCastException.
        LinearLayout row = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_menu_dashboard, parent, false);
        row.setOrientation(wide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemMenuDashboard item = items.get(position);
        // The row's selected state lets state-dependent drawables in the row show the highlight.
        holder.itemView.setSelected(item.isClick());
        holder.title.setText(item.getTitle_menu());
        holder.ntf.setVisibility(item.isHasNtf() ? View.VISIBLE : View.GONE);
        // Glide loads the active or normal icon URL to match the selection and shows the matching
        // local icon while loading. A new load into a recycled row's ImageView replaces that
        // view's earlier request.
        Glide.with(activity).load(item.isClick() ? item.getUrlIconActive() : item.getUrlIcon())
                .placeholder(item.isClick() ? R.drawable.ic_menu_dashboard_active : R.drawable.ic_menu_dashboard)
                .into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
