/*
 * Turns a horizontal drag on a foreground child into a bounded slide that reveals a background
 * child, then animates the foreground back and may tell a RefreshListener. Both children come from
 * required styled attributes and are resolved after inflation. onInterceptTouchEvent starts
 * tracking on a press and uses determineDrag to decide whether the gesture is a horizontal drag;
 * onTouchEvent then moves the foreground and, on release, calls rollBack. rollBack schedules
 * frames through SlidingHandler, and each frame's doAnimation moves the foreground by simple
 * kinematics until it is back at rest. The background is drawn only while tracking or animating,
 * and layout is skipped during tracking so a layout pass cannot snap the foreground back mid-drag.
 */
package com.ik.flightherolib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.ik.flightherolib.R;

public class PulledItem extends ViewGroup implements View.OnTouchListener  {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private static final int VELOCITY_UNITS = 1000;
    private static final int MSG_ANIMATE = 1000;
    private static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    /**
     * These are scaled by screen density in the constructor; with density 2 the acceleration
     * becomes 4000 and the major velocity 400.
     */
    private static final float MAXIMUM_ACCELERATION = 2000.0f;
    private static final float MAXIMUM_MAJOR_VELOCITY = 200.0f;
    private static final int TAP_THRESHOLD = 6;

    private final int mTapThreshold;
    private final int mMaximumAcceleration;
    private final int mVelocityUnits;
    private final int mMaximumMajorVelocity;

    private int mInitMotionX;
    private int mInitMotionY;

    private boolean mIsAnimating;
    private boolean mIsDragging;
    private boolean mDragUnavailable;
    private boolean mTracking;

    private VelocityTracker mVelocityTracker;
    
    private long mCurrentAnimationTime;
    /**
     * Finger x minus the foreground's current offset, so x - mTouchDelta gives the new offset. For
     * example, a press at x=50 with offset 0 stores 50, and a finger at x=120 then asks for offset
     * 70.
     */
    private int mTouchDelta;
    private float mAnimatedAcceleration;
    private float mAnimatedVelocity;
    /**
     * Foreground offset from the left margin, kept as a float so sub-pixel steps between frames
     * accumulate.
     */
    private float mAnimationPosition;
    private long mAnimationLastTime;
    private int mActivePointerId;
    
    private RefreshListener refreshListener;

    /**
     * Largest offset in the pull direction. AUTO_OFFSET means it is derived once, on the first
     * measure, from the background's width.
     */
    private int maxOffset;
    private final int backgroundViewId;
    private final int foregroundViewId;
    private View foregroundView;
    private View backgroundView;

    private static final int AUTO_OFFSET = -1;
    
    /**
     * Sentinel passed to moveForeground to snap straight back to the margin, bypassing the
     * clamping.
     */
    private static final int FULL_ROLL_BACK = -10001;
    
    private int direction;
    /**
     * Set by rollBack when the release qualifies; consumed and cleared by fullRollBack.
     */
    private boolean refresh;
    
    /**
     * Built from this view's own attributes, so its margins inset both children inside this view
     * rather than placing this view in its parent.
     */
    private MarginLayoutParams layoutParams;
    
    private final Handler mHandler = new SlidingHandler(this);
    
    public PulledItem(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PulledItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        
        layoutParams = new MarginLayoutParams(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs,
        		R.styleable.PulledItem, defStyle, 0);

        // Styled indices are 0 for the foreground, 1 for the background, 2 for the max offset and
        // 3 for the direction; a missing ID fails construction.
        backgroundViewId = a.getResourceId(1, 0);
        if (backgroundViewId == 0) {
            throw new IllegalArgumentException("The backgroundView attribute is required and must refer "
                    + "to a valid child.");
        }
        foregroundViewId = a.getResourceId(0, 0);
        if (foregroundViewId == 0) {
            throw new IllegalArgumentException("The foregroundView attribute is required and must refer "
                    + "to a valid child.");
        }        
        
        // With no dimension given, the default stays at AUTO_OFFSET.
        maxOffset = (int) a.getDimension(2, AUTO_OFFSET);
        direction = a.getInt(3, DIRECTION_RIGHT);

        final float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; at density 2 the tap threshold becomes 12 px (6*2+0.5
        // truncated).
        mTapThreshold = (int) (TAP_THRESHOLD * density + 0.5f);
        
        mMaximumMajorVelocity = (int) (MAXIMUM_MAJOR_VELOCITY * density + 0.5f);
        mMaximumAcceleration = (int) (MAXIMUM_ACCELERATION * density + 0.5f);
        // Passed to VelocityTracker.computeCurrentVelocity, so velocities are in pixels per this
        // many milliseconds.
        mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);

        a.recycle();

    }

