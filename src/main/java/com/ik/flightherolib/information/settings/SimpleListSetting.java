/*
 * Shows a checkable list of strings and hands its behaviour to a pluggable CustomItemClick.
 * onCreate copies the fragment arguments into fields. onActivityCreated builds the adapter from
 * them, styles the list, and lets the callback set the choice mode and restore the saved checks.
 * Clicks are forwarded to the callback, and onStop gives it the list so it can save the checks.
 * The callback must be set before onActivityCreated runs, or the list keeps the default choice
 * mode and nothing is restored.
 */
package com.ik.flightherolib.information.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.ik.flightherolib.R;

/**
 * Base of the settings choice lists: a checked list built from a string array or an array resource
 * id (the same bundle keys as views.SimpleSettingsList); clicks and saved checks go to the
 * CustomItemClick set by the subclass' factory.
 */
public class SimpleListSetting extends ListFragment {

    /**
     * Argument key for an int array-resource id, read only when the key is present.
     */
    public static final String BUNDLE_ARRAYID = "bundle_arrayid";
    /**
     * Argument key for a String[] of items, which takes priority over the array resource.
     */
    public static final String BUNDLE_STRINGARR = "bundle_stringarr";
    /**
     * Stays 0 unless the arguments carry BUNDLE_ARRAYID.
     */
    public int arrayId;
    public String[] stringArr;
    /**
     * May be null, and every use below checks for that, so the list then shows its items with no
     * custom click, restore or save.
     */
    public CustomItemClick customItemClick;

    public SimpleListSetting() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields keep their defaults, and the list then needs one of them
        // set directly before onActivityCreated.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(BUNDLE_ARRAYID)) {
                arrayId = bundle.getInt(BUNDLE_ARRAYID);
            }
            if (bundle.containsKey(BUNDLE_STRINGARR)) {
                stringArr = bundle.getStringArray(BUNDLE_STRINGARR);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One of the two sources must be set: with stringArr null and arrayId left at 0,
        // getStringArray is asked for resource 0.
        String[] values = stringArr != null ? stringArr : getResources().getStringArray(arrayId);
        // Rows use the platform's single-line checked layout, whose CheckedTextView has the id
        // text1.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_checked, values) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The check mark is set again on every bind because a recycled convertView may
                // come from any row.
                View v = super.getView(position, convertView, parent);
                ((CheckedTextView) v.findViewById(android.R.id.text1)).setCheckMarkDrawable(R.drawable.checkmark);
                return v;
            }
        };
        // A cache color hint of 0 is transparent, so scrolling does not paint a solid color over
        // the bg_set background.
        getListView().setCacheColorHint(0);
        getListView().setBackgroundResource(R.drawable.bg_set);
        getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.separator_size));
        // The choice mode has to be set before the callback restores checks, because item checks
        // are ignored in CHOICE_MODE_NONE.
        if (customItemClick != null) {
            getListView().setChoiceMode(customItemClick.getChoiceMode());
        }
        setListAdapter(adapter);
        // This runs after setListAdapter so the rows exist when the callback checks saved
        // positions.
        if (customItemClick != null) {
            customItemClick.setListViewValues(getListView());
        }
    }

    /**
     * super runs first, then the callback, which gets the same list, row view, position and id.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (customItemClick != null) {
            customItemClick.onListItemClickCustom(l, v, position, id);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // getListView throws when the fragment's content view was never created, so the save is
        // skipped when getView is null.
        if (customItemClick != null && getView() != null) {
            customItemClick.saveMultiChoiceListViewValues(getListView());
        }
    }

    /**
     * Subclass factories call this before the fragment is shown.
     */
    public void setCustomItemClick(CustomItemClick customItemClick) {
        this.customItemClick = customItemClick;
    }

    /**
     * Parcelable, so an implementation can travel inside a Bundle.
     */
    public interface CustomItemClick extends Parcelable {
        void onListItemClickCustom(ListView l, View v, int position, long id);

        void setListViewValues(ListView listView);

        void saveMultiChoiceListViewValues(ListView listView);

        /**
         * Returns an AbsListView choice mode, applied to the list before the adapter is set.
         */
        int getChoiceMode();
    }
}
