/*
 * Base activity for the app's screens. onCreate applies the theme through LocaleController,
 * creates a version-specific AdvertiseHelper and registers an ad subscriber on the event bus.
 * setContentView can wrap a screen's layout in a shared base layout and an ad container, then
 * finds the toolbar and installs the custom title views. Activity results and permission results
 * are re-posted on the bus so that other subscribers receive them. The ad helper follows the
 * activity's pause, resume and destroy, and onDestroy unregisters the subscriber.
 */
package com.ik.flightherolib;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ik.flightherolib.advertise.AdvertiseHelper;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnRequestPermissionsResultEvent;
import com.ik.flightherolib.interfaces.FragmentActivityBinder;
import com.ik.flightherolib.main.MainActivity;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.AdmobEvent;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.squareup.otto.Subscribe;

public abstract class BaseFragmentActivity extends AppCompatActivity implements FragmentActivityBinder {
    public Toolbar toolbar;
    public TextView extraTitleTextView, titleTextView;
    public int myTheme = LocaleController.getTheme();

    public LocaleController configController;

    /**
     * Holds the showAd argument of the last setContentView call, so disableAds restarts only
     * screens that asked for an ad.
     */
    public boolean adsRequested = false;

    public AdvertiseHelper advertiseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // configController must exist before onResume, which calls configController.onResume()
        // with no null check.
        configController = new LocaleController(this);
        configController.onActivityCreateSetTheme();

        // Every later use checks advertiseHelper for null, so without a helper the screen runs
        // with no ads.
        advertiseHelper = VersionDependency.getInstance().getVersionHelper().createAdvertiseHelper();
        // The anonymous subscriber is registered instead of this, so the bus sees onAdmobEvent; it
        // is unregistered in onDestroy.
        BusProvider.register(adsSubscriber);
    }

    // Otto finds @Subscribe only on the registered object's own class, so disableAds is reached
    // through this small subscriber for every subclass.
    public Object adsSubscriber = new Object() {
        @Subscribe
        public void onAdmobEvent(AdmobEvent admobEvent) {
            disableAds(admobEvent);
        }
    };

    @Subscribe
    public void disableAds(AdmobEvent admobEvent) {
        // If ads are turned off in settings after this screen was built with ads, the activity
        // restarts with its own intent so that setContentView runs again and takes the no-ad
        // branch. The isFinishing check stops a second restart when several events arrive.
        if (adsRequested && SettingsDataHelper.isAdsDisabled() && !isFinishing()) {
            finish();
            startActivity(getIntent());
        }
    }

    public String getSubTitle() {
        // Returns an empty string until onPrepareToolBar has found the secondary title view.
        return extraTitleTextView != null ? extraTitleTextView.getText().toString() : "";
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is re-posted as an ActivityResultEvent, so a subscriber can handle results
        // without overriding this method.
        BusProvider.post(new ActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleController.updateLocale();
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(adsSubscriber);
        if (advertiseHelper != null) {
            advertiseHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on Back opens MainActivity; CLEAR_TOP removes the activities above an
        // existing MainActivity in the task. The method still returns super's result and does not
        // mark the press handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onPause() {
        if (advertiseHelper != null) {
            advertiseHelper.pause(this);
        }
        super.onPause();
    }

    /**
     * Runs from setContentView once tool_bar is found. Subclasses that override it must call super
     * first so the title views exist. The toolbar layout must contain title_main and
     * title_secondary, or setSelected throws on null.
     */
    public void onPrepareToolBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the inflated custom view shows the title and
        // subtitle instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.addView(getLayoutInflater().inflate(R.layout.actionbar_custom_view, null));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleTextView = toolbar.findViewById(R.id.title_main);
        // A TextView set to marquee ellipsizing scrolls only while it is selected.
        titleTextView.setSelected(true);
        extraTitleTextView = toolbar.findViewById(R.id.title_secondary);
        extraTitleTextView.setSelected(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BusProvider.INSTANCE.post(new OnRequestPermissionsResultEvent(requestCode, permissions, grantResults));
    }

    @Override
    public void onResume() {
        super.onResume();
        configController.onResume();
        if (advertiseHelper != null) {
            advertiseHelper.resume(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // A plain setContentView from a subclass always uses the base layout and requests an ad.
        setContentView(layoutResID, true, true);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A title set before setContentView is dropped, because titleTextView is still null.
        if (titleTextView != null) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setContentView(int layoutResID, boolean baseLayout, boolean showAd) {
        // Example: setContentView(R.layout.activity_currency_search) becomes (id, true, true).
        // activity_base is set, through the ad helper when ads are allowed. Then
        // activity_currency_search is inflated into content_frame at full size.
        adsRequested = showAd;
        // With baseLayout the given layout is placed inside the common base layout
        int contentLayoutResID = layoutResID;
        if (baseLayout) {
            contentLayoutResID = R.layout.activity_base;
        }
        if (showAd && advertiseHelper != null && !SettingsDataHelper.isAdsDisabled()) {
            // With ads, the helper sets the content view itself and then adds the ad; otherwise
            // the layout is set directly.
            advertiseHelper.setContentView(this, contentLayoutResID);
            advertiseHelper.inflateAd(this);
        } else {
            super.setContentView(contentLayoutResID);
        }
        if (baseLayout) {
            LinearLayout mainContentView = findViewById(R.id.content_frame);
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with no parent, so the root's own layout params are dropped and replaced by
            // the MATCH_PARENT params below.
            View view = inflater.inflate(layoutResID, null);
            LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mainContentView.addView(view, linLayoutParam);
        }

        // With baseLayout false, the screen's own layout must provide tool_bar, because
        // onPrepareToolBar uses it without a check.
        toolbar = findViewById(R.id.tool_bar);
        onPrepareToolBar(toolbar);

    }

    public void setSubTitle(CharSequence title) {
        if (extraTitleTextView != null) {
            extraTitleTextView.setText(title);
            extraTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This overload has no null check, so it may be called only after onPrepareToolBar has run.
     */
    public void setSubTitle(int titleResId) {

        extraTitleTextView.setText(titleResId);
        extraTitleTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleResId) {
        if (titleTextView != null) {
            titleTextView.setText(titleResId);
            titleTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addFragment(final Fragment fragment, boolean backstack) {


        try {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.fragment_content, fragment);
            if (backstack) {
                t.addToBackStack(null);
            }
            t.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentResult(Bundle args) {

    }
}
