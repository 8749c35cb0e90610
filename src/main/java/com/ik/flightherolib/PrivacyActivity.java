/*
 * Consent screen that shows a welcome line with the app name and makes the links in the terms text
 * clickable. The Agree button records consent in three places and then closes the screen. It saves
 * settings value "consent" as 1, calls the version helper's GDPR callback with true, and sets
 * PRIVACY_POLICY_ACCEPTED in the preferences file named after the package.
 */
package com.ik.flightherolib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ik.flightherolib.utils.SettingsDataHelper;

public class PrivacyActivity extends BaseFragmentActivity {
    public static final String PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted";

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy, false, false);
        ((TextView) findViewById(R.id.welcome_tv)).setText(String.format(getResources().getString(R.string.welcome), new Object[]{getResources().getString(R.string.app_name)}));
        ((TextView) findViewById(R.id.terms_and_policy)).setMovementMethod(LinkMovementMethod.getInstance());
        ((Button) findViewById(R.id.agree)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsDataHelper.saveSettingsData("consent", 1);
                VersionDependency.getInstance().getVersionHelper().onGDPRSettingChanged(true, PrivacyActivity.this);
                SharedPreferences.Editor editor = FlightHero.getInstance().getSharedPreferences(FlightHero.getInstance().getPackageName(), Context.MODE_PRIVATE).edit();
                editor.putBoolean(PRIVACY_POLICY_ACCEPTED, true);
                // commit writes synchronously, so the accepted flag is on disk before the activity
                // finishes.
                editor.commit();
                PrivacyActivity.this.finish();
            }
        });
    }
}
