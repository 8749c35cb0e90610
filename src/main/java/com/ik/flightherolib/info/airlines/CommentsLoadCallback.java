/*
 * Takes the airline's comments from the server and reverses their order. It copies them into both
 * the activity's comment wrappers and loadedComments, then redraws the rating card.
 */
package com.ik.flightherolib.info.airlines;

import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.rest.DataLoader;

import java.util.Collections;
import java.util.List;

public class CommentsLoadCallback implements DataLoader.AsyncCallback<List<CommentWrapper>>{
	public final AirlineInfoDataLoader loader;

	public CommentsLoadCallback(AirlineInfoDataLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onResult(List<CommentWrapper> result) {
		AirlineInfoActivity.getCommentsSource(loader.creator.activity).clear();
		// The reversal changes the passed list in place, so both lists receive the reversed order.
		Collections.reverse(result);
		AirlineInfoActivity.getCommentsTarget(loader.creator.activity).addAll(result);
		AirlineInfoActivity.getCommentList(loader.creator.activity).clear();
		AirlineInfoActivity.getCommentList(loader.creator.activity).addAll(result);
		AirlineInfoActivity.getViews(loader.creator.activity).updateCommentsCard();
	}
}
