package com.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {

    public SquareLayout(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // an unspecified height (as in a scrolling parent) sets no limit
            int size = width > height && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? height : width;
            // the children are measured in the square itself
            super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            setMeasuredDimension(size, size);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
