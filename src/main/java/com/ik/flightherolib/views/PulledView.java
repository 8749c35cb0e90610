/*
 * Lets the user drag a foreground child sideways over one or two background children, then either
 * holds it open or animates it back and may notify a listener. onInterceptTouchEvent records the
 * down point and starts tracking, and determineDrag decides whether the gesture is horizontal.
 * Once a drag starts, onTouchEvent moves the foreground through moveForeground, which clamps it
 * between rest and maxOffset. On release, rollBack either sets refresh and starts a frame loop, or
 * the view stays frozen open. In that loop SlidingHandler calls doAnimation every 16 ms until
 * fullRollBack snaps the foreground home. The shared fields x and mTouchDelta tie these steps
 * together, and their difference picks the side being handled.
 */
package com.ik.flightherolib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;

public class PulledView extends FrameLayout implements OnTouchListener {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_BOTH = 2;

    /**
     * Default for maxOffset; onMeasure replaces it with the measured background width minus 10 dp.
     */
    public static final int AUTO_OFFSET = -1;
    /**
     * Sentinel for moveForeground's left argument meaning "snap the foreground back to its left
     * margin" rather than a real offset.
     */
    public static final int FULL_ROLL_BACK = -10001;
    /**
     * Values in this group are in dp and are scaled to pixels in the constructor.
     */
    public static final int TAP_THRESHOLD = 6;

    public static final float MAXIMUM_ACCELERATION = 2000;
    public static final float MAXIMUM_MAJOR_VELOCITY = 200;

    public static final int VELOCITY_UNITS = 1000;

    public static final int MSG_ANIMATE = 1000;
    /**
     * Integer division gives 16 ms per frame, roughly 60 frames per second.
     */
    public static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    private static final int INVALID_POINTER = -1;

    /**
     * Child ids read from XML attributes; onFinishInflate resolves them to views.
     */
    public final int backgroundViewLeftId;
    public final int backgroundViewRightId;
    public final int foregroundViewId;
    public final int tagViewId;

    /**
     * Pixel versions of the dp constants, for example a tap threshold of 6 dp at density 2 becomes
     * (int)(12 + 0.5) = 12 px.
     */
    public final int mTapThreshold;
    public final int mMaximumMajorVelocity;
    public final int mMaximumAcceleration;
    public final int mVelocityUnits;

    /**
     * Margins read from this view's own attributes; children are placed inside them and every
     * offset is measured from leftMargin.
     */
    public MarginLayoutParams layoutParams;
    public View backgroundViewLeft;
    public View backgroundViewRight;
    public View foregroundView;
    public View tagView;
    /**
     * Chooses when a released drag stays open: 0 for at or beyond +maxOffset, 1 for at or beyond
     * -maxOffset, 2 for either; the default -1 matches none, so releases always roll back.
     */
    public int contentViewLocation;
    /**
     * Width of a strip at each screen edge; gestures that start inside it are not dragged.
     */
    public int dragOffset;
    /**
     * Largest distance in pixels the foreground may move from rest.
     */
    public int maxOffset;
    public int direction;

    /**
     * isTracking is true between a down event and stopTracking, and while it is true onLayout does
     * nothing so layout passes do not snap the dragged foreground back.
     */
    public boolean isDragging;
    public boolean isTracking;
    public boolean isAnimating;
    public boolean dragUnavailable;
    public VelocityTracker mVelocityTracker;
    /**
     * Finger x minus foreground offset at touch-down, so x - mTouchDelta gives the offset the
     * foreground should have; moveForeground shifts it when the finger overshoots a limit.
     */
    public int mTouchDelta;
    public float mAnimatedVelocity;
    public float mAnimatedAcceleration;
    public int mInitMotionX;
    public int mInitMotionY;
    /**
     * Absolute uptime of the next animation frame, advanced by a fixed step so frames keep pace
     * even when a message is late.
     */
    public long mCurrentAnimationTime;
    public long mAnimationLastTime;
    public float mAnimationPosition;
    public int mActivePointerId;
    /**
     * Last x seen by onInterceptTouchEvent; the sign of x - mTouchDelta selects which side
     * animations and listeners handle.
     */
    public float x;

