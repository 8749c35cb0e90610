/*
 * Loads the airline screen's data, reaching the activity through its creator. Before the work it
 * starts news loading. The local step swaps in the database record and checks favourite status.
 * The network step starts comment and note requests whose callbacks redraw their cards, and
 * completion either shows the empty state or sets a custom airline's subtitle.
 */
package com.ik.flightherolib.info.airlines;

import android.text.TextUtils;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.ObjectUtils;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.rest.DataLoader;

public class AirlineInfoDataLoader extends AbstractInfoActivity<AirlineItem>.DataLoader {

	public final AirlineInfoLoaderCreator creator;

	public AirlineInfoDataLoader(AirlineInfoLoaderCreator loaderCreator) {
		// The qualified super call makes the creator's activity the enclosing instance of this
		// inner-class loader.
		loaderCreator.activity.super();
		this.creator = loaderCreator;
	}

	@Override
	public void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		if (!ObjectUtils.isEmpty(creator.activity.item)) {
			AirlineInfoActivity.getViews(creator.activity).refreshAll();
		}
	}

	@Override
	public void doInBackgroundLocal() {
		if (!creator.activity.item.isCustom) {
			// A non-custom airline is replaced by the database record for its code; a custom item
			// is kept as restored.
			creator.activity.item = DBConnector.getAirline(creator.activity.item.code);
		}
		DBActionsController.isFavourite(creator.activity.item);
	}

	@Override
	public void doInBackgroundNetwork() {
		CommentItem commentItem = new CommentItem();
		commentItem.objType = 1;
		commentItem.baseObjCode = creator.activity.item.code;
		commentItem.lang = "";
		// Both requests answer through callbacks that write into the activity and redraw their own
		// card.
		DataLoader.getComments(commentItem, new CommentsLoadCallback(this));
		DataLoader.getNotes(1, creator.activity.item.getUniqueCode(), new NotesLoadCallback(this));
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		if (!creator.activity.item.isCustom) {
			creator.activity.loadItem();
		}
	}

	@Override
	public void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);

		// An empty item, or one with no name, shows the not-found text and clears the card list. A
		// custom item instead gets its name with code as the subtitle.
		if (ObjectUtils.isEmpty(creator.activity.item) || TextUtils.isEmpty(creator.activity.item.name)) {
			AirlineInfoActivity.showEmptyState(creator.activity);
			AirlineInfoActivity.discardItems(creator.activity);

		} else if (creator.activity.item.isCustom) {
			AirlineInfoActivity.setExtraTitle(creator.activity, creator.activity.item.getNameWithCode());
			creator.activity.setTitle(AirlineInfoActivity.getActivityTitle(creator.activity));
			creator.activity.setSubTitle(AirlineInfoActivity.getExtraTitle(creator.activity));
		}
	}
}
