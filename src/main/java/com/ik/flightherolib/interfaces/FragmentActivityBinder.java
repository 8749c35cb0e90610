package com.ik.flightherolib.interfaces;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Lets a fragment open another fragment in its activity and hand a result back to it.
 */
public interface FragmentActivityBinder {

	void addFragment(Fragment fragment, boolean addToBackStack);

	void onFragmentResult(Bundle bundle);
}
