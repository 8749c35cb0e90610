package com.ik.flightherolib.info;

/**
 * Wrapper for passing parameters to info fragment via arguments
 */
public interface BaseInfoInitial {
	/**
	 * Resource ids that setArguments copies into the fragment arguments.
	 */
	int getTitleResId();

	int getLayoutResId();
}
