/*
 * Shows the airport's details: code, country flag, classification as a Roman numeral, UTC offset,
 * a major-airport icon, a clock in the airport's time zone, and rows for website, wiki, Facebook
 * and Twitter. populateViews reads the host activity's init object and fills views found under
 * rootView. It therefore needs rootView and clockView, which onViewCreated sets before the first
 * call. onRefresh repeats it only while the fragment is added and its view exists, and onDestroy
 * stops the clock.
 */
package com.ik.flightherolib.info.airports;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.information.airport.AirportInformationActivity;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.views.ClockView;
import com.ik.flightherolib.views.WwwView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AirportInfoFragment extends BaseInformationFragment<AirportInformationActivity> {

    public static AirportInfoFragment newInstance() {
        AirportInfoFragment fragment = new AirportInfoFragment();
        fragment.setArguments(R.layout.fragment_info_airport_information);
        return fragment;
    }

    public View rootView;
    public ClockView clockView;

    public final void populateViews() {
        AirportItem airportItem = getInnerActivity().getInitObject();
        clockView.setTimeZone(LightConvertor.numberToTimeZone((float) airportItem.timeZoneOffset));

        ImageView flagImage = (ImageView)rootView.findViewById(R.id.airportInfoFlag);
        TextView airportCode = (TextView)rootView.findViewById(R.id.airportCode);
        TextView airportClass = (TextView)rootView.findViewById(R.id.airportClass);
        TextView airportUtc = (TextView)rootView.findViewById(R.id.airportUtc);
        LinearLayout content = (LinearLayout)rootView.findViewById(R.id.airline_info_content);
        // Removes the link rows from an earlier fill so a refresh does not add them twice.
        content.removeAllViewsInLayout();

        ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(airportItem.logoFilename), flagImage);
        airportCode.setText(airportItem.code);
        // The class label is set only when the conversion gives a non-empty string; otherwise the
        // view keeps its earlier text.
        String roman = LightConvertor.getRomanNumber(airportItem.classification);
        if(!TextUtils.isEmpty(roman)) {
            airportClass.setText(roman + " " + getString(R.string.airport_info_class));
        }
        StringBuilder builder = new StringBuilder("UTC ");
        // For example, offset 5.5 gives "UTC +5.5", and -3 gives "UTC -3", with the minus coming
        // from the number itself. Offset 0 gives "UTC 0" with no sign. A whole offset is cast to
        // int so no ".0" is shown.
        if (airportItem.timeZoneOffset > 0) {
            builder.append("+");
        }

        if (airportItem.timeZoneOffset % 1 == 0) {
            builder.append((int)airportItem.timeZoneOffset);
        }else {
            builder.append(airportItem.timeZoneOffset);
        }
        airportUtc.setText(builder);

        rootView.findViewById(R.id.airportMajorIcon).setVisibility(airportItem.isMajorAirport ? View.VISIBLE : View.GONE);

        // isFirst stays true until a row is added and is passed to each WwwView, so the first row
        // present is marked. The website row passes true directly because it is always first when
        // present. The Twitter row shows the handle prefixed with "@" instead of going through
        // getSite.
        boolean isFirst = TextUtils.isEmpty(airportItem.www);
        if (!TextUtils.isEmpty(airportItem.www) ){
            content.addView(new WwwView(getActivity(), R.drawable.icon_website, R.string.txt_website, airportItem.getSite(airportItem.www), true));
            isFirst = false;
        }
        if (!TextUtils.isEmpty(airportItem.wiki)){
            content.addView(new WwwView(getActivity(), R.drawable.icon_wiki, R.string.wiki, airportItem.getSite(airportItem.wiki), isFirst));
            isFirst = false;
        }

        if (!TextUtils.isEmpty(airportItem.facebook)){
            content.addView(new WwwView(getActivity(), R.drawable.icon_facebook, R.string.facebook ,airportItem.getSite(airportItem.facebook), isFirst));
            isFirst = false;
        }
        if (!TextUtils.isEmpty(airportItem.twitter)){
            content.addView(new WwwView(getActivity(), R.drawable.icon_twitter, R.string.txt_twitter, "@" + airportItem.twitter, isFirst));
        }
    }

    @Override
    public boolean onRefresh() {
        // Returns false, and does nothing, before the view exists or while the fragment is not
        // added.
        if (isAdded() && rootView != null) {
            populateViews();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        clockView = (ClockView) view.findViewById(R.id.clock);
        populateViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from airport info",
                "Enter to fragment",
                "InfoAirport", null);
    }

    @Override
    public void onDestroy() {
        // clockView is still null if the view was never created.
        if(clockView != null) {
            clockView.stop();
        }

        super.onDestroy();
    }
}
