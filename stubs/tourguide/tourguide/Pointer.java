/*
 * Stand-in for tourguide.tourguide.Pointer (no registry serves the TourGuide library). Holds the
 * colour and gravity of the dot TourGuide draws on the target view.
 */
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

public class Pointer {
    public int mColor = Color.WHITE;
    public int mGravity = Gravity.CENTER;

    public Pointer setColor(int color) {
        mColor = color;
        return this;
    }

    public Pointer setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }
}
