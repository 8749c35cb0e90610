/*
 * Stand-in for tourguide.tourguide.ToolTip (no registry serves the TourGuide library). Holds the
 * texts and colours of the tip box TourGuide shows beside the target view.
 */
package tourguide.tourguide;

import android.graphics.Color;

public class ToolTip {
    public String mTitle;
    public String mDescription;
    public int mBackgroundColor = Color.DKGRAY;
    public int mTextColor = Color.WHITE;
    public boolean mShadow = true;

    public ToolTip setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        mDescription = description;
        return this;
    }

    public ToolTip setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public ToolTip setTextColor(int color) {
        mTextColor = color;
        return this;
    }

    public ToolTip setShadow(boolean shadow) {
        mShadow = shadow;
        return this;
    }
}
