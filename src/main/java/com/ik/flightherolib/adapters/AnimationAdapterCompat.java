/*
 * Turns list appearance animations on or off according to the user's animation setting.
 */
package com.ik.flightherolib.adapters;

import android.widget.ListView;

import com.ik.flightherolib.utils.SettingsDataHelper;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;

public class AnimationAdapterCompat {

	public static void setDecorator(ListView listView, AnimationAdapter animationAdapter) {
		setDecorator(listView, animationAdapter, false);
	}

	/**
	 * The setting is read once and applied to each adapter passed; with no adapters nothing
	 * happens.
	 */
	public static void setShouldAnimate(AnimationAdapter... adapters) {
		boolean isAnimationEnabled = SettingsDataHelper.isAnimationEnable();
		for (AnimationAdapter adapter : adapters) {
			if (isAnimationEnabled) {
				adapter.getViewAnimator().enableAnimations();
			} else {
				adapter.getViewAnimator().disableAnimations();
			}
		}
	}

	public static void setDecorator(ListView listView, AnimationAdapter animationAdapter, boolean useScrollListener) {
		setShouldAnimate(animationAdapter);
	}
}