    @Override
    protected void onFinishInflate() {
    	// Children are looked up only once they exist after inflation; a wrong ID throws instead
    	// of failing later in measure or layout.
    	foregroundView = findViewById(foregroundViewId);
        if (foregroundView == null) {
             throw new IllegalArgumentException("The handle attribute is must refer to an existing child.");
        }
        
        backgroundView = findViewById(backgroundViewId);
        if (backgroundView == null) {
            throw new IllegalArgumentException("The content attribute is must refer to an existing child.");
        }
    }
    
	public View getForegroundView() {
		return foregroundView;
	}
    
    public View getBackgroundView() {
		return backgroundView;
	}
    
    /**
     * Only the two DIRECTION constants are accepted; the new layout request moves the background
     * to the matching edge.
     */
    public void setPullDirection(int direction) {
		if (direction != DIRECTION_LEFT && direction != DIRECTION_RIGHT)
			throw new IllegalArgumentException("The 'direction' parameter can take only DIRECTION_LEFT or DIRECTION_RIGHT values.");

		
		this.direction = direction;
		
		requestLayout();
	}
    
    public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	@Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize =  MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // An unspecified height is turned into an exact one so the children are pinned to the
        // taller child's height.
        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            heightSpecMode = MeasureSpec.EXACTLY;
        } 
        
        final View foregroundView = this.foregroundView;
        final View backgroundView = this.backgroundView;
        
        measureChild(foregroundView, widthMeasureSpec, heightMeasureSpec);
        measureChild(backgroundView, widthMeasureSpec, heightMeasureSpec);

        int foregroundViewHeight = foregroundView.getMeasuredHeight();
        int backgroundViewHeight = backgroundView.getMeasuredHeight();
        
        // The taller of the two first measurements becomes the height for both children and for
        // this view.
        int heightSize = foregroundViewHeight > backgroundViewHeight ? foregroundViewHeight : backgroundViewHeight;
        
        foregroundView.measure(
        			MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize, heightSpecMode));
        
        // The background may be narrower than this view; its measured width drives the automatic
        // maxOffset.
        backgroundView.measure(
        			MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.AT_MOST),
        			MeasureSpec.makeMeasureSpec(heightSize, heightSpecMode));
        
        // Runs only while maxOffset is still AUTO_OFFSET. For example, a 200 px background at
        // density 2 gives 200 - 20 = 180.
        if(maxOffset == AUTO_OFFSET)
        	maxOffset = backgroundView.getMeasuredWidth() - (int) (10 * getResources().getDisplayMetrics().density);
        
        setMeasuredDimension(widthSpecSize, heightSize);
    }
    
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        final long drawingTime = getDrawingTime();
        final View foregroundView = this.foregroundView;
        
        try{
        	// Draw backgroundView underneath the foreground while it slides out of the way

        	if (mTracking || mIsAnimating) {
        		canvas.save();
        		canvas.translate(0, 0);
        		drawChild(canvas, backgroundView, drawingTime);
        		canvas.restore();
        	}
        	// Draw foregroundView
        	drawChild(canvas, foregroundView, drawingTime);}
        catch(StackOverflowError e){
        	Log.e(PulledItem.class.getName(), e.getMessage(), e);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // The foreground is moved with offsetLeftAndRight during a drag; laying it out here would
        // reset it to the margin.
        if (!mTracking){
        	final View foregroundView = this.foregroundView;
        	final View backgroundView = this.backgroundView;

        	int foregroundWidth = foregroundView.getMeasuredWidth();
        	int foregroundHeight = foregroundView.getMeasuredHeight();
        	int backgroundWidth = backgroundView.getMeasuredWidth();
        	
        	foregroundView.layout(layoutParams.leftMargin, layoutParams.topMargin,
        			foregroundWidth - layoutParams.rightMargin, foregroundHeight - layoutParams.bottomMargin);
        	
        	// For a right pull the background sits at the left edge, which is uncovered as the
        	// foreground slides right; for a left pull it is aligned to the right edge.
        	if(direction == DIRECTION_RIGHT)
        		backgroundView.layout(layoutParams.leftMargin, layoutParams.topMargin,
        			backgroundWidth + layoutParams.leftMargin, foregroundHeight - layoutParams.bottomMargin);
        	else
        		backgroundView.layout(foregroundWidth - backgroundWidth - layoutParams.rightMargin, layoutParams.topMargin,
            			foregroundWidth - layoutParams.rightMargin, foregroundHeight - layoutParams.bottomMargin);
        			
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        
        final View foregroundView = this.foregroundView;
        
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mDragUnavailable = false;

                foregroundView.setPressed(true);

                // The current displacement is taken into account so a press on an already shifted
                // foreground continues from where it is.
                final int offset = foregroundView.getLeft() - layoutParams.leftMargin;

                mInitMotionX = (int) x;
                mInitMotionY = (int) y;
                mTouchDelta = mInitMotionX - offset;
                // prepareTracking snaps the foreground to offset 0 and starts a fresh
                // VelocityTracker, so the press is recorded after it.
                prepareTracking();
                
                mVelocityTracker.addMovement(ev);
                
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mIsDragging = false;
                if (mTracking){
                    stopTracking();
                    mIsAnimating = false;
                    foregroundView.invalidate();
                    requestLayout();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!mIsDragging) {
                	determineDrag(ev);
                    // A gesture judged mostly vertical ends tracking, so children and the parent
                    // keep handling it.
                    if (mDragUnavailable) {
                    	if (mTracking){
    	                    stopTracking();
    	                    mIsAnimating = false;
    	                    foregroundView.invalidate();
    	                    requestLayout();
                    	}
                    }
                }
            }
        }

        // Events are only stolen from children once a horizontal drag has been recognised.
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Without tracking there is no VelocityTracker, so every event is ignored.
        if (mTracking) {
            mVelocityTracker.addMovement(ev);
            
            final int action = ev.getAction();
            int pointerIndex;
            switch (action) {
            case MotionEvent.ACTION_DOWN:
        		mActivePointerId = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev));
 
        		// After this the parent forwards its touches through onTouch, so the drag keeps
        		// working when the finger leaves this view.
        		if (getParent() != null){
        			((View) getParent()).setOnTouchListener(this);
        		}
                
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                pointerIndex = getPointerIndex(ev, mActivePointerId);
                
                // getPointerIndex invalidates mActivePointerId when the pointer is not in this
                // event, so the move is then skipped.
                if(mActivePointerId != MotionEvent.INVALID_POINTER_ID){
	                final float activePointerX = MotionEventCompat.getX(ev, pointerIndex);
	
	                if (mIsDragging) {
	                    moveForeground((int) activePointerX - mTouchDelta);
	                }else{
	                	determineDrag(ev);
	                	if (mDragUnavailable) {
	                		if (mTracking){
	    	                    stopTracking();
	    	                    foregroundView.invalidate();
	    	                    requestLayout();
	                    	}
	                	}
	                }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release after a drag falls through to the cancel branch so that it rolls back
                // too; a plain tap just stops tracking.
                if(mIsDragging){
                    // fall through to the roll back while dragging
                } else {
                	stopTracking();
                	break;
                }
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                mIsDragging = false;
                
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(mVelocityUnits);
                float xVelocity = velocityTracker.getXVelocity();
                // The offset is the foreground's distance from the left margin; a cancel is passed
                // on so rollBack ignores the velocity.
                rollBack(foregroundView.getLeft() - layoutParams.leftMargin, xVelocity, (action == MotionEvent.ACTION_CANCEL));
                break;
            }
        }
        // Returning true while dragging or animating keeps later events of the gesture coming
        // here.
        return (mIsDragging || mIsAnimating);
    }
    
    @SuppressLint("Recycle")
	@Override
    public boolean onTouch(View v, MotionEvent event) {
    	boolean handled = false;
    	
    	// Presses are ignored so a touch on the parent cannot restart tracking. Other events are
    	// shifted into this view's coordinates; a parent x of 300 with this view's left at 100
    	// becomes 200.
    	if(event.getAction() != MotionEvent.ACTION_DOWN){
    		MotionEvent newEvent = MotionEvent.obtain(event);
    		newEvent.setLocation(event.getX() - this.getLeft(), event.getY() - this.getTop());
    		handled = onTouchEvent(newEvent);
    		newEvent.recycle();
    	}
    	
        return handled;
    }
    private int getPointerIndex(MotionEvent ev, int id){
    	int activePointerIndex = MotionEventCompat.findPointerIndex(ev, id);
    	// findPointerIndex gives -1 when the pointer is not part of this event.
    	if(activePointerIndex == -1)
    		mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    	
    	return activePointerIndex;
    }
    
    private void determineDrag(MotionEvent ev){
    	final int activePointerId = mActivePointerId;
    	final int pointerIndex = getPointerIndex(ev, activePointerId);
    	
		if(activePointerId != MotionEvent.INVALID_POINTER_ID && pointerIndex != -1){
            final float x = MotionEventCompat.getX(ev, pointerIndex);
            float xDiff = Math.abs(x - mInitMotionX);
            float yDiff = Math.abs(MotionEventCompat.getY(ev, pointerIndex) - mInitMotionY);
            // A drag needs more horizontal travel than the tap threshold and more than the
            // vertical travel. With a threshold of 12, dx=20 and dy=5 starts a drag, while dx=20
            // and dy=30 marks the drag unavailable.
            if (xDiff > mTapThreshold && xDiff > yDiff) {
                if (getParent() != null) {
                    // Stops ancestors such as scrolling lists from taking over the gesture once
                    // the slide has begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mIsDragging = true;
                mIsAnimating = true;
                moveForeground((int) x - mTouchDelta);
            } else if (xDiff > mTapThreshold){
            	mDragUnavailable = true;
            }
		} else {
			// With no valid pointer, tracking falls back to pointer ID 0.
			mActivePointerId = 0;
		}
    }
    
    private void rollBack(final int position, final float xVelocity, boolean cancel) {
        mAnimationPosition = position;
        mAnimatedVelocity = cancel ? 0 : xVelocity;
        
        if(direction == DIRECTION_RIGHT){
	        // For a right pull, refresh comes either from a fling right faster than the major
	        // velocity or from a release at maxOffset that is not flung back left. With maxOffset
	        // 180 and velocity limit 400, position 180 with velocity -100 refreshes, and so does
	        // position 100 with velocity 500; position 100 with velocity 100 does not.
	        refresh = (!cancel && xVelocity > mMaximumMajorVelocity) || (position > maxOffset - 1 && xVelocity > -mMaximumMajorVelocity);
	        // Acceleration always points back toward offset 0, so the foreground eventually
	        // returns.
	        mAnimatedAcceleration = -mMaximumAcceleration;
        }else{
	        refresh = (!cancel && xVelocity < -mMaximumMajorVelocity) || (position < -maxOffset + 1  && xVelocity < mMaximumMajorVelocity);
	        mAnimatedAcceleration = mMaximumAcceleration;
        }
        
        mAnimationLastTime = SystemClock.uptimeMillis();
        
        // The first frame is one frame period (16 ms) from now; any frame already queued is
        // removed so only one animation runs.
        mCurrentAnimationTime = mAnimationLastTime + ANIMATION_FRAME_DURATION;
        
        mHandler.removeMessages(MSG_ANIMATE);
        
        mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE),
                mCurrentAnimationTime);
        
        // Tracking ends here, but mIsAnimating stays set, so the background is still drawn while
        // the foreground returns.
        stopTracking();
    }

	private void moveForeground(final int newPosition) {
		final View foregroundView = this.foregroundView;
		if(direction == DIRECTION_RIGHT){
			if (newPosition == FULL_ROLL_BACK) {
				foregroundView.offsetLeftAndRight((layoutParams.leftMargin) - foregroundView.getLeft());
				invalidate();
			} else {
				int delta = newPosition - (foregroundView.getLeft() - layoutParams.leftMargin);
						
				// Offsets are clamped to 0..maxOffset. The overshoot is added to mTouchDelta so
				// that reversing the finger moves the foreground at once: with maxOffset 180 and
				// mTouchDelta 50, a finger at 260 stops the foreground at 180 and sets mTouchDelta
				// to 80, so a finger at 250 gives 170.
				if(newPosition > maxOffset){
					mTouchDelta += newPosition - maxOffset;
					delta = maxOffset - (foregroundView.getLeft() - layoutParams.leftMargin);
				} else if(newPosition < 0) {
					mTouchDelta += newPosition;
					delta = 0 - (foregroundView.getLeft() - layoutParams.leftMargin);
				}

				foregroundView.offsetLeftAndRight(delta);
				invalidate();
			}
		}else{
			if (newPosition == FULL_ROLL_BACK) {
				foregroundView.offsetLeftAndRight((layoutParams.leftMargin) - foregroundView.getLeft());
				invalidate();
			} else {
				int delta = newPosition - (foregroundView.getLeft() - layoutParams.leftMargin);
						
				// This mirrors the right-pull case with the range -maxOffset..0; maxOffset +
				// newPosition is the (negative) overshoot past -maxOffset.
				if(newPosition < -maxOffset){
					mTouchDelta += maxOffset + newPosition;
					delta = -maxOffset - (foregroundView.getLeft() - layoutParams.leftMargin);
				} else if(newPosition > 0) {
					mTouchDelta += newPosition;
					delta = 0 - (foregroundView.getLeft() - layoutParams.leftMargin);
				}

				foregroundView.offsetLeftAndRight(delta);
				invalidate();
			}
		}
    }

    private void prepareTracking() {
        mTracking = true;
        mVelocityTracker = VelocityTracker.obtain();
        mAnimatedAcceleration = mMaximumAcceleration;
        mAnimatedVelocity = mMaximumMajorVelocity;
        mAnimationPosition = 0;
        moveForeground((int) mAnimationPosition);
        // Drops any frame still queued from a previous roll back so it cannot move the foreground
        // during the new gesture.
        mHandler.removeMessages(MSG_ANIMATE);
        mAnimationLastTime = SystemClock.uptimeMillis();
        mCurrentAnimationTime = mAnimationLastTime + ANIMATION_FRAME_DURATION;
    }
    
    private void stopTracking() {
    	foregroundView.setPressed(false);
        mTracking = false;
        // The tracker is set to null after recycling so a second stopTracking does not recycle it
        // again.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
    
    private void fullRollBack() {
        moveForeground(FULL_ROLL_BACK);
        
        if(refresh){
        	// The flag is cleared before the callback so each qualifying release notifies at most
        	// once.
        	refresh = false;
        	
        	if(refreshListener != null)
        		refreshListener.needRefresh(this);
        }
    }
    void doAnimation() {
        if (mIsAnimating) {
            incrementAnimation();
            // Reaching or crossing offset 0 from the pull side means the foreground is home, so
            // the animation ends with an exact snap to the margin.
            if (
            	( direction == DIRECTION_RIGHT && mAnimationPosition <= 0 ) ||
            	( direction == DIRECTION_LEFT && mAnimationPosition >= 0 )
            	) {
                mIsAnimating = false;
                fullRollBack();
            } else {
                moveForeground((int) mAnimationPosition);
                // Each next frame is scheduled from the previous target time, not from now, so the
                // frame cadence does not drift.
                mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
                mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), 
                        mCurrentAnimationTime);
            }
        }
    }

    private void incrementAnimation() {
        long now = SystemClock.uptimeMillis();
        // Elapsed time since the last step, in seconds.
        float t = (now - mAnimationLastTime) / 1000.0f;
        final float position = mAnimationPosition;
        final float v = mAnimatedVelocity;
        final float a = mAnimatedAcceleration;
        
        // Constant-acceleration step. For a right pull at density 2, from 180 with v=0 and a=-4000
        // over t=0.016 s, the position becomes 179.488 and the velocity -64.
        mAnimationPosition = position + (v * t) + (0.5f * a * t * t);
        
        boolean right = direction == DIRECTION_RIGHT;
        
        // Past maxOffset the position is pinned and the velocity is zeroed, so a fling right stops
        // at the edge before the acceleration pulls it back. For example, 170 with v=1000 would
        // reach about 185.5 and is set to 180.
        if( (right && mAnimationPosition >= maxOffset) || (!right && mAnimationPosition <= -maxOffset) ){
        	mAnimationPosition =  right ? maxOffset : -maxOffset;
        	mAnimatedVelocity = 0;
        }else{
	        mAnimatedVelocity = v + (a * t);
        }
        
        mAnimationLastTime = now; 
    }
    /**
     * Runs each MSG_ANIMATE frame on the looper of the thread that built the view.
     */
    static class SlidingHandler extends Handler {
        private final PulledItem mPulledItem;
        
        public SlidingHandler(PulledItem pulledItem) {
            mPulledItem = pulledItem;
        }
        
        @Override  
        public void handleMessage(final Message m) {
        	switch(m.what){
        		case MSG_ANIMATE:
        			mPulledItem.doAnimation();
        			break;
        	}
        }
    }
    
    /**
     * Receives this view after a qualifying release once the foreground has returned to rest.
     */
    public interface RefreshListener{
    	public void needRefresh(View view);
    }
}
