/*
 * Receives the comment list loaded for a flight, reverses it in place, copies it into both the
 * activity's comment wrapper list and its rating list, then redraws the comment summary.
 */
package com.ik.flightherolib.info.flights;

import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.rest.DataLoader;

import java.util.Collections;
import java.util.List;

public class CommentsLoadCallback implements DataLoader.AsyncCallback<List<CommentWrapper>> {
	private final FlightDataLoader loader;

	public CommentsLoadCallback(FlightDataLoader flightDataLoader) {
		this.loader = flightDataLoader;
	}

	@Override
	public void onResult(List<CommentWrapper> comments) {
		loader.creator.activity.getCommentWrappers().clear();
		Collections.reverse(comments);
		loader.creator.activity.getCommentWrappers().addAll(comments);
		loader.creator.activity.comments.clear();
		loader.creator.activity.comments.addAll(comments);
		loader.creator.activity.views.refreshComments();
	}
}
