/*
 * Shows one emoji image per grid cell. The first time a cell is drawn, an ImageView is built with
 * padding and a fixed height, and later calls reuse it through convertView. Each call to getView
 * opens and decodes that name's PNG from the app assets. The adapter keeps the list it was given
 * rather than a copy, so changes to that list show once the grid is notified.
 */
package com.renrovan.aics.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;

/** The emoji panel's grid: one picture from assets/tgsemoji/<name>.png per name. */
public class EmotionAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<String> emojiList;

    public EmotionAdapter(Context context, ArrayList<String> emojiList) {
        this.mContext = context;
        this.emojiList = emojiList;
    }

    @Override
    public int getCount() {
        return emojiList.size();
    }

    @Override
    public Object getItem(int position) {
        return emojiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view this method returns is an ImageView, so a recycled convertView can be cast
        // back without checking.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            // The sizes are in dp and converted to pixels: 6dp of padding on each side inside a
            // cell 44dp tall that fills its column's width.
            int padding = Utils.dp2px(6f);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(44f)));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The PNG is read and decoded again on every bind, with no cache. Try-with-resources
        // closes the stream whether or not decoding succeeds.
        try (InputStream in = mContext.getAssets().open("tgsemoji/" + emojiList.get(position) + ".png")) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            // A missing or unreadable asset is logged, and the view is still returned so the grid
            // keeps its cell.
            ErrorUtils.printExceptionInfo(e);
        }
        return imageView;
    }
}
