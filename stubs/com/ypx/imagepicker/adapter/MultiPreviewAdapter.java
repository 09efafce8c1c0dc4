// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) strip of picked items under the preview,
// with the members the customer service calls, written from those calls.
package com.ypx.imagepicker.adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.util.ArrayList;
import java.util.Collections;

/** Thumbnails of the picked items; the one previewed now is framed. Dragging reorders the picked list. */
public class MultiPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<ImageItem> list;
    private ImageItem previewImageItem;

    /**
     * The presenter is ignored; Glide loads the thumbnails, where the picker loads them through
     * the presenter.
     */
    public MultiPreviewAdapter(ArrayList<ImageItem> list, IPickerPresenter presenter) {
        this.list = list;
    }

    public void setPreviewImageItem(ImageItem imageItem) {
        previewImageItem = imageItem;
        notifyDataSetChanged();
    }

    /** Moves an item within the picked list (called by the drag helper). */
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(list, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = (int) (60 * parent.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        ImageItem item = list.get(position);
        int frame = item == previewImageItem ? (int) (3 * imageView.getResources().getDisplayMetrics().density) : 0;
        imageView.setPadding(frame, frame, frame, frame);
        imageView.setBackgroundColor(item == previewImageItem ? Color.parseColor("#038CF4") : Color.TRANSPARENT);
        Glide.with(imageView).load(item.getPath()).into(imageView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
