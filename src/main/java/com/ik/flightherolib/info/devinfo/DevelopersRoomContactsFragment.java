/*
 * Fills a contacts screen with five support links read from the shared support data, and makes
 * each row open its own link. The web, Twitter, Facebook and vk rows share the fragment's own
 * onClick, which opens the row text as a URI. The email row starts a send intent addressed to its
 * text instead. When the device is offline and all five texts are empty, a toast says so. A
 * separate tap counter on the name view calls AppRest.changeDomain on every fifth tap.
 */
package com.ik.flightherolib.info.devinfo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.SupportParse;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.webdata.WebData;

import org.json.JSONObject;

public class DevelopersRoomContactsFragment extends BaseInfoFragment<DevelopersRoomActivity> implements View.OnClickListener {
	public DevelopersRoomContactsFragment() {
	}

	public static DevelopersRoomContactsFragment newInstance() {
		DevelopersRoomContactsFragment fragment = new DevelopersRoomContactsFragment();
		fragment.setArguments(R.string.contacts, R.layout.fragment_info_dev_contacts);
		return fragment;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ScrollView layout = (ScrollView) view.findViewById(R.id.main_layout_contacts);

		// Every row uses the same child id support_cont_tv, so each text view is looked up inside
		// its own row. onClick relies on the same scoping when it reads the row that was clicked.
		View web = layout.findViewById(R.id.support_cont_www);
		final TextView tvWeb = (TextView) web.findViewById(R.id.support_cont_tv);
		View email = layout.findViewById(R.id.support_cont_email);
		final TextView tvEmail = (TextView) email.findViewById(R.id.support_cont_tv);
		View twitter = layout.findViewById(R.id.support_cont_twitt);
		final TextView tvTwitter = (TextView) twitter.findViewById(R.id.support_cont_tv);
		View fb = layout.findViewById(R.id.support_cont_faceb);
		final TextView tvFacebook = (TextView) fb.findViewById(R.id.support_cont_tv);
		View vk = layout.findViewById(R.id.support_cont_vk);
		final TextView tvK = (TextView) vk.findViewById(R.id.support_cont_tv);

		// All five contacts come only from the "en" object. If that object is missing, the fields
		// stay empty and no click listener is attached, because every listener is set after the
		// last setText. A missing key leaves only its own field empty.
		try {
			{
				JSONObject contacts = SupportParse.getInstance().Contacts.getJSONObject("en");
				tvWeb.setText(contacts.optString("www"));
				tvEmail.setText(contacts.optString("email"));
				tvTwitter.setText(contacts.optString("twitter"));
				tvFacebook.setText(contacts.optString("facebook"));
				tvK.setText(contacts.optString("vk"));
				web.setOnClickListener(this);
				email.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("message/rfc822");
							// The address is read back from the row's text at click time, not from
							// the JSON, so it is whatever setText stored. A device with no mail
							// app only logs the ActivityNotFoundException.
							intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{((TextView) v.findViewById(R.id.support_cont_tv)).getText().toString()});
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				twitter.setOnClickListener(this);
				fb.setOnClickListener(this);
				vk.setOnClickListener(this);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The toast shows only when the network is down and all five fields are empty. If any
		// contact loaded, no toast appears, even offline.
		if (!WebData.isNetworkAvailable() && tvWeb.getText().length() == 0 && tvEmail.getText().length() == 0 && tvTwitter.getText().length() == 0 && tvFacebook.getText().length() == 0 && tvK.getText().length() == 0) {
			Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
		}

		// secret for changing domain

		View tvName = view.findViewById(R.id.support_cont_tvP);
		tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap counts up. On the fifth tap the domain is switched and the count
				// starts over, so taps ten and fifteen switch it again.
				clickCount++;
				if (clickCount == 5)
				{
					AppRest.changeDomain();
					clickCount = 0;
				}
			}
		});
	}

	/**
	 * Held on the fragment instance, not on the view, so taps made on an earlier view of the same
	 * instance still count toward five.
	 */
	public int clickCount = 0;

	@Override
	public void onClick(View v) {
		// v is the clicked row, so this finds that row's own text. A link that no app can open
		// raises ActivityNotFoundException, which is only logged.
		final TextView tv = (TextView) v.findViewById(R.id.support_cont_tv);
		String link = tv.getText().toString();

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
