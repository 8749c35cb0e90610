/*
 * Builds SettingList fragments from either a string array, stored under bundle_stringarr, or an
 * array resource id, stored under bundle_arrayid, and attaches the item-click callback to each
 * one.
 */
package com.ik.flightherolib.information.settings;

import android.os.Bundle;

public class SettingList extends SimpleListSetting {

    public static SettingList newInstance(String[] array, CustomItemClick customItem){
        SettingList settingList = new SettingList();
        Bundle bundle = new Bundle();
        bundle.putStringArray("bundle_stringarr", array);
        settingList.setArguments(bundle);
        // The callback is set on the instance rather than placed in the arguments Bundle.
        settingList.setCustomItemClick(customItem);
        return settingList;
    }

    public static SettingList newInstance(int arrayId, CustomItemClick customItem){
        SettingList settingList = new SettingList();
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_arrayid", arrayId);
        settingList.setArguments(bundle);
        settingList.setCustomItemClick(customItem);
        return settingList;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
    }
}
