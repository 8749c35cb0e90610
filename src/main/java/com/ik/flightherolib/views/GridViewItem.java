/*
 * A CardView that is always square: it passes the width constraint for both directions when
 * measuring.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class GridViewItem extends CardView {

    public GridViewItem(Context context) {
        super(context);
    }

    public GridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With an exact width of 200 px the card is also given exactly 200 px of height, whatever its
     * layout params ask for.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square item: height is measured with the width spec
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
