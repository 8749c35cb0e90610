/*
 * PlaceType is a mutable holder for a type id, its name, an icon resource and a checked flag.
 */
package com.ik.flightherolib.objects.server;

public class PlaceType {
	public int typeId;
	public String name;
	public boolean checked;
	public int icnRes;


	public PlaceType(int typeId, String name, int icn, boolean checked) {
		this.typeId = typeId;
		this.name = name;
		this.icnRes = icn;
		this.checked = checked;
	}
}
