/*
 * A ToggleButton that can be frozen: while enabled is false, setChecked is ignored, and toggle
 * only ever checks, so a click never unchecks it.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class ToggleButtonLight extends ToggleButton{
	public boolean enabled = true;
	public ToggleButtonLight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToggleButtonLight(Context context) {
		super(context);
	}
	
	@Override
	public void setChecked(boolean checked) {
		if (enabled){
			super.setChecked(checked);
		}
	}
	
	@Override
	public void toggle() {
		setChecked(this.enabled);
	}		

}
