package com.renrovan.aics.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The self-service grid. It sits inside a scrolling page and does not scroll itself: SelfServiceAdapter sets its height
 * to the sum of its rows' heights, each row as tall as its tallest entry.
 */
public class TypeGridView extends GridView {

    public TypeGridView(Context context) {
        super(context);
    }

    public TypeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor turns the scroll bar off. The grid never scrolls itself.
        setVerticalScrollBarEnabled(false);
    }
}
