/*
 * Draws a horizontal flight progress bar with a text label that rides along the filled part. The
 * bar is a frame whose background is the emptyColor drawable, holding a child drawn with
 * fullColor. setPadding, posted until sizes are known, sets the frame's right padding so the child
 * covers only the filled width, and moves the label's frame to the end of that fill. setProgress
 * and orientation changes re-run that placement.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ik.flightherolib.R;

public class FlightProgress extends RelativeLayout {

    public float progressValue = 0;
    public FrameLayout progress;
    public FrameLayout plane;
    public TextView time;
    public String text = "0m";
    public int fullColor;
    public int emptyColor;
    public int planeImageResource = R.drawable.progress_bg;

    public FlightProgress(Context context) {
        super(context);
        initAttrs(context, null);
    }


    public FlightProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public FlightProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    /**
     * Reads both colour attributes as resource ids, falling back to the two flight_progress
     * drawables, and recycles the TypedArray even if reading fails. It then builds the bar and the
     * label and adds them centred vertically, bar first so the label draws over it.
     */
    private void initAttrs(Context context, AttributeSet attrs) {

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.FlightProgress,
                0, 0);

        try {
            fullColor = a.getResourceId(R.styleable.FlightProgress_fullColor, R.drawable.flight_progress_full);
            emptyColor = a.getResourceId(R.styleable.FlightProgress_emptyColor, R.drawable.flight_progress_empty);

        } finally {
            a.recycle();
        }

        progress = new FrameLayout(context);
        ImageView progressEmpty = new ImageView(context);
        time = new TextView(context);

        LayoutParams paramsProgress = new LayoutParams
                (LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        paramsProgress.addRule(RelativeLayout.CENTER_VERTICAL);

        // The outer frame shows the emptyColor drawable wherever its child does not reach, so the
        // frame's padding decides how much of the fullColor child is seen.
        progress.setBackgroundResource(emptyColor);


        progressEmpty.setBackgroundResource(fullColor);

        progress.addView(progressEmpty, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LayoutParams paramsPlane = new LayoutParams
                (LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        paramsPlane.addRule(CENTER_VERTICAL);
        time.setBackgroundResource(planeImageResource);
        time.setText(text);
        time.setTextColor(ContextCompat.getColor(getContext(), R.color.taupe));
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        time.setSingleLine(true);
        plane = new FrameLayout(context);
        plane.addView(time);

        addView(progress, paramsProgress);
        addView(plane, paramsPlane);

        setPadding();

    }

    /**
     * Posted to the label so widths are read after layout. The label width is the text bounds plus
     * 20 on each side, or its unconstrained measured width if larger, and the fill ends that width
     * before the progress point. Example: bar 400, progressValue 0.5, text bounds 40 give pad 200,
     * label 80 and rightPad 120, so the frame's right padding is 280, the fill is 120 wide and the
     * label starts at 120. With progressValue 0.1, rightPad is -40, so the fill is empty and the
     * label sits at the left.
     */
    private void setPadding() {
        time.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                Paint textPaint = time.getPaint();
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                time.measure(0, 0);
                float offset = 20;
                float curTxtWidth = bounds.width() + 2 * offset;
                if (time.getMeasuredWidth() > curTxtWidth)
                    curTxtWidth = time.getMeasuredWidth();

                int pad = (int) (progress.getWidth() * progressValue);
                int rightPad = pad - (int) curTxtWidth;

                if (rightPad <= 0) {
                    progress.setPadding(0, 0, progress.getWidth(), 0);
                    plane.setPadding(0, 0, 0, 0);
                    time.setPadding((int) offset, 0, (int) offset, 0);
                    time.requestLayout();
                } else if (progress.getWidth() - rightPad > curTxtWidth) {
                    progress.setPadding(0, 0, progress.getWidth() - rightPad, 0);
                    plane.setPadding(rightPad, 0, 0, 0);
                    time.setPadding((int) offset, 0, (int) offset, 0);
                    time.requestLayout();
                } else {
                    progress.setPadding(0, 0, progress.getWidth() - rightPad, 0);
                    plane.setPadding(rightPad, 0, 0, 0);
                    time.setPadding((int) offset, 0, (int) offset, 0);
                    time.requestLayout();
                }
            }
        });
    }


    public int getPlaneImageResource() {
        return planeImageResource;
    }

    public float getProgressValue() {
        return progressValue;
    }


    public void hidePlane() {
        plane.setVisibility(INVISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A one-shot global layout listener waits for the layout in the new orientation,
        // recomputes the padding, then removes itself; the version check picks the removal method
        // that exists on the running platform.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            setPadding();


                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
            );
        }
    }

    public void setPlaneImageResource(int planeImageResource) {
        this.planeImageResource = planeImageResource;
        // The label's background carries the plane image.
        time.setBackgroundResource(planeImageResource);
    }

    public void setProgress(float progressValue, String text) {
        // Only a changed text triggers an update; a call with the same text leaves progressValue
        // and the layout as they were.
        if (!this.text.equals(text)) {
            this.text = text;
            time.setText(this.text);
            this.progressValue = progressValue;
            setPadding();
        }
    }


    public void showPlane() {
        plane.setVisibility(VISIBLE);
    }
}
