/*
 * Contract for anything that can supply the list of photos a gallery shows.
 */
package com.ik.flightherolib.gallery;

import com.ik.flightherolib.objects.PhotoItem;

import java.util.List;

public interface ActivityGalleryBinder {
	
	public List<PhotoItem> getPhotoList();

}
