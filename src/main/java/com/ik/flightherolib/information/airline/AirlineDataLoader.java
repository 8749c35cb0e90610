/*
 * Runs the load step for the airline information screen; AirlineDataLoaderCreator makes a new
 * loader on request. The local step swaps the activity's item for the database record unless the
 * airline is custom, then checks favourite status, and the network step is empty. After loading,
 * it requests comments, then adds, refreshes or removes the Twitter tab depending on the twitter
 * handle. It then shows the not-found text, or for a custom airline sets the subtitle and title.
 * Progress updates refresh the info and Twitter tabs once the item is non-empty.
 */
package com.ik.flightherolib.information.airline;

import android.text.TextUtils;

import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.information.AbstactInformationActivity;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.ObjectUtils;

public class AirlineDataLoader extends AbstactInformationActivity<AirlineItem>.DataLoader {
	private final AirlineDataLoaderCreator creator;

	public AirlineDataLoader(AirlineDataLoaderCreator creator) {
		// DataLoader is an inner class of AbstactInformationActivity, so its constructor needs an
		// enclosing instance; the airline activity held by the creator is supplied with qualified
		// super().
		creator.activity.super();
		this.creator = creator;
	}

	@Override
	public void doInBackgroundLocal() {
		// Custom airlines keep the item they were opened with; all others are reloaded from the
		// database by code, and updateItem makes the result the activity's item.
		if (!((AirlineItem)AirlineInformationActivity.getItemForLoad(creator.activity)).isCustom) {
			AirlineInformationActivity.updateItem(creator.activity,
					DBConnector.getAirline(((AirlineItem)AirlineInformationActivity.getItemForCode(creator.activity)).code));
		}

		// This runs after the reload, so the favourite check sees the database copy for non-custom
		// airlines.
		DBActionsController.isFavourite((AirlineItem) AirlineInformationActivity.getItemForFavourite(creator.activity));
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void doInBackgroundNetwork() {

	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		creator.activity.setComments();

		// TextUtils.isEmpty is true for null or "", so an airline without a handle loses the
		// Twitter tab.
		if (TextUtils.isEmpty(((AirlineItem) AirlineInformationActivity.getItemForTwitterCheck(creator.activity)).twitter)) {
			creator.activity.removeFragment(AirlineTwitterFragment.class.getName());
		} else {
			// An existing Twitter tab is refreshed instead of being added a second time under the
			// same tag.
			if (AirlineInformationActivity.getTabHelper(creator.activity).added(AirlineTwitterFragment.class.getName())) {
				AirlineInformationActivity.getTwitterHelper(creator.activity).getFragment(AirlineTwitterFragment.class.getName()).onRefresh();
			} else {
				creator.activity.addFragment(
						AirlineTwitterFragment.newInstance(
								((AirlineItem) AirlineInformationActivity.getItemForTwitter(creator.activity)).twitter),
						R.drawable.tab_icn_twitter,
						AirlineTwitterFragment.class.getName(),
						R.string.txt_twitter);
			}
		}

		// The title and subtitle are only rewritten for a non-empty custom airline; an empty item
		// shows the not-found text instead.
		if (ObjectUtils.isEmpty(AirlineInformationActivity.getItemForComments(creator.activity))) {
			AirlineInformationActivity.showNotFound(creator.activity);
		} else if (((AirlineItem)AirlineInformationActivity.getItemForTitle(creator.activity)).isCustom) {
			AirlineInformationActivity.updateSubTitle(creator.activity,
					((AirlineItem) AirlineInformationActivity.getItemForSubTitle(creator.activity)).getNameWithCode());
			creator.activity.setTitle(((AirlineItem) AirlineInformationActivity.getItemForTitleUpdate(creator.activity)).getNameWithCode());
		}
	}

	@Override
	public void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);

		// Fragments are refreshed only when there is a non-empty item to show.
		if (!ObjectUtils.isEmpty(AirlineInformationActivity.getItemForProgress(creator.activity)))
			AirlineInformationActivity.refreshAll(creator.activity);
	}
}
