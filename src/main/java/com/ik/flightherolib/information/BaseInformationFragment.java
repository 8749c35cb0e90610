package com.ik.flightherolib.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ik.flightherolib.BaseFragment;

/**
 * Base of the tabs shown by AbstactInformationActivity. The layout id comes from the arguments
 * (setArguments(int)) or from setLayoutRes; the host activity is reached through getInnerActivity.
 */
public abstract class BaseInformationFragment<T extends AbstactInformationActivity<?>> extends BaseFragment {

	public static final String LAYOUT_RES = "LAYOUT_RES";

	public int layoutRes;

	@SuppressWarnings("unchecked")
	public T getInnerActivity() {
		return (T) getActivity();
	}

	public int getLayoutRes() {
		return layoutRes;
	}

	public void setLayoutRes(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	/**
	 * Puts the layout id into the arguments, creating them on first use.
	 */
	public void setArguments(int layoutRes) {
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
			setArguments(args);
		}
		args.putInt(LAYOUT_RES, layoutRes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			layoutRes = args.getInt(LAYOUT_RES, layoutRes);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(layoutRes, container, false);
	}
}
