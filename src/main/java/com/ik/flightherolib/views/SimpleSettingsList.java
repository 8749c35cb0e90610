/*
 * A list fragment that shows one checkable row per item, taken from a Spannable array, a String
 * array or a string-array resource. A newInstance factory stores one source in the arguments, and
 * onCreate copies it back into the public fields. onActivityCreated runs after onCreate and turns
 * those fields into an adapter, then styles the list. An optional CustomItemClick sets the choice
 * mode, restores checked rows once the adapter is attached, gets each click, and saves the checked
 * rows on every onStop.
 */
package com.ik.flightherolib.views;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.ik.flightherolib.R;

@SuppressLint("ValidFragment")
public class SimpleSettingsList extends ListFragment {

    public static final String BUNDLE_ARRAYID = "bundle_arrayid";
    public static final String BUNDLE_STRINGARR = "bundle_stringarr";
    public static final String BUNDLE_SPANARR = "BUNDLE_SPANARR";
    /**
     * Filled from the arguments in onCreate; arrayId stays 0 unless the int factory was used.
     */
    public int arrayId;
    public String[] stringArr;
    public Spannable[] spanArr;
    /**
     * Null when no callback was given, and each use below checks for null first.
     */
    public CustomItemClick customItemClick;

    /**
     * The callback is kept in a field, not in the arguments, so it does not survive the fragment
     * being recreated; the methods below then skip it.
     */
    public static SimpleSettingsList newInstance(int arrayId, CustomItemClick customItemClick) {
        SimpleSettingsList fragment = new SimpleSettingsList();

        Bundle args = new Bundle();
        // Only the key for the chosen source is set, so onCreate fills just one of the three
        // fields.
        args.putInt(BUNDLE_ARRAYID, arrayId);
        fragment.setArguments(args);
        fragment.setCustomItemClick(customItemClick);
        return fragment;
    }

    public static SimpleSettingsList newInstance(String[] arr, CustomItemClick customItemClick) {
        SimpleSettingsList fragment = new SimpleSettingsList();

        Bundle args = new Bundle();
        args.putStringArray(BUNDLE_STRINGARR, arr);
        fragment.setArguments(args);
        fragment.setCustomItemClick(customItemClick);
        return fragment;
    }

    public static SimpleSettingsList newInstance(Spannable[] arr, CustomItemClick customItemClick) {
        SimpleSettingsList fragment = new SimpleSettingsList();

        Bundle args = new Bundle();
        args.putCharSequenceArray(BUNDLE_SPANARR, arr);
        fragment.setArguments(args);
        fragment.setCustomItemClick(customItemClick);
        return fragment;
    }


    public SimpleSettingsList() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Spannable items take precedence over plain strings or the resource array.
        ArrayAdapter<?> mAdapter;
        if (spanArr == null) {
            String[] values = stringArr;
            if (values == null) {
                // This branch runs only when neither array was passed, so it depends on arrayId
                // from the int factory.
                values = getResources().getStringArray(arrayId);
            }
            // getView keeps the platform checked row, whose text1 is a CheckedTextView, and puts
            // the app's checkmark drawable on every row, including recycled ones.
            mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_checked, values) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    CheckedTextView checkedTextView = (CheckedTextView) v.findViewById(android.R.id.text1);
                    checkedTextView.setCheckMarkDrawable(R.drawable.checkmark);
                    return v;
                }
            };
        } else {
            // Same row setup as the String adapter, but the items stay Spannable, so their styling
            // shows in the rows.
            mAdapter = new ArrayAdapter<Spannable>(getActivity(), android.R.layout.simple_list_item_checked, spanArr) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    CheckedTextView checkedTextView = (CheckedTextView) v.findViewById(android.R.id.text1);
                    checkedTextView.setCheckMarkDrawable(R.drawable.checkmark);
                    return v;
                }
            };
        }
        // A cache hint of 0 (transparent) keeps the custom background visible while the list
        // scrolls.
        getListView().setCacheColorHint(0);
        if (customItemClick != null) {
            // The choice mode is set before the adapter is attached, so it is already in place
            // when setListViewValues marks rows below.
            getListView().setChoiceMode(customItemClick.getChoiceMode());
        }
        getListView().setBackgroundResource(R.drawable.bg_set);
        // setDivider resets the divider height from the drawable, so the height has to be set
        // after it.
        getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.separator_size));
        setListAdapter(mAdapter);
        if (customItemClick != null) {
            // This is called after setListAdapter so the callback can check rows that now exist.
            customItemClick.setListViewValues(getListView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Each key is read only if it is present, so the fields for unused sources stay null or 0.
        if (bundle != null) {
            if (bundle.containsKey(BUNDLE_ARRAYID)) {
                arrayId = bundle.getInt(BUNDLE_ARRAYID);
            }
            if (bundle.containsKey(BUNDLE_STRINGARR)) {
                stringArr = bundle.getStringArray(BUNDLE_STRINGARR);
            }
            if (bundle.containsKey(BUNDLE_SPANARR)) {
                // Spannable arrays are passed as a CharSequence array, so each item is wrapped
                // back into a Spannable here.
                CharSequence[] items = bundle.getCharSequenceArray(BUNDLE_SPANARR);
                // A null array leaves spanArr null, and onActivityCreated then falls back to the
                // other sources.
                if (items != null) {
                    spanArr = new Spannable[items.length];
                    for (int i = 0; i < items.length; i++) {
                        spanArr[i] = SpannableString.valueOf(items[i]);
                    }
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The click is passed on to the callback after the fragment's own handling; without a
        // callback nothing more happens.
        super.onListItemClick(l, v, position, id);
        if (customItemClick != null) {
            customItemClick.onListItemClickCustom(l, v, position, id);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (customItemClick != null) {
            // Runs on every stop while the list view still exists, so the callback can save the
            // rows that are checked now.
            customItemClick.saveMultiChoiceListViewValues(getListView());
        }
    }

    public void setCustomItemClick(CustomItemClick customItemClick) {
        this.customItemClick = customItemClick;
    }


    /**
     * The fragment calls these in this order: getChoiceMode and then setListViewValues in
     * onActivityCreated, onListItemClickCustom on each click, and saveMultiChoiceListViewValues in
     * each onStop.
     */
    public interface CustomItemClick {
        void onListItemClickCustom(ListView l, View v, int position, long id);

        void setListViewValues(ListView listView);

        void saveMultiChoiceListViewValues(ListView listView);

        int getChoiceMode();
    }

}
