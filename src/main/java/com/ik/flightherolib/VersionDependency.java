package com.ik.flightherolib;

import android.app.Activity;
import android.content.Context;

import com.ik.flightherolib.advertise.AdvertiseHelper;

/**
 * The build flavour the application runs as, and its helper with the flavour-specific hooks.
 * The application sets both in onVersionInit.
 */
public enum VersionDependency {
	FREE, FREE_360, SAMSUNG;

	private static VersionDependency instance;

	private VersionHelper versionHelper;

	public static VersionDependency getInstance() {
		return instance;
	}

	public static void setInstance(VersionDependency version, VersionHelper helper) {
		version.versionHelper = helper;
		instance = version;
	}

	public VersionHelper getVersionHelper() {
		return versionHelper;
	}

	/**
	 * Flavour-specific hooks. The resume, GDPR and Luminati hooks do nothing unless overridden.
	 */
	public static abstract class VersionHelper {

		public enum LimitedRequestType {
			FLIGHT_STAT
		}

		public abstract AdvertiseHelper createAdvertiseHelper();

		public abstract boolean isRequestsAllowed(LimitedRequestType requestType);

		public abstract String getGoogleClientId(Context context);

		public abstract void onMainActivityCreate(Activity activity);

		public void onMainActivityResume(Activity activity) {
		}

		public void onGDPRSettingChanged(boolean isEnabled, Activity topActivity) {
		}

		public void onLuminatiSettingChanged(boolean isEnabled, Activity topActivity) {
		}

		public abstract void onRequestPermissionsResult(Activity topActivity, int requestCode, String[] permissions, int[] grantResults);
	}
}
