/*
 * Shows one HTML FAQ text from the shared support data, picked by the stored Language setting.
 * When the device is offline and nothing was shown, a toast warns the user.
 */
package com.ik.flightherolib.info.devinfo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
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

public class DevelopersRoomFaqFragment extends BaseInfoFragment<DevelopersRoomActivity> {
	public static DevelopersRoomFaqFragment newInstance() {
		DevelopersRoomFaqFragment fragment = new DevelopersRoomFaqFragment();
		fragment.setArguments(R.string.faq, R.layout.fragment_info_dev_faq);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SharedPreferences shared = SettingsDataHelper.getSharedSettings();
		// A missing setting reads as 0, which falls to the default branch and shows the "en" text.
		int language= shared.getInt("Language", 0);
		TextView tv = (TextView) view.findViewById(android.R.id.text1);

		try {

				JSONObject faq = SupportParse.getInstance().FAQ;

				switch (language)
				{
				case 1:
					// The "ru" text is turned back into ISO-8859-1 bytes, and those bytes are
					// decoded as UTF-8 before HTML parsing. The other languages are parsed as
					// stored.
					tv.setText(Html.fromHtml(new String(faq.getString("ru").getBytes("ISO-8859-1"), "UTF-8")));
					break;
				case 6:
					tv.setText(Html.fromHtml(faq.getString("de")));
					break;
				default:
					tv.setText(Html.fromHtml(faq.getString("en")));
					break;
				}
			}catch (Exception e) {
				// Any failure, such as a missing language key, leaves the text view empty, and the
				// offline check below relies on that.
				e.printStackTrace();
			}

			if (!WebData.isNetworkAvailable() && tv.getText().length() == 0) {
				Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
			}
	}
}
