/*
 * Shows the general settings screen. Each row reads a stored value through SettingsDataHelper and
 * displays it, then writes the user's change back and posts a SettingsEvent on the bus so other
 * listeners can react. onCreate sets the title and calls initUI, which finds the views and then
 * binds labels, listeners, displayed values and switch states, in that order. Language opens a
 * SettingList fragment in the container, while theme, refresh and delete-old use single-choice
 * dialogs; after a change, updateSettingsValues redraws the value texts. screenTitle is shared
 * with onBackPressed, so closing a fragment restores the heading.
 */
package com.ik.flightherolib.information.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.PrivacyActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.views.ProSwitch;
import com.rey.material.widget.Switch;

import tourguide.tourguide.prefs.PreferencesManager;

public class SettingGeneralActivity extends BaseFragmentActivity {


    /**
     * Holds the language list fragment; showFragment makes it visible, and it is hidden again on
     * back or after a language is picked.
     */
    public View fragmentContainer;
    /**
     * Title shown when no fragment is open: the TITLE_TEXT extra if present, otherwise the
     * settings string, and replaced after a language change.
     */
    public String screenTitle;
    public ProSwitch animationSwitch;
    public ProSwitch codeshareSwitch;
    public ProSwitch tipsSwitch;
    public ProSwitch consentSwitch;
    /**
     * Localized row labels from settings_general; indices 0 to 4 are language, refresh, animation,
     * codeshares and delete-old, and the dialogs reuse entries 1 and 4 as their titles.
     */
    public String[] settingLabels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the activity stays on the bus only between those
        // two callbacks.
        BusProvider.register(this);
        setContentView(R.layout.activity_general_settings, true, false);
        AnalyticsHelper.getAnalyticsEngine().activityStart(this);
        screenTitle = getResources().getString(R.string.settings);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A caller can override the heading; a missing key keeps the default settings string.
            screenTitle = extras.getString("TITLE_TEXT", screenTitle);
        }
        setTitle(screenTitle);
        initUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The views must be found first, because every step below dereferences the switch fields or
     * looks up views by id.
     */
    public final void initUI() {
        fragmentContainer = findViewById(R.id.fragment_container);
        animationSwitch = findViewById(R.id.sw_animation);
        codeshareSwitch = findViewById(R.id.sw_codeshares);
        tipsSwitch = findViewById(R.id.sw_tips);
        consentSwitch = findViewById(R.id.sw_consent);
        bindLabels();
        bindListeners();
        updateSettingsValues();
        loadSwitchStates();
    }


    /**
     * Each stored int is used directly as an index into its string array, so it must lie within
     * that array's length; a missing key defaults to index 0.
     */
    public void updateSettingsValues() {
        String labels[] = getResources().getStringArray(R.array.language);
        setTextViewText(R.id.value_language, labels[SettingsDataHelper.getSharedSettings().getInt("Language", 0)]);
        labels = getResources().getStringArray(R.array.theme);
        setTextViewText(R.id.value_theme, labels[SettingsDataHelper.getSharedSettings().getInt("Theme", 0)]);
        labels = getResources().getStringArray(R.array.refresh);
       setTextViewText(R.id.value_refresh, labels[SettingsDataHelper.getSharedSettings().getInt("Refresh", 0)]);
        labels = getResources().getStringArray(R.array.delete_old);
        // The stored value runs in the reverse order of the list positions
        int old = SettingsDataHelper.getSharedSettings().getInt("Displaying Data delete old flights", 0);
        // Stored values 0 to 8 map to list positions 8 to 0, e.g. stored 7 shows position 1. The
        // value 4 has no branch because it maps to itself, and any value outside 0 to 8 is used
        // unchanged.
        if (old == 8){
            old = 0;
        } else if (old == 7){
            old = 1;
        }else if (old == 6){
            old = 2;
        }else if (old == 5){
            old = 3;
        }else if (old == 3){
            old = 5;
        }else if (old == 2){
            old = 6;
        }else if (old == 1){
            old = 7;
        }else if(old == 0){
            old = 8;
        }
       setTextViewText(R.id.value_delete_old, labels[old]);
        setTextViewText(R.id.tv_info_tour, getResources().getString(R.string.setting_tips));
        // The tour row is hidden when the stored Language index is above 1, e.g. index 2 hides it,
        // while 0 and 1 show it.
        findViewById(R.id.item_info_tour).setVisibility((SettingsDataHelper.getData("Language") > 1) ? View.GONE : View.VISIBLE);
    }

    /**
     * Labels are re-read on each call so they follow the current locale, which is why the language
     * handler calls this again.
     */
    public final void bindLabels() {
        settingLabels = getResources().getStringArray(R.array.settings_general);
        setTextViewText(R.id.tv_language, settingLabels[0]);
        setTextViewText(R.id.tv_refresh, settingLabels[1]);
        setTextViewText(R.id.tv_animation, settingLabels[2]);
        setTextViewText(R.id.tv_codeshares, settingLabels[3]);
        setTextViewText(R.id.tv_delete_old, settingLabels[4]);
        setTextViewText(R.id.tv_theme, getResources().getString(R.string.Theme));
    }

    public final void loadSwitchStates() {
        animationSwitch.setChecked(SettingsDataHelper.isAnimationEnable());
        codeshareSwitch.setChecked(SettingsDataHelper.isCodeshareEnable());
        tipsSwitch.setChecked(SettingsDataHelper.isTipsEnable());
        consentSwitch.setChecked(SettingsDataHelper.isConsentEnable());
    }

    public final void bindListeners() {

        // Language is picked from a list fragment shown in the container rather than from a
        // dialog, and its callback rebuilds the screen for the new locale.
        findViewById(R.id.setting_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(SettingList.newInstance(R.array.language,
                        new SimpleListSetting.CustomItemClick() {
                            @Override
                            public void onListItemClickCustom(ListView list, View view,
                                                              int position, long id){

                                SettingsDataHelper.saveSettingsData("Language", position);
                                AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from settings", "Language", "change", null);
                                // Pops the list fragment before changing localization, so the back
                                // stack no longer holds it when the labels are rebuilt.
                                getSupportFragmentManager().popBackStack();
                                configController.changeLocalization();
                                bindLabels();
                                // Click listeners set again on the same views replace the earlier
                                // ones rather than adding to them.
                                bindListeners();
                                updateSettingsValues();
                                // The container is hidden directly here because popBackStack does
                                // not go through onBackPressed, which otherwise hides it.
                                if (fragmentContainer != null) {
                                    fragmentContainer.setVisibility(View.GONE);
                                }
                                // The title is re-read from settings_app under the new locale and
                                // stored in screenTitle, so a later back press restores this text
                                // rather than the launch title.
                                screenTitle = getResources().getStringArray(R.array.settings_app)[0];
                                setTitle(screenTitle);
                            }

                            @Override
                            public int describeContents() {
                                return 0;
                            }

                            @Override
                            public void writeToParcel(Parcel dest, int flags) {
                            }

                            @Override
                            public void saveMultiChoiceListViewValues(ListView list) {
                            }

                            @Override
                            public void setListViewValues(ListView list) {
                                // Pre-checks the row matching the stored Language index,
                                // defaulting to 0.
                                list.setItemChecked(SettingsDataHelper.getSharedSettings().getInt("Language", 0), true);
                            }

                            @Override
                            public int getChoiceMode() {
                                return AbsListView.CHOICE_MODE_SINGLE;
                            }
                        }), settingLabels[0]);
            }
        });


        findViewById(R.id.setting_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens with the stored theme preselected.
                new MaterialDialog.Builder(SettingGeneralActivity.this)
                        .title(getResources().getString(R.string.Theme))
                        .items(R.array.theme)
                        .itemsCallbackSingleChoice(SettingsDataHelper.getSharedSettings().getInt("Theme", 0), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Only a different choice is applied, so reselecting the current
                                // theme skips the save, the event and the theme switch.
                                if (SettingsDataHelper.getData("Theme") != which){
                                    SettingsDataHelper.saveSettingsData("Theme", which);
                                    AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from settings", "Theme settings", "change", null);
                                    BusProvider.INSTANCE.post(new SettingsEvent("Theme"));
                                    configController.changeToTheme();
                                    updateSettingsValues();
                                }
                                // Returning true lets the dialog accept the selection.
                                return true;
                            }
                        })
                        .negativeText(R.string.cancel)
                        .theme(Theme.LIGHT)
                        .show();
            }
        });

        findViewById(R.id.setting_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(SettingGeneralActivity.this)
                        .title(settingLabels[1])
                        .items(R.array.refresh)
                        .itemsCallbackSingleChoice(SettingsDataHelper.getSharedSettings().getInt("Refresh", 0), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Unlike the theme dialog, this saves and posts the event even
                                // when the same option is chosen again.
                                SettingsDataHelper.saveSettingsData("Refresh", which);
                                AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from settings", "Refresh settings", "change", null);
                                BusProvider.INSTANCE.post(new SettingsEvent("Refresh"));
                                updateSettingsValues();
                                return true;
                            }
                        })
                        .negativeText(R.string.cancel)
                        .theme(Theme.LIGHT)
                        .show();
            }
        });


        animationSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // Stores the switch as 1 or 0 and posts the same key so listeners can re-read it.
                SettingsDataHelper.saveSettingsData("Displaying Data animation", checked ? 1 : 0);
                BusProvider.INSTANCE.post(new SettingsEvent("Displaying Data animation"));
            }
        });

        codeshareSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                SettingsDataHelper.saveSettingsData("Displaying Data codeshares", checked ? 1 : 0);
                BusProvider.INSTANCE.post(new SettingsEvent("Displaying Data codeshares"));
            }
        });


        findViewById(R.id.setting_delete_old).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Applies the same stored-to-position reversal as updateSettingsValues, so the
                // dialog preselects the row that is displayed.
                int old = SettingsDataHelper.getSharedSettings().getInt("Displaying Data delete old flights", 0);
                if (old == 8){
                    old = 0;
                } else if (old == 7){
                    old = 1;
                }else if (old == 6){
                    old = 2;
                }else if (old == 5){
                    old = 3;
                }else if (old == 3){
                    old = 5;
                }else if (old == 2){
                    old = 6;
                }else if (old == 1){
                    old = 7;
                }else if(old == 0){
                    old = 8;
                }

                new MaterialDialog.Builder(SettingGeneralActivity.this)
                        .title(settingLabels[4])
                        .items(R.array.delete_old)
                        .itemsCallbackSingleChoice(old, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Inverts the mapping above before saving, e.g. choosing position
                                // 0 stores 8 and position 4 stays 4, so the two conversions
                                // round-trip.
                                if (which == 0){
                                    which = 8;
                                } else if (which == 1){
                                    which = 7;
                                }else if (which == 2){
                                    which = 6;
                                }else if (which == 3){
                                    which = 5;
                                }else if (which == 5){
                                    which = 3;
                                }else if (which == 6){
                                    which = 2;
                                }else if (which == 7){
                                    which = 1;
                                }else if (which == 8){
                                    which = 0;
                                }

                                SettingsDataHelper.saveSettingsData("Displaying Data delete old flights", which);
                                BusProvider.INSTANCE.post(new SettingsEvent("Displaying Data delete old flights"));
                                updateSettingsValues();
                                return true;
                            }
                        })
                        .negativeText(R.string.cancel)
                        .theme(Theme.LIGHT)
                        .show();
            }
        });

        // A click listener, unlike the checked-change listeners on the other switches, is not
        // invoked by setChecked, so loadSwitchStates does not run this handler.
        tipsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsDataHelper.saveSettingsData("tips", tipsSwitch.isChecked() ? 1 : 0);
                BusProvider.INSTANCE.post(new SettingsEvent("tips"));
                // TipsHelper is reset on every toggle, and then the switch position chooses
                // between resetAll and clearAll on the tour preferences.
                TipsHelper.resetAll();
                if (tipsSwitch.isChecked()) {
                    new PreferencesManager(SettingGeneralActivity.this).resetAll();
                } else {
                    new PreferencesManager(SettingGeneralActivity.this).clearAll();
                }
            }
        });

        consentSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // Turning consent on saves nothing here; PrivacyActivity opens only while the
                // stored consent is still off.
                if (consentSwitch.isChecked()) {
                    if (!SettingsDataHelper.isConsentEnable()) {
                        Activity activity = SettingGeneralActivity.this;
                        activity.startActivity(new Intent(activity, PrivacyActivity.class));
                    }

                } else {
                    // In this branch the switch is off, so 0 is stored and false is passed to
                    // onGDPRSettingChanged.
                    SettingsDataHelper.saveSettingsData("consent", consentSwitch.isChecked() ? 1 : 0);
                    VersionDependency.getInstance().getVersionHelper().onGDPRSettingChanged(checked, SettingGeneralActivity.this);
                }
            }
        });
    }

    /**
     * A null text leaves the view untouched; the id must refer to a TextView in this layout, or
     * the cast fails.
     */
    public final void setTextViewText(int id, String text) {
        if (text != null) {
            TextView view = ((TextView) findViewById(id));
            view.setText(text);
        }
    }


    /**
     * The container is made visible before the transaction, and adding it to the back stack lets
     * the back button or popBackStack remove the fragment.
     */
    public final void showFragment(final Fragment settingFrag, String title) {
        fragmentContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, settingFrag)
                .addToBackStack(null)
                .commit();
        setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Runs before super, so the container is hidden and the title restored whether super pops
        // the fragment or finishes the activity.
        findViewById(R.id.fragment_container).setVisibility(View.GONE);
        setTitle(screenTitle);
        super.onBackPressed();
    }
}
