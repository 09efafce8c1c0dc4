/*
 * Shows the diagnose items in a RecyclerView. set replaces the list, and updateItem redraws one
 * row. A bind draws the name, a colored state and, when the item is open, one line per UI entry of
 * each result. A tap flips the open flag and redraws the row. getCurrent reads the same list to
 * report progress.
 */
package com.renrovan.aics.diagnose.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovan.aics.diagnose.DiagnoseManager;
import com.renrovan.aics.diagnose.IDiagnose;
import com.renrovan.aics.diagnose.Result;
import com.renrovan.aics.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The items of the diagnose screen: each item's name and state; a tap opens or closes the lines of its results.
 */
public class DiagnoseListAdapter extends RecyclerView.Adapter<DiagnoseListAdapter.Holder> {
    /**
     * A private copy: changes to the caller's list show only after set is called again.
     */
    private final List<IDiagnose> mItems = new ArrayList<>();

    public void set(List<IDiagnose> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        // The whole list is redrawn, since rows may have been added, removed or reordered.
        notifyDataSetChanged();
    }

    public void updateItem(IDiagnose item) {
        // Found by equals; an item not in the list is ignored.
        int index = mItems.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /** out[0]: the index of the item being checked (of the last one when all are done); out[1]: the time the rest should take, in ms. */
    public void getCurrent(long[] out) {
        // Example: four items, the first two done and the others expected to take 3000 and 5000
        // ms, give out[0] = 2 and out[1] = 8000. With all four done, out[0] is capped at 3. An
        // empty list gives out[0] = -1 and out[1] = 0. out needs at least two entries.
        long finished = 0;
        long intend = 0;
        for (IDiagnose item : mItems) {
            int status = item.getStatus();
            if (status == DiagnoseManager.STATUS_SUCCEED || status == DiagnoseManager.STATUS_FAILED) {
                finished++;
            } else {
                intend += item.getIntendTime();
            }
        }
        out[0] = Math.min(finished, mItems.size() - 1);
        out[1] = intend;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        return new Holder(LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "tgs_aics_diagnose_item"), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        IDiagnose item = mItems.get(position);
        Context context = holder.itemView.getContext();
        Object name = item.getName();
        holder.name.setText(String.valueOf(name != null ? name : item.getClass().getSimpleName()));
        String state;
        int color;
        // Any status other than the three named ones, STATUS_WAITING included, shows as waiting in
        // gray.
        switch (item.getStatus()) {
            case DiagnoseManager.STATUS_RUNNING:
                state = "tgs_aics_diagnose_item_checking";
                color = Color.DKGRAY;
                break;
            case DiagnoseManager.STATUS_SUCCEED:
                state = "tgs_aics_diagnose_item_succeed";
                color = Color.rgb(0x2E, 0x7D, 0x32);
                break;
            case DiagnoseManager.STATUS_FAILED:
                state = "tgs_aics_diagnose_item_failed";
                color = Color.rgb(0xC6, 0x28, 0x28);
                break;
            default:
                state = "tgs_aics_diagnose_item_waiting";
                color = Color.GRAY;
                break;
        }
        holder.state.setText(ResourceUtil.getString(context, state));
        holder.state.setTextColor(color);
        // Rows are recycled, so the lines of the item bound before must go; a closed item keeps
        // the container empty.
        holder.children.removeAllViews();
        if (item.isOpenChildren()) {
            // An open item must return a non-null list; null entries, which mark nothing to check,
            // add no line.
            for (Result result : item.getResults()) {
                if (result == null) {
                    continue;
                }
                for (Map.Entry<String, String> line : result.getUiData().entrySet()) {
                    TextView text = new TextView(context);
                    text.setText(line.getKey() + ": " + line.getValue());
                    text.setTextColor(result.isSucceed() ? Color.DKGRAY : Color.rgb(0xC6, 0x28, 0x28));
                    holder.children.addView(text);
                }
                // A result with no UI lines shows its message instead, in the default color; with
                // neither it adds nothing.
                if (result.getUiData().isEmpty() && result.getMessage() != null) {
                    TextView text = new TextView(context);
                    text.setText(result.getMessage());
                    holder.children.addView(text);
                }
            }
        }
        holder.children.setVisibility(item.isOpenChildren() ? View.VISIBLE : View.GONE);
        // Each bind replaces the listener with one for this item; the toggle then redraws the row
        // through updateItem.
        holder.itemView.setOnClickListener(v -> {
            item.setOpenChildren(!item.isOpenChildren());
            updateItem(item);
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;
        final LinearLayout children;

        Holder(View view) {
            super(view);
            Context context = view.getContext();
            // Views are found once per inflated row, by resource name, and reused on every bind.
            name = view.findViewById(ResourceUtil.getId(context, "tgs_aics_diagnose_item_name"));
            state = view.findViewById(ResourceUtil.getId(context, "tgs_aics_diagnose_item_state"));
            children = view.findViewById(ResourceUtil.getId(context, "tgs_aics_diagnose_item_children"));
        }
    }
}