    public RefreshListener leftRefreshListener;
    public RefreshListener rightRefreshListener;
    /**
     * Set by rollBack and consumed once by fullRollBack, so each release notifies a listener at
     * most once.
     */
    public boolean refresh;

    public OnClickListener onClickListener;

    /**
     * Offset at which the foreground was left open on the last release; reset to 0 on the next
     * down.
     */
    public int freezeOffset = 0;

    public boolean isPullBlocked = false;

    public PulledView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PulledView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);

        // Missing background ids are allowed as long as one is present, but a missing foreground
        // id throws.
        layoutParams = new MarginLayoutParams(ctx, attrs);

        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.PulledView, defStyle, 0);

        backgroundViewLeftId = a.getResourceId(R.styleable.PulledView_backgroundViewLeft, 0);
        backgroundViewRightId = a.getResourceId(R.styleable.PulledView_backgroundViewRight, 0);
        if (backgroundViewLeftId == 0 && backgroundViewRightId == 0) {
            throw new IllegalArgumentException("The backgroundView attribute is required and must refer "
                    + "to a valid child.");
        }

        foregroundViewId = a.getResourceId(R.styleable.PulledView_foregroundView, 0);
        if (foregroundViewId == 0) {
            throw new IllegalArgumentException("The foregroundView attribute is required and must refer "
                    + "to a valid child.");
        }

        tagViewId = a.getResourceId(R.styleable.PulledView_tagView, 0);

        // getDimension returns a float, so the AUTO_OFFSET default arrives as -1.0f and casts back
        // to -1.
        maxOffset = (int) a.getDimension(R.styleable.PulledView_maxOffset, AUTO_OFFSET);
        dragOffset = (int) a.getDimension(R.styleable.PulledView_dragOffset, 0);
        contentViewLocation = a.getInt(R.styleable.PulledView_contentLocation, -1);
        direction = a.getInt(R.styleable.PulledView_pullDirection, DIRECTION_RIGHT);

        final float density = getResources().getDisplayMetrics().density;
        mTapThreshold = (int) (TAP_THRESHOLD * density + 0.5f);
        mMaximumMajorVelocity = (int) (MAXIMUM_MAJOR_VELOCITY * density + 0.5f);
        mMaximumAcceleration = (int) (MAXIMUM_ACCELERATION * density + 0.5f);
        mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);

        a.recycle();
    }

    /**
     * Horizontal travel since touch-down must pass the tap threshold and exceed vertical travel to
     * start a drag. With a 12 px threshold, dx 20 and dy 5 start a drag, while dx 20 and dy 30
     * mark the gesture as vertical. Travel under the threshold changes nothing, so the gesture can
     * still become a tap. On a drag, the parent is told not to intercept, so a scrolling container
     * cannot take the gesture, and the foreground jumps straight to the finger.
     */
    private void determineDrag(MotionEvent event) {
        final int activePointerId = mActivePointerId;
        final int index = getPointerIndex(event, activePointerId);
        if (activePointerId != INVALID_POINTER && index != INVALID_POINTER) {
            final float x = MotionEventCompat.getX(event, index);
            final float dx = x - mInitMotionX;
            final float adx = Math.abs(dx);
            final float ady = Math.abs(MotionEventCompat.getY(event, index) - mInitMotionY);
            if (adx > mTapThreshold && adx > ady) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                isDragging = true;
                isAnimating = true;
                moveForeground((int) x - mTouchDelta, x - mTouchDelta);
            } else if (adx > mTapThreshold) {
                dragUnavailable = true;
            }
        } else {
            // Reached when the pointer is absent from the event; tracking falls back to pointer id
            // 0.
            mActivePointerId = 0;
        }
    }

    /**
     * Called on every down; it puts the foreground at offset 0 and cancels any pending frame, so
     * an earlier animation cannot keep moving it.
     */
    private void prepareTracking() {
        isTracking = true;
        mVelocityTracker = VelocityTracker.obtain();
        mAnimatedVelocity = mMaximumMajorVelocity;
        mAnimatedAcceleration = mMaximumAcceleration;
        mAnimationPosition = 0;

        moveForeground((int) mAnimationPosition, x - mTouchDelta);

        mHandler.removeMessages(MSG_ANIMATE);
        mAnimationLastTime = SystemClock.uptimeMillis();
        mCurrentAnimationTime = mAnimationLastTime + ANIMATION_FRAME_DURATION;
    }

    /**
     * Advances the animation with constant acceleration: position += v*t + a*t*t/2, then v += a*t,
     * with t in seconds since the last frame. For example, v = 0, a = -4000 px/s^2 and t = 0.016 s
     * move the view by -0.512 px and leave v at -64 px/s. Position is clamped to maxOffset or
     * -maxOffset, by side, and velocity is then zeroed.
     */
    private void incrementAnimation() {
        long now = SystemClock.uptimeMillis();
        float t = (now - mAnimationLastTime) / 1000.0f; // ms -> s
        final float position = mAnimationPosition;
        final float v = mAnimatedVelocity;
        final float a = mAnimatedAcceleration;
        mAnimationPosition = position + (v * t) + (0.5f * a * t * t); // px
        mAnimatedVelocity = v + (a * t); // px/s
        boolean stopAnimation = false;
        boolean isRollBackLeft = x - mTouchDelta < 0;
        if(
                (isRollBackLeft && mAnimationPosition >= maxOffset) ||
                (!isRollBackLeft && mAnimationPosition <= -maxOffset)) {
            stopAnimation = true;
            mAnimationPosition = isRollBackLeft ? maxOffset : -maxOffset;
            mAnimatedVelocity = 0;
        }
        if(stopAnimation) {
            mAnimatedVelocity = 0;
        }
        mAnimationLastTime = now;
    }

    /**
     * Runs animation frames on the thread that owns the handler; only MSG_ANIMATE is handled.
     */
    public static class SlidingHandler extends Handler {
        public final PulledView mPulledView;

        public SlidingHandler(PulledView pulledView) {
            mPulledView = pulledView;
        }

        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case MSG_ANIMATE:
                    mPulledView.doAnimation();
                    break;
            }
        }
    }

    public final Handler mHandler = new SlidingHandler(this);

    /**
     * The run ends when the position reaches or crosses zero toward rest; any other frame moves
     * the foreground and queues the next frame.
     */
    public void doAnimation() {
        if (isAnimating) {
            incrementAnimation();

            if((x - mTouchDelta < 0 && mAnimationPosition <= 0)
                    || (x - mTouchDelta >= 0 && mAnimationPosition >= 0)) {
                isAnimating = false;
                fullRollBack();
            } else {
                moveForeground((int) mAnimationPosition, x - mTouchDelta);
                mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
                mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);
            }
        }
    }

    /**
     * The foreground is put back at its margin before listeners run, so they see it at rest. A
     * negative side notifies rightRefreshListener; any other side toggles the tag view and
     * notifies leftRefreshListener.
     */
    private void fullRollBack() {
        moveForeground(FULL_ROLL_BACK, x - mTouchDelta);
        if (refresh) {
            refresh = false;

            if (x - mTouchDelta < 0) {
                if (rightRefreshListener != null) {
                    rightRefreshListener.needRefresh(this);
                }
            } else {
                if(tagView != null) {
                    tagView.setVisibility(tagView.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                }
                if (leftRefreshListener != null) {
                    leftRefreshListener.needRefresh(this);
                }
            }
        }
    }

    /**
     * Starts the return animation from finalPosition. A cancel drops the release velocity. For the
     * negative side, refresh is set by a fling faster than mMaximumMajorVelocity, or by a release
     * at maxOffset or beyond that is not flung back hard. With maxOffset 100 and a threshold of
     * 400, releasing at 100 with velocity -50 sets refresh. Acceleration is chosen to pull the
     * position back toward zero.
     */
    private void rollBack(final int finalPosition, float velocity, boolean cancel) {
        mAnimationPosition = finalPosition;
        mAnimatedVelocity = cancel ? 0 : velocity;
        if (x - mTouchDelta < 0) {
            refresh = (!cancel && velocity > mMaximumMajorVelocity)
                    || (finalPosition > (maxOffset - 1) && velocity > -mMaximumMajorVelocity);
            mAnimatedAcceleration = -mMaximumAcceleration;
        } else {
            refresh = (!cancel && velocity < -mMaximumMajorVelocity)
                    || (finalPosition < (-maxOffset + 1) && velocity < mMaximumMajorVelocity);
            mAnimatedAcceleration = mMaximumAcceleration;
        }

        mAnimationLastTime = SystemClock.uptimeMillis();
        mCurrentAnimationTime = mAnimationLastTime + ANIMATION_FRAME_DURATION;
        mHandler.removeMessages(MSG_ANIMATE);
        mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);

        stopTracking();
    }

    /**
     * left is the offset the foreground should have, relative to leftMargin, and the view is moved
     * by its difference from the current offset. RIGHT allows 0..maxOffset, LEFT allows
     * -maxOffset..0, and BOTH chooses by the sign of currentX. Overshoot is added to mTouchDelta
     * so that reversing the finger moves the view at once. With maxOffset 100 and left 130, the
     * view stops at 100 and mTouchDelta grows by 30. The next left value then starts from 100.
     */
    private void moveForeground(int left, float currentX) {
        switch (direction) {
            case DIRECTION_LEFT:
                if (left == FULL_ROLL_BACK) {
                    foregroundView.offsetLeftAndRight(layoutParams.leftMargin - foregroundView.getLeft());
                    invalidate();
                } else {
                    int dragLeft = (foregroundView.getLeft() - layoutParams.leftMargin);
                    int realDelta = left - dragLeft;

                    if (left < -maxOffset) {
                        realDelta = -maxOffset - dragLeft;
                        mTouchDelta += left + maxOffset;
                    } else if (left > 0) {
                        realDelta = 0 - dragLeft;
                        mTouchDelta += left;
                    }
                    foregroundView.offsetLeftAndRight(realDelta);
                    invalidate();
                }
                break;
            case DIRECTION_RIGHT:
            default:
                if (left == FULL_ROLL_BACK) {
                    foregroundView.offsetLeftAndRight(layoutParams.leftMargin - foregroundView.getLeft());
                    invalidate();
                } else {
                    int dragLeft = (foregroundView.getLeft() - layoutParams.leftMargin);
                    int realDelta = left - dragLeft;

                    if (left > maxOffset) {
                        realDelta = maxOffset - dragLeft;
                        mTouchDelta += left - maxOffset;
                    } else if (left < 0) {
                        realDelta = 0 - dragLeft;
                        mTouchDelta += left;
                    }
                    foregroundView.offsetLeftAndRight(realDelta);
                    invalidate();
                }
                break;
            case DIRECTION_BOTH:
                if (left == FULL_ROLL_BACK) {
                    foregroundView.offsetLeftAndRight(layoutParams.leftMargin - foregroundView.getLeft());
                    invalidate();
                } else {
                    int dragLeft = (foregroundView.getLeft() - layoutParams.leftMargin);
                    int realDelta = left - dragLeft;

                    if (currentX < 0) {
                        if (left > maxOffset) {
                            realDelta = maxOffset - dragLeft;
                            mTouchDelta += left - maxOffset;
                        } else if (left < 0) {
                            realDelta = 0 - dragLeft;
                            mTouchDelta += left;
                        }
                        foregroundView.offsetLeftAndRight(realDelta);
                        invalidate();
                    } else {
                        if (left < -maxOffset) {
                            realDelta = -maxOffset - dragLeft;
                            mTouchDelta += left + maxOffset;
                        } else if (left > 0) {
                            realDelta = 0 - dragLeft;
                            mTouchDelta += left;
                        }
                        foregroundView.offsetLeftAndRight(realDelta);
                        invalidate();
                    }
                }
                break;
        }
    }

    /**
     * After this, onTouchEvent returns early without touching the null velocity tracker until the
     * next down starts tracking again.
     */
    private void stopTracking() {
        foregroundView.setPressed(false);
        isTracking = false;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Marks the active pointer invalid when the event no longer contains it; callers check
     * mActivePointerId afterwards.
     */
    private int getPointerIndex(MotionEvent event, int activePointerId) {
        int index = MotionEventCompat.findPointerIndex(event, activePointerId);
        if (index == INVALID_POINTER) {
            mActivePointerId = INVALID_POINTER;
        }
        return index;
    }

    public View getBackgroundViewLeft() {
        return backgroundViewLeft;
    }

    public View getBackgroundViewRight() {
        return backgroundViewRight;
    }

    public View getForegroundView() {
        return foregroundView;
    }

    public boolean isPullBlocked() {
        return isPullBlocked;
    }

    public boolean isTagVisible() {
        return tagView != null && tagView.getVisibility() == VISIBLE;
    }

    /**
     * A background whose view cannot be found stays null, but at least one must resolve. The tag
     * view starts hidden.
     */
    @Override
    public void onFinishInflate() {
        foregroundView = findViewById(foregroundViewId);
        if (foregroundView == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an"
                    + " existing child.");
        }

        backgroundViewLeft = findViewById(backgroundViewLeftId);
        backgroundViewRight = findViewById(backgroundViewRightId);
        if (backgroundViewLeft == null && backgroundViewRight == null) {
            throw new IllegalArgumentException("The content attribute is must refer to an"
                    + " existing child.");
        }

        tagView = findViewById(tagViewId);
        if (tagView != null) {
            tagView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(isPullBlocked) {
            return super.onInterceptTouchEvent(event);
        }

        final int action = event.getAction();

        x = event.getX();
        final float y = event.getY();
        final View foreground = foregroundView;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                int offset = foreground.getLeft() - layoutParams.leftMargin;

                dragUnavailable = false;

                foreground.setPressed(true);

                mInitMotionX = (int) x;
                mInitMotionY = (int) y;
                // Example: a down at x = 300 with the foreground at offset 0 gives a delta of 300,
                // so a finger at 340 asks for offset 40.
                mTouchDelta = mInitMotionX - offset;

                prepareTracking();
                mVelocityTracker.addMovement(event);

                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Display width comes from the application singleton; edge-zone gestures are left
                // to others.
                if(mInitMotionX < dragOffset || mInitMotionX > FlightHero.getInstance().getDisplaySize().x - dragOffset) {
                    return false;
                }

                if (!isDragging) {
                    determineDrag(event);
                    if (dragUnavailable && isTracking) {
                        stopTracking();
                        isAnimating = false;
                        foreground.invalidate();
                        // Layout was skipped while tracking, so a new layout is requested once
                        // tracking ends.
                        requestLayout();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                if (isTracking) {
                    stopTracking();
                    isAnimating = false;
                    foreground.invalidate();
                    requestLayout();
                }
                break;
            default:
                break;
        }

        return isDragging;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isTracking) {
            return;
        }

        final View foreground = foregroundView;
        final View contentLeft = backgroundViewLeft;
        final View contentRight = backgroundViewRight;

        int width = foreground.getMeasuredWidth();
        int height = foreground.getMeasuredHeight();
        int widthLeft = 0;
        int widthRight = 0;

        if (contentLeft != null) {
            widthLeft = contentLeft.getMeasuredWidth();
        }

        if (contentRight != null) {
            widthRight = contentRight.getMeasuredWidth();
        }

        foreground.layout(layoutParams.leftMargin,
                layoutParams.topMargin,
                width - layoutParams.rightMargin,
                height - layoutParams.bottomMargin);

        int contentWidth = widthLeft;

        int right = width - layoutParams.rightMargin;

        switch (direction) {
            case DIRECTION_LEFT:
                contentLeft.layout(right - contentWidth, layoutParams.topMargin,
                        width - layoutParams.rightMargin, height - layoutParams.bottomMargin);
                break;
            case DIRECTION_RIGHT:
            default:
                contentRight.layout(layoutParams.leftMargin, layoutParams.topMargin,
                        widthRight + layoutParams.leftMargin, height - layoutParams.bottomMargin);
                break;
            case DIRECTION_BOTH:
                contentRight.layout(layoutParams.leftMargin, layoutParams.topMargin,
                        widthRight + layoutParams.leftMargin, height - layoutParams.bottomMargin);
                contentLeft.layout(right - contentWidth, layoutParams.topMargin,
                        width - layoutParams.rightMargin, height - layoutParams.bottomMargin);
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            heightSpecMode = MeasureSpec.EXACTLY;
        }

        int height = 0;

        final View contentRight = backgroundViewRight;
        final View contentLeft = backgroundViewLeft;
        final View foreground = foregroundView;

        measureChild(foreground, widthMeasureSpec, heightMeasureSpec);
        int handleHeight = foreground.getMeasuredHeight();

        if (contentRight != null) {
            measureChild(contentRight, widthMeasureSpec, heightMeasureSpec);
            int contentRightHeight = contentRight.getMeasuredHeight();
            if (handleHeight > contentRightHeight) {
                height = handleHeight;
            } else {
                height = contentRightHeight;
            }
            foreground.measure(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, heightSpecMode));
            contentRight.measure(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height,
                            heightSpecMode));

            if (maxOffset == AUTO_OFFSET) {
                final float density = getResources().getDisplayMetrics().density;
                maxOffset = contentRight.getMeasuredWidth() - (int) (10 * density);
            }
        }

        if (contentLeft != null) {
            measureChild(contentLeft, widthMeasureSpec, heightMeasureSpec);
            int contentLeftHeight = contentLeft.getMeasuredHeight();
            if (handleHeight > contentLeftHeight) {
                contentLeftHeight = handleHeight;
            }
            foreground.measure(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentLeftHeight, heightSpecMode));
            contentLeft.measure(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(contentLeftHeight,
                            heightSpecMode));

            if (maxOffset == AUTO_OFFSET) {
                final float density = getResources().getDisplayMetrics().density;
                maxOffset = contentLeft.getMeasuredWidth() - (int) (10 * density);
            }

            if (contentLeftHeight > height) {
                height = contentLeftHeight;
            }
        }

        setMeasuredDimension(widthSize, height);
    }

    @Override
    @SuppressLint("Recycle")
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;

        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            MotionEvent myEv = MotionEvent.obtain(event);
            myEv.setLocation(event.getX() - getLeft(), event.getY() - getTop());
            result = onTouchEvent(myEv);
            myEv.recycle();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isPullBlocked) {
            return super.onTouchEvent(event);
        }

        if (!isTracking) {
            return isDragging || isAnimating;
        }

        mVelocityTracker.addMovement(event);
        final int action = event.getAction();
        final View foreground = foregroundView;
        int index;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (isAnimating) {
                    isAnimating = false;
                    fullRollBack();
                }
                freezeOffset = 0;
                // Installing this view as the parent's touch listener forwards later events that
                // land outside it.
                mActivePointerId = MotionEventCompat.getPointerId(event, MotionEventCompat.getActionIndex(event));

                if (getParent() != null) {
                    ((View) getParent()).setOnTouchListener(this);
                }
                return super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_MOVE:
                if(mInitMotionX < dragOffset || mInitMotionX > FlightHero.getInstance().getDisplaySize().x - dragOffset) {
                    return false;
                }

                index = getPointerIndex(event, mActivePointerId);

                if (mActivePointerId == INVALID_POINTER) {
                    break;
                }

                final float x = MotionEventCompat.getX(event, index);
                if (!isDragging) {
                    determineDrag(event);
                    if (dragUnavailable && isTracking) {
                        stopTracking();
                        foreground.invalidate();
                        requestLayout();
                    }
                } else {
                    // The pointer x sets the offset, and the intercepted this.x still picks the
                    // side in DIRECTION_BOTH.
                    moveForeground((int) x - mTouchDelta, this.x - mTouchDelta);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release without a drag counts as a click; setOnClickListener is overridden, so
                // only this path calls the listener.
                if (!isDragging) {
                    if(onClickListener != null) {
                        onClickListener.onClick(this);
                    }

                    stopTracking();
                    break;
                }
                // fall through: a finished drag is released like a cancel
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // The velocity is in pixels per mVelocityUnits milliseconds, for example per 2000
                // ms at density 2. Example with maxOffset 100 and contentViewLocation 0: a release
                // at 100 freezes the view open, while a release at 60 rolls it back.
                int finalPosition = foreground.getLeft() - layoutParams.leftMargin;
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(mVelocityUnits);
                float xVelocity = velocityTracker.getXVelocity();

                if (
                        (contentViewLocation == 0 && finalPosition >= maxOffset)
                        || contentViewLocation == 1 && finalPosition <= -maxOffset) {
                    freezeOffset = finalPosition;
                } else if (contentViewLocation == 2 && (finalPosition >= maxOffset || finalPosition <= -maxOffset)) {
                    freezeOffset = finalPosition;
                } else {
                    isDragging = false;
                    rollBack(finalPosition, xVelocity, action == MotionEvent.ACTION_CANCEL);
                }
                stopTracking();
                break;
            default:
                break;
        }

        return isDragging || isAnimating;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        final View foreground = foregroundView;

        try {
            if (isTracking || isAnimating) {
                canvas.save();
                canvas.translate(0, 0);
                if (backgroundViewLeft != null) {
                    drawChild(canvas, backgroundViewLeft, drawingTime);
                }
                if (backgroundViewRight != null) {
                    drawChild(canvas, backgroundViewRight, drawingTime);
                }
                canvas.restore();
            }
            drawChild(canvas, foreground, drawingTime);
        } catch (StackOverflowError e) {
            String name = PulledView.class.getName();
            String message = e.getMessage();
            Log.e(name, message, e);
        }
    }

    public void setLeftRefreshListener(RefreshListener leftRefreshListener) {
        this.leftRefreshListener = leftRefreshListener;
    }

    @Override
    public void setOnClickListener(final OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * While blocked, intercept and touch handling fall back to plain FrameLayout behaviour.
     */
    public void setPullBlocked(final boolean pullBlocked) {
        isPullBlocked = pullBlocked;
    }

    /**
     * Accepts all three direction constants and requests a layout so the backgrounds are placed
     * again.
     */
    public void setPullDirection(int dir) {
        if (dir == DIRECTION_LEFT || dir == DIRECTION_RIGHT || dir == DIRECTION_BOTH) {
            this.direction = dir;
        } else {
            throw new IllegalArgumentException("The 'direction' parameter can take only DIRECTION_LEFT or"
                    + " DIRECTION_RIGHT values.");
        }
        requestLayout();
    }

    public void setRightRefreshListener(RefreshListener rightRefreshListener) {
        this.rightRefreshListener = rightRefreshListener;
    }

    public void setTagVisible(final boolean visible) {
        if(tagView != null) {
            tagView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Called from fullRollBack once the foreground is back at rest, with this view as the
     * argument.
     */
    public interface RefreshListener {
        void needRefresh(View view);
    }
}
