/*
 * Stand-in for tourguide.tourguide.Overlay (no registry serves the TourGuide library). Holds the
 * look of the dimming layer TourGuide lays over the screen (colour, hole shape and radius) and
 * the listeners for taps inside and outside the hole.
 */
package tourguide.tourguide;

import android.graphics.Color;
import android.view.View;

public class Overlay {
    public enum Style {
        CIRCLE, RECTANGLE
    }

    public Style mStyle = Style.CIRCLE;
    public int mBackgroundColor = Color.parseColor("#55000000");
    public int mHoleRadius = -1;
    public View.OnClickListener mHoleClickListener;
    public View.OnClickListener mOnClickListener;

    public Overlay setStyle(Style style) {
        mStyle = style;
        return this;
    }

    public Overlay setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public Overlay setHoleRadius(int radius) {
        mHoleRadius = radius;
        return this;
    }

    public Overlay setHoleClickListener(View.OnClickListener listener) {
        mHoleClickListener = listener;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }
}
