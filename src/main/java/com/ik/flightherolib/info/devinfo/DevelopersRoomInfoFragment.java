/*
 * Shows the current-version and coming-soon texts from the shared support data in the language
 * given by the stored Language setting. It uses the "ru" object for 1, "de" for 6 and "en" for any
 * other value. If the device is offline and both texts are empty, a toast reports it.
 */
package com.ik.flightherolib.info.devinfo;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.SupportParse;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.webdata.WebData;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DevelopersRoomInfoFragment extends BaseInfoFragment<DevelopersRoomActivity> {

	public static DevelopersRoomInfoFragment newInstance() {
		DevelopersRoomInfoFragment fragment = new DevelopersRoomInfoFragment();
		fragment.setArguments(R.string.info, R.layout.fragment_info_dev_info);
		return fragment;
	}

	public DevelopersRoomInfoFragment() {
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SharedPreferences shared = SettingsDataHelper.getSharedSettings();
		shared.getInt("Theme", 0);
		int language = shared.getInt("Language", 0);
		TextView tvP = (TextView) view.findViewById(R.id.support_info_tvP);
		TextView tvP2 = (TextView) view.findViewById(R.id.support_info_tvP2);
		TextView tv = (TextView) view.findViewById(R.id.support_info_tv);
		TextView tv2 = (TextView) view.findViewById(R.id.support_info_tv2);
		try {

			JSONObject info = SupportParse.getInstance().Info;

			// Each branch replaces info with the chosen language object, so a missing language key
			// throws before either text is set. A missing "coming_soon" leaves current_version
			// shown and tv2 empty.
			switch (language) {
				case 1:
					info = info.getJSONObject("ru");
					tv.setText(info.getString("current_version"));
					tv2.setText(info.getString("coming_soon"));
					break;
				case 6:
					info = info.getJSONObject("de");
					tv.setText(info.getString("current_version"));
					tv2.setText(info.getString("coming_soon"));
					break;
				default:
					info = info.getJSONObject("en");
					tv.setText(info.getString("current_version"));
					tv2.setText(info.getString("coming_soon"));
					break;
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}

		// Both fields must be empty for the toast to appear; one loaded text is enough to suppress
		// it.
		if (!WebData.isNetworkAvailable() && tv.getText().length() == 0 && tv2.getText().length() == 0) {
			Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
		}
	}
}
