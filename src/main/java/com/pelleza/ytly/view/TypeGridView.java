/*
 * GridView that measures tall enough to show all its rows at once.
 */
package com.pelleza.ytly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TypeGridView extends GridView {
    public TypeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits within MeasureSpec's size bits, and AT_MOST lets the grid
        // take its full content height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
