/*
 * Shows an image that can be turned to a start angle set in XML, and reacts to a finger lifting in
 * one of two ways chosen by smartMode. initAttrs reads smartMode and startAngle from the
 * SmartImageView styleable. onDraw compares startAngle with currStartAngle and bakes any new
 * rotation into the bitmap. onTouchEvent either flips the image between 0 and 180 degrees or hides
 * and restores the background.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.AnimationController;

public class SmartImageView extends ImageView {

    public static final int DURATION_ROTATE = 200;

    /**
     * 0 does nothing on touch, 1 flips the image and 2 toggles the background; any other value
     * acts like 0.
     */
    public int smartMode = 0;
    public float degrees = 0f;
    public Drawable baseDrawable;

    public int startAngle = 0;
    /**
     * Angle already baked into the bitmap; because it starts at 0, a startAngle of 0 needs no
     * work.
     */
    public int currStartAngle = 0;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SmartImageView, 0, 0);
            smartMode = a.getInt(R.styleable.SmartImageView_smartMode, 0);
            startAngle = a.getInt(R.styleable.SmartImageView_startAngle, 0);
            a.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The rotation is applied to the current drawable, so changes add up: startAngle 90
        // rotates once on first draw, and a later change to 180 turns the already turned bitmap to
        // 270 degrees from the original.
        if (startAngle != currStartAngle){
            currStartAngle = startAngle;
            Bitmap mBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            Matrix matrix = new Matrix();
            matrix.setRotate(startAngle);
            setImageBitmap( Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (smartMode) {
                case 1:
                    rotateImg();
                    break;
                case 2:
                    // baseDrawable doubles as the toggle state: null means the background is
                    // shown, and non-null holds it while it is hidden.
                    if (baseDrawable == null) {
                        baseDrawable = getBackground();
                        setBackgroundResource(0);
                    } else {
                        this.setBackgroundDrawable(baseDrawable);
                        baseDrawable = null;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void rotateImg() {
        if (degrees == 0f) {
            degrees = 180f;
        } else {
            degrees = 0f;
        }
        AnimationController.rotate(SmartImageView.this, degrees, (long) DURATION_ROTATE);
    }

    public void setSmartMode(int smartMode) {
        this.smartMode = smartMode;
    }

}
