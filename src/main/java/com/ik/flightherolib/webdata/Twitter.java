/*
 * List of Tweet objects, giving Gson a concrete type for a timeline array.
 */
package com.ik.flightherolib.webdata;

import java.util.ArrayList;

public class Twitter  extends ArrayList<Tweet> {
	    public static final long serialVersionUID = 1L;
}
