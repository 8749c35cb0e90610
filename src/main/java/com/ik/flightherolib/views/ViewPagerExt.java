/*
 * A ViewPager whose swiping can be switched off with setSwipeEnabled.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerExt extends ViewPager{

    public boolean isSwipeEnabled = true;

    public ViewPagerExt(Context context) {
        super(context);
    }

    public ViewPagerExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSwipeEnabled() {
        return isSwipeEnabled;
    }

    public void setSwipeEnabled(boolean isSwipeEnabled) {
        this.isSwipeEnabled = isSwipeEnabled;
    }

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// When swiping is off, returning false here and in onTouchEvent means the pager neither
    	// steals nor consumes gestures, so child views still receive them.
    	if (this.isSwipeEnabled){
	    	try{
	    		return super.onInterceptTouchEvent(ev);
	    	}catch (Exception e) {
	    		Log.e("exc", e.getMessage(), e);
			}
    	}
        return false;
        
    }

    @Override
	public boolean onTouchEvent(MotionEvent e) {
       if (this.isSwipeEnabled){
       		try{
    		    return super.onTouchEvent(e);
    		}catch (Exception ex) {
	    		Log.e("exc", ex.getMessage(), ex);
			}
       }
        return false;
    }
}
