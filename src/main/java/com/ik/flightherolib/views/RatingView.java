/*
 * Builds a one-line rating row entirely in code: a single-line black title on the left, a text
 * copy of the value, and a small RatingBar pinned to the right edge. setRatingValue writes one
 * float to both the text and the bar, so the two always show the same rating. The setters return
 * the view so calls can be chained. The nested RatingViewHeader is a light-gray, full-width text
 * strip that can label a group of these rows.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Ratingview consist from:
 * airportInfoItemTitle - TextView with title of RatingView
 * ratingValue - display Rating value set for current moment by ratingBar
 * ratingBar - can be setupped by programm or user.
 */
public class RatingView extends RelativeLayout{
	
/**
 * Fixed ids let the LEFT_OF rules in initView name their siblings. RelativeLayout resolves rules
 * only among its own children, so sharing these ids across several RatingViews does not mix them
 * up.
 */
public static final int RATING_BAR_ID = 125478963;
public static final int RATING_VALUE_ID = 258963145;
	
public TextView airportInfoItemTitle;
public TextView ratingValue;
public RatingBar ratingBar;

	public RatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public RatingView(Context context) {
		super(context);
		this.initView(context);
	}

	/**
	 * Lays the children out from the right edge. The bar is anchored right and centred vertically,
	 * the value sits left of the bar with a 5 px right margin, and the title runs from the
	 * parent's left edge up to the value. A long title is therefore cut to the space that remains.
	 * Rules are resolved at layout time, so the title can refer to RATING_VALUE_ID before
	 * ratingValue receives that id.
	 */
	private void initView(Context context){
    	airportInfoItemTitle = new TextView(context);
    	ratingValue = new TextView(context);
    	ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
    	// The row spans the parent's width and wraps its height.
    	this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    	
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	lp.addRule(RelativeLayout.LEFT_OF, RATING_VALUE_ID);
    	airportInfoItemTitle.setLayoutParams(lp);
    	airportInfoItemTitle.setSingleLine(true);
    	airportInfoItemTitle.setTextColor(Color.BLACK);
    	
    	lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.LEFT_OF, RATING_BAR_ID);
    	lp.setMargins(0, 0, 5, 0);
    	ratingValue.setLayoutParams(lp);
    	ratingValue.setId(RATING_VALUE_ID);
    	
    	lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	ratingBar.setLayoutParams(lp);
    	ratingBar.setId(RATING_BAR_ID);
    	
    	this.addView(airportInfoItemTitle);
    	this.addView(ratingValue);
    	this.addView(ratingBar);
    }
	
	public RatingView setAirportInfoItemTitle(String title){
		airportInfoItemTitle.setText(title);
		return this;
	}
	
	public RatingView setRatingValue(float value){
		// The text is Float.toString of the value, so 4f shows as "4.0" and 3.5f as "3.5". The bar
		// draws the same number as stars.
		ratingValue.setText(value+"");
		ratingBar.setRating(value);
		return this;
	}
	
	public static class RatingViewHeader extends TextView{

		public RatingViewHeader(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.initView(context);
		}

		public RatingViewHeader(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.initView(context);
		}
	
		public RatingViewHeader(Context context) {
			super(context);
			this.initView(context);
		}
		
		/**
		 * These are LinearLayout params, so FILL_PARENT and CENTER apply only inside a
		 * LinearLayout parent. This gravity places the view within its parent and does not align
		 * the text.
		 */
		private void initView(Context context){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			this.setLayoutParams(lp);
			this.setBackgroundColor(Color.LTGRAY);
			this.setTextColor(Color.BLACK);
		}
		
		/**
		 * Returns the header so a caller can create, fill and add it in one expression.
		 */
		public RatingViewHeader setTextValue(String value){
			this.setText(value);
			return this;
		}
	}
}
