/*
 * Stand-in for tourguide.tourguide.TourGuide (no registry serves the TourGuide library). Written
 * from the app's calls on top of Android's views: playOn lays a dimming layer over the activity
 * with a hole (circle or rectangle) around the target view, a dot in the pointer colour on the
 * target and a tip box with the tooltip's title and description below or above it. Taps in the
 * hole go to the overlay's hole listener, other taps to its click listener; cleanUp removes it.
 */
package tourguide.tourguide;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TourGuide {

    public enum Technique {
        CLICK, LONG_CLICK, HORIZONTAL_LEFT, HORIZONTAL_RIGHT, VERTICAL_UPWARD, VERTICAL_DOWNWARD
    }

    private final Activity mActivity;
    private Technique mTechnique = Technique.CLICK;
    private Pointer mPointer;
    private ToolTip mToolTip;
    private Overlay mOverlay;
    private View mHighlightedView;
    private FrameLayoutWithHole mFrame;

    public TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    /**
     * The technique is only stored and read back through getTechnique; show never uses it, so the
     * dot stays still, whereas the TourGuide library animates its pointer according to the chosen
     * technique.
     */
    public TourGuide with(Technique technique) {
        mTechnique = technique;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        mPointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    public Technique getTechnique() {
        return mTechnique;
    }

    public View getHighlightedView() {
        return mHighlightedView;
    }

    /** Shows the guide on the target once the target has been laid out. */
    public TourGuide playOn(View targetView) {
        mHighlightedView = targetView;
        if (targetView.getWidth() > 0 || targetView.getHeight() > 0) {
            show();
        } else {
            targetView.post(new Runnable() {
                @Override
                public void run() {
                    if (mHighlightedView != null) {
                        show();
                    }
                }
            });
        }
        return this;
    }

    public void cleanUp() {
        if (mFrame != null && mFrame.getParent() != null) {
            ((ViewGroup) mFrame.getParent()).removeView(mFrame);
        }
        mFrame = null;
        mHighlightedView = null;
    }

    /** Lays the guide out again for the new screen geometry. */
    public void onConfigurationChanged(Configuration configuration) {
        final View target = mHighlightedView;
        if (mFrame != null && target != null) {
            if (mFrame.getParent() != null) {
                ((ViewGroup) mFrame.getParent()).removeView(mFrame);
            }
            mFrame = null;
            target.post(new Runnable() {
                @Override
                public void run() {
                    if (mHighlightedView == target) {
                        show();
                    }
                }
            });
        }
    }

    private void show() {
        if (mFrame != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        int[] decorPos = new int[2];
        decor.getLocationOnScreen(decorPos);
        int[] pos = new int[2];
        mHighlightedView.getLocationOnScreen(pos);
        RectF hole = new RectF(pos[0] - decorPos[0], pos[1] - decorPos[1],
                pos[0] - decorPos[0] + mHighlightedView.getWidth(), pos[1] - decorPos[1] + mHighlightedView.getHeight());

        Overlay overlay = mOverlay != null ? mOverlay : new Overlay();
        mFrame = new FrameLayoutWithHole(mActivity, overlay, hole);

        if (mPointer != null) {
            View dot = new View(mActivity);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(mPointer.mColor);
            dot.setBackground(shape);
            int size = dp(24);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            float cx = hole.centerX();
            if ((mPointer.mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                cx = hole.right - size;
            } else if ((mPointer.mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                cx = hole.left + size;
            }
            lp.leftMargin = Math.round(cx - size / 2f);
            lp.topMargin = Math.round(hole.centerY() - size / 2f);
            mFrame.addView(dot, lp);
        }

        if (mToolTip != null) {
            LinearLayout box = new LinearLayout(mActivity);
            box.setOrientation(LinearLayout.VERTICAL);
            int pad = dp(12);
            box.setPadding(pad, pad, pad, pad);
            box.setBackgroundColor(mToolTip.mBackgroundColor);
            if (mToolTip.mShadow) {
                box.setElevation(dp(4));
            }
            if (mToolTip.mTitle != null) {
                TextView title = new TextView(mActivity);
                title.setText(mToolTip.mTitle);
                title.setTextColor(mToolTip.mTextColor);
                title.setTextSize(16);
                box.addView(title);
            }
            if (mToolTip.mDescription != null) {
                TextView description = new TextView(mActivity);
                description.setText(mToolTip.mDescription);
                description.setTextColor(mToolTip.mTextColor);
                box.addView(description);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // Below the target when it sits in the upper half of the screen, else above it.
            if (hole.centerY() < decor.getHeight() / 2f || decor.getHeight() == 0) {
                lp.topMargin = Math.round(hole.bottom + dp(8));
            } else {
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                lp.bottomMargin = Math.round(decor.getHeight() - hole.top + dp(8));
            }
            mFrame.addView(box, lp);
        }

        decor.addView(mFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        return Math.round(value * mActivity.getResources().getDisplayMetrics().density);
    }

    /** The dimming layer: draws the overlay colour with a clear hole and routes taps. */
    static class FrameLayoutWithHole extends FrameLayout {
        private final Overlay overlay;
        private final RectF hole;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameLayoutWithHole(Context context, Overlay overlay, RectF hole) {
            super(context);
            this.overlay = overlay;
            this.hole = hole;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Own layer, so the hole clears only the dimming, not what is drawn below it.
            int layer = canvas.saveLayer(null, null);
            canvas.drawColor(overlay.mBackgroundColor);
            if (overlay.mStyle == Overlay.Style.RECTANGLE) {
                canvas.drawRect(hole, clear);
            } else {
                float radius = overlay.mHoleRadius > 0 ? overlay.mHoleRadius
                        : Math.max(hole.width(), hole.height()) / 2f;
                canvas.drawCircle(hole.centerX(), hole.centerY(), radius, clear);
            }
            canvas.restoreToCount(layer);
        }

        boolean inHole(float x, float y) {
            if (overlay.mStyle == Overlay.Style.RECTANGLE) {
                return hole.contains(x, y);
            }
            float radius = overlay.mHoleRadius > 0 ? overlay.mHoleRadius
                    : Math.max(hole.width(), hole.height()) / 2f;
            float dx = x - hole.centerX();
            float dy = y - hole.centerY();
            return dx * dx + dy * dy <= radius * radius;
        }

        /**
         * Every touch is consumed here, so even a tap inside the hole never reaches the target
         * view below and only the hole listener hears it. The TourGuide library, by default, lets
         * touches inside the hole pass through to the target unless its overlay disables that.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (inHole(event.getX(), event.getY())) {
                    if (overlay.mHoleClickListener != null) {
                        overlay.mHoleClickListener.onClick(this);
                    }
                } else if (overlay.mOnClickListener != null) {
                    overlay.mOnClickListener.onClick(this);
                }
            }
            return true;
        }
    }
}
