/*
 * Displays one airline's details: logo, name, class, IATA and ICAO codes, and a column of link
 * rows. newInstance stores a title and layout through setArguments, and onViewCreated reads the
 * airline from the host activity's init object to fill the views. Link rows are added in a fixed
 * order: website, wiki, Facebook, Twitter. Missing values are skipped, and only the first row
 * actually added gets true as its last constructor argument.
 */
package com.ik.flightherolib.info.airlines;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.views.WwwView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment to internal display information from airline.
 */
public class AirlineInfoFragment extends BaseInfoFragment<AirlineInfoActivity> {

	public static final String TAG = AirlineInfoFragment.class.getName();

	/**
	 * Create a new instance of Fragment
	 */
	public static AirlineInfoFragment newInstance() {
		AirlineInfoFragment myFragment = new AirlineInfoFragment();

		myFragment.setArguments(R.string.airline_info_fragment_information_title,
				R.layout.fragment_info_airline_information);

		return myFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from airport info", "Enter to fragment", "InfoAirport", null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		AirlineItem airline = getInnerActivity().getInitObject();

		ImageView airlineLogo = (ImageView) view.findViewById(R.id.airline_info_logo);
		TextView airlineName = (TextView) view.findViewById(R.id.airline_info_name);
		TextView airlineClass = (TextView) view.findViewById(R.id.airlineClass);
		TextView airlineCodes = (TextView) view.findViewById(R.id.airline_info_codes);
		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.airline_info_content);


        ImageLoader loader = ImageLoader.getInstance();

        loader.displayImage(Router.getAssetsAirlinesLogoPath(airline.logoFilename), airlineLogo, AirlineItem.DISPLAY_OPTIONS.build());

		airlineName.setText(airline.getOriginName());


		// The class line is set only when the Roman numeral conversion gives a non-empty string;
		// otherwise the view keeps whatever text the layout gives it.
		String romanClass = LightConvertor.getRomanNumber(airline.classification);
		if (!TextUtils.isEmpty(romanClass)) {
			airlineClass.setText(romanClass + " " + getString(R.string.airport_info_class));
		}

		// The IATA part ends with a newline so that ICAO lands on a second line. For example, IATA
		// "XY" and ICAO "XYZ" give "<iata label>: XY\n<icao label>: XYZ". With only IATA present,
		// the text keeps a trailing newline.
		String codes = "";


		if (!TextUtils.isEmpty(airline.carrierIataCode)) {
			codes += getString(R.string.iata_code) + ": "
					+ airline.carrierIataCode + "\n";
		}

		if (!TextUtils.isEmpty(airline.carrierIcaoCode)) {
			codes += getString(R.string.icao_code) + ": " + airline.carrierIcaoCode;
		}

		// If neither code is present the view is removed from layout with GONE rather than shown
		// empty.
		if (TextUtils.isEmpty(codes)) {
			airlineCodes.setVisibility(View.GONE);
		} else {
			airlineCodes.setText(codes);
		}


		// Tracks whether a link row has been added yet, so that exactly one row, the first one
		// present, is built with true.
		boolean isFirstRow = true;
		if(!TextUtils.isEmpty(airline.www)){
			contentLayout.addView(new WwwView(getActivity(),R.drawable.icon_website, R.string.txt_website,airline.getSite(airline.www),true));
			isFirstRow = false;
		}

		if(!TextUtils.isEmpty(airline.wiki)){

			contentLayout.addView(new WwwView(getActivity(),R.drawable.icon_wiki, R.string.wiki,airline.getSite(airline.wiki),isFirstRow));
			isFirstRow = false;
		}


		if(!TextUtils.isEmpty(airline.facebook)){
			contentLayout.addView(new WwwView(getActivity(),R.drawable.icon_facebook, R.string.facebook,airline.getSite(airline.facebook),isFirstRow));
			isFirstRow = false;
		}

		if(!TextUtils.isEmpty(airline.twitter)){
			// Twitter shows the handle with "@" prefixed instead of going through getSite.
			// isFirstRow is not cleared here because no row follows.
			contentLayout.addView(new WwwView(getActivity(),R.drawable.icon_twitter, R.string.txt_twitter,"@" + airline.twitter, isFirstRow));
		}

	}
}
