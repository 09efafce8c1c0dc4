/*
 * Binds self-service items to a grid, loading each icon as a circle with Glide and showing its
 * title below it. setData supplies the items and a parallel title list, and clears the cached row
 * heights. The next getView measures, for each grid row, the height of a label holding that row's
 * longest title. Each label in a row is then given that height. A shared pre-draw listener resizes
 * the grid to the sum of those row heights once every row has an entry.
 */
package com.renrovan.aics.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.renrovan.aics.bean.SelfServiceBean;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.widget.TypeGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SelfServiceAdapter extends BaseAdapter {

    private final Context mContext;
    private List<SelfServiceBean.Item> selfServiceBeanItems;
    private List<String> mTitleList;
    private final TypeGridView mGv;
    /**
     * Measured label height per grid row, indexed by row number. Filled on the first getView while
     * it is empty and then reused until setData clears it.
     */
    private final List<Integer> heights = new ArrayList<>(0);
    private int gvWidth = 0;
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener;

    public SelfServiceAdapter(Context context, TypeGridView mGv) {
        this.mContext = context;
        this.mGv = mGv;

        // Both lists start empty here, so getCount returns 0 and nothing is measured until setData
        // supplies items.
        if (selfServiceBeanItems == null) {
            selfServiceBeanItems = new ArrayList<>();
        }
        if (mTitleList == null) {
            mTitleList = new ArrayList<>();
        }
        gvWidth = 500;

    }

    @Override
    public int getCount() {
        return selfServiceBeanItems == null ? 0 : selfServiceBeanItems.size();
    }

    @Override
    public SelfServiceBean.Item getItem(int position) {
        return selfServiceBeanItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the icon and label of one inflated grid cell and stores itself as the root's tag, so a
     * recycled convertView gives it back without new view lookups.
     */
    private static class ViewHolder {

        private final View root;
        private final ImageView icon;
        private final TextView label;

        public ViewHolder(View root) {
            Context mContext = root.getContext();
            icon = root.findViewById(ResourceUtil.getId(mContext, "tgs_aics_icon"));
            label = root.findViewById(ResourceUtil.getId(mContext, "tgs_aics_label"));
            this.root = root;
            root.setTag(this);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(mContext, ResourceUtil.getLayout(mContext, "tgs_aics_grid_item"), null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SelfServiceBean.Item item = getItem(position);

        final String iconPath = item.getIcon();
        // With a null or empty path the icon is cleared, so a recycled view shows no previous icon.
        if (TextUtils.isEmpty(iconPath)) {
            Glide.with(mContext).clear(holder.icon);
        } else {
            Glide.with(mContext)
                    .load(iconPath)
                    .transform(new CircleCrop())
                    .into(holder.icon);
        }
        holder.label.setText(item.getTitle());

        ViewHolder finalHolder = holder;
        // One shared pre-draw listener is removed and added again on each bind, so only one copy
        // stays registered. Returning true never cancels a draw pass.
        if (mPreDrawListener == null) {
            mPreDrawListener =
                () -> {
                    // 获取有多少行
                    int number = (int) Math.ceil(getCount() * 1.0f / mGv.getNumColumns());

                    // The target grid height is the sum of the cached label heights; for heights
                    // [60, 90] the grid is set to 150 px.
                    int h = 0;
                    for (Integer height : heights) {
                        h += height;
                    }
                    //行数相等  修改GridView的高度
                    if (heights.size() >= number && mGv.getHeight() != h) {
                        ViewGroup.LayoutParams layoutParams = mGv.getLayoutParams();
                        layoutParams.height = h;
                        mGv.setLayoutParams(layoutParams);
                    }
                    return true;
                };
        }
        ViewTreeObserver observer = mGv.getViewTreeObserver();
        observer.removeOnPreDrawListener(mPreDrawListener);
        observer.addOnPreDrawListener(mPreDrawListener);

        // Measurement runs only while the cache is empty, that is on the first bind after
        // construction or after setData; later binds reuse the cached heights.
        if (heights.size() == 0) {
            // The label is fixed to 80 dp, which is 160 px at density 2.0. TextView.setWidth sets
            // both minimum and maximum width, so the unspecified measure below wraps the text at
            // that width and the measured height grows with the number of lines.
            int width = (int) (80 * mContext.getResources().getDisplayMetrics().density);
            finalHolder.label.setWidth(width);
            // 获取有多少行
            int number = (int) Math.ceil(getCount() * 1.0f / mGv.getNumColumns());

            for (int i = 0; i < number; i++) {
                String maxStr = "";
                for (int j = 0; j < mGv.getNumColumns(); j++) {
                    int index = i * mGv.getNumColumns() + j;
                    // The last row may be partial, so indices at or past getCount are skipped; for
                    // row 1 of 7 items in 4 columns, index 7 is not read.
                    if (index < getCount()) {
                        //i * mGv.getNumColumns()表示从第几行开始，+ j表示第几
                        String str = mTitleList.get(i * mGv.getNumColumns() + j);
                        // The longest title is picked by character count, not by rendered width,
                        // and stands for the whole row; on a tie the earlier title is kept.
                        if (str.length() > maxStr.length()) {
                            maxStr = str;
                        }
                    }
                }
                // 修改textView的内容为当前要计算的
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                finalHolder.label.setText(maxStr);
                finalHolder.label.measure(widthMeasureSpec, heightMeasureSpec);

                int height = finalHolder.label.getMeasuredHeight();

                // A non-positive measurement is stored as 0 so it cannot lower the summed grid
                // height.
                if (height <= 0) {
                    height = 0;
                }
                if (heights.size() <= i) {
                    heights.add(height);
                } else {
                    heights.set(i, height);
                }
            }
            // The label measured every row's longest title; it shows its own item's title again.
            finalHolder.label.setText(item.getTitle());
        }

        // Heights are applied only once the grid has a non-zero height. position / numColumns
        // picks the row, so position 5 in 4 columns takes heights[1]. Any exception, such as a row
        // index beyond the cache, is ignored and the label keeps its current height.
        if (mGv.getHeight() != 0) {
            if (heights.size() > 0) {
                try {
                    holder.label.setHeight(heights.get(position / mGv.getNumColumns()));
                } catch (Exception e) {
                }
            }
        }
        return convertView;
    }

    /**
     * Titles replace the contents of mTitleList and the row heights are cleared so they are
     * measured again for the new data. Passing null keeps the current items.
     */
    public void setData(List<SelfServiceBean.Item> list) {
        if (list != null) {
            selfServiceBeanItems = list;
            mTitleList.clear();
            heights.clear();
            for (SelfServiceBean.Item bean : list) {
                mTitleList.add(bean.getTitle());
            }
        }
        // Called for a null list too, so the grid rebinds its current items.
        notifyDataSetChanged();
    }

    /**
     * Reads fields from getDeclaredFields of the grid's runtime class, so only fields that class
     * itself declares are examined. The value of the first one named mHorizontalSpacing is cast to
     * Integer and returned. A failing read is reported through ErrorUtils and the loop goes on. A
     * null grid or no match returns 0.
     */
    private int getGvHorizontalSpacing(GridView gv) {
        if (gv != null) {
            Class<?> superClass = gv.getClass();
            Field[] field = superClass.getDeclaredFields(); //获得该类声明的所有成员变量
            for (int i = 0; i < field.length; i++) {
                Field fie = field[i];
                fie.setAccessible(true);//设置些属性是可以访问的
                try {
                    Object val = fie.get(gv); //得到此属性的值
                    String info = fie.getName();
                    if (info.equals("mHorizontalSpacing")) {
                        return (Integer) val;
                    }
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
        }
        return 0;
    }
}
