/*
 * Final subclass of WebData that adds no members of its own.
 */
package com.ik.flightherolib.webdata;

import android.annotation.SuppressLint;

@SuppressLint("SimpleDateFormat")
public final class WebDataFlex extends WebData {

}
