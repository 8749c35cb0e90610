/*
 * Draws a simpler flight progress bar with a plane icon. The bar frame shows progressbar_full_map
 * behind a child drawn with progressbar_empty. setPadding shifts that child right by the filled
 * share of the width, so the full drawable shows on the left, and moves the plane to the same
 * point plus the flight_progress_left offset.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ik.flightherolib.R;

public class FlightProgressBar extends RelativeLayout {

    public float progressValue = 0;
    public FrameLayout progress;
    public ImageView plane;
    public int planeImageResource = R.drawable.ic_plane_small_progress;

    public FlightProgressBar(Context context) {
        super(context);
        initAttrs(context);

    }

    public FlightProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context);
    }

    public FlightProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context);
    }

    private void initAttrs(Context context) {


        progress = new FrameLayout(context);
        ImageView progressEmpty = new ImageView(context);
        plane = new ImageView(context);

        LayoutParams paramsProgress = new LayoutParams
                (LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        // Insets the bar 18 px on each side within this layout.
        paramsProgress.setMargins(18, 0, 18, 0);
        paramsProgress.addRule(RelativeLayout.CENTER_VERTICAL);

        progress.setBackgroundResource(R.drawable.progressbar_full_map);
        progressEmpty.setBackgroundResource(R.drawable.progressbar_empty);

        progress.addView(progressEmpty, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LayoutParams paramsPlane = new LayoutParams
                (LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        paramsPlane.addRule(CENTER_VERTICAL);

        plane.setImageResource(planeImageResource);

        addView(progress, paramsProgress);
        addView(plane, paramsPlane);

        setPadding();
    }

    /**
     * Posted so the bar's width is known after layout. Example: width 500 and progressValue 0.3
     * give a left padding of 150 on the bar, and 150 plus the flight_progress_left dimension on
     * the plane.
     */
    private void setPadding() {
        progress.post(new Runnable() {
            @Override
            public void run() {
                progress.setPadding((int) (progress.getWidth() * progressValue), 0, 0, 0);
                plane.setPadding((int) (progress.getWidth() * progressValue
                        + FlightProgressBar.this.getResources().getDimension(R.dimen.flight_progress_left)
                        ), 0, 0, 0);
            }
        });
    }

    public int getPlaneImageResource() {
        return planeImageResource;
    }

    public void setPlaneImageResource(int planeImageResource) {
        this.planeImageResource = planeImageResource;
        plane.setImageResource(planeImageResource);
    }


    public float getProgressValue() {
        return progressValue;
    }

    /**
     * Stores the fraction of the bar width to fill and places the bar and the plane again.
     */
    public void setProgressValue(float progressValue) {
        this.progressValue = progressValue;
        setPadding();
    }

    public void hidePlane() {
        plane.setVisibility(INVISIBLE);
    }

    /**
     * Makes the plane visible again after hidePlane.
     */
    public void schowPlane() {
        plane.setVisibility(VISIBLE);
    }
}
