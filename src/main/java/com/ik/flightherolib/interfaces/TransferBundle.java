package com.ik.flightherolib.interfaces;

import android.os.Bundle;

/**
 * An object that writes its short form into a Bundle and reads it back.
 */
public interface TransferBundle {

	Bundle getBundleShort();

	void setBundleShort(Bundle bundle);
}
