/*
 * Holds buttonsCount toggle buttons that act like a radio group, so at most one stays checked.
 * Each button's tag is its index. Checking a button fires the shared listener, which unchecks
 * every other button through reset(int). The inner ToggleButtonLight makes a click only ever
 * check, so tapping a checked button again cannot uncheck it. The indexed accessors all read
 * mButtons, whose order matches that index.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class SwitchLight extends LinearLayout {
	public class ToggleButtonLight extends ToggleButton{

		public ToggleButtonLight(Context context) {
			super(context);
		}

		@Override
		public void toggle() {
			setChecked(true);			
		}		
	}
	public final List<ToggleButtonLight> mButtons = new ArrayList<ToggleButtonLight>(); 
	
	public int buttonsCount = 3;
	public int buttonsWight = 0;
	public int buttonsDivider = 0;
	
	public SwitchLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		initButtons();
	}
	public SwitchLight(Context context) {
		super(context);
		initButtons();
	}
	
	private void initButtons(){
		for (int i = 0 ; i < buttonsCount; i++) {
			ToggleButtonLight btn = new ToggleButtonLight(getContext());
			LayoutParams params;
			if (buttonsWight > 0){
				if (getOrientation() == LinearLayout.HORIZONTAL){
					params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, buttonsWight);
				}else{
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, buttonsWight);
				}
			}else{				
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			btn.setLayoutParams(params);
			// params is the same object already attached to btn, so these margins still take
			// effect.
			params.setMargins(2, 2, 2, 2);
			btn.setMinWidth(0);
			btn.setMinHeight(0);
			btn.setMinimumWidth(0);
			btn.setMinimumHeight(0);
			btn.setPadding(0, 0, 0, 0);
			btn.setTextOff("");
			btn.setTextOn("");
			btn.setTag(i);

			btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Only a check starts the sweep; the setChecked(false) calls made by reset
					// fire this listener with false, so they do not recurse.
					if (isChecked){
						reset(((Integer)buttonView.getTag()));
					}
					
				}
			});
			// A divider goes before every button except the first, so three buttons get two
			// dividers between them.
			if (buttonsDivider > 0 && i > 0){
				ImageView divider = new ImageView(getContext());
				divider.setBackgroundResource(buttonsDivider);
				addView(divider,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			mButtons.add(btn);
			addView(btn);
		}
	}
	
	private void reset(int button){
		for (int i = 0 ; i < buttonsCount; i++) {
			if (button != i){
				mButtons.get(i).setChecked(false);
			}
		}
	}
	
	/**
	 * Unchecks every button and leaves none selected; unlike reset(int), it spares no index.
	 */
	public void reset(){
		for (int i = 0 ; i < buttonsCount; i++) {			
			mButtons.get(i).setChecked(false);
		}
	}

	public void setButtonChecked(int index, boolean checked){
		mButtons.get(index).setChecked(checked);
	}
	
	public void setButtonDrawable(int index, int drawable){  
		mButtons.get(index).setBackgroundResource(drawable);
	}
	
	public ToggleButton getButton(int index){
		return mButtons.get(index);
	}
	
	public void setOnClickButtonListener(int index, OnClickListener l){
		mButtons.get(index).setOnClickListener(l);
	}
	
	public void performButtonClick(int index){
		mButtons.get(index).performClick();
	}
}
