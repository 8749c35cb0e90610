/*
 * Currency entry built from a code, name, group name and flag string, with a list header id taken
 * from its group name.
 */
package com.ik.flightherolib.objects;

import android.os.Bundle;
import android.text.TextUtils;

public class CurrencyItem extends BaseGroupObject {

    public String flag;

    public CurrencyItem(String code, String name, String groupName, String flag) {
        this.code = code;
        this.name = name;
        this.groupName = groupName;
        this.flag = flag;
    }

    /**
     * Uses the char value of groupName's first character, so "Europe" gives 69 ('E') and items
     * sharing a first letter share a header; an empty or null groupName gives -1.
     */
    public long getHeaderId() {
        return TextUtils.isEmpty(groupName) ? -1 : groupName.charAt(0);
    }

    @Override
    public String generateCode() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(code) || TextUtils.isEmpty(name);
    }

    @Override
    public void setBundleShort(Bundle bundle) {
    }

    @Override
    public Bundle getBundleShort() {
        return null;
    }
}
