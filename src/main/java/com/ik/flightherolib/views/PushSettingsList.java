/*
 * Shows a checkable list whose rows come from one of three sources in the arguments: a
 * string-array resource id, a String array or a Spannable array. onCreate reads the arguments into
 * fields. onActivityCreated builds the adapter, preferring the Spannable array, then the String
 * array, then the resource. A CustomItemClick callback supplies the choice mode, restores checked
 * rows after the adapter is attached, gets row clicks and saves checked rows in onStop. Each
 * factory puts its source in the arguments, so the source survives recreation while the callback
 * does not.
 */
package com.ik.flightherolib.views;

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

public class PushSettingsList extends ListFragment {
    /**
     * Argument keys; each factory writes exactly one of them.
     */
    public static final String BUNDLE_ARRAYID = "bundle_arrayid";
    public static final String BUNDLE_STRINGARR = "bundle_stringarr";
    public static final String BUNDLE_SPANARR = "BUNDLE_SPANARR";

    /**
     * Resource id of a string array; 0 unless read from the arguments.
     */
    public int arrayId;
    public String[] stringArr;
    public Spannable[] spanArr;
    /**
     * Kept only as a field, not in the arguments. A fragment recreated by the system has it null
     * until it is set again; the methods below then skip it.
     */
    public CustomItemClick customItemClick;
    
    /**
     * Hooks called in this order: getChoiceMode and setListViewValues in onActivityCreated,
     * onListItemClickCustom on each click, and saveMultiChoiceListViewValues in onStop.
     */
    public interface CustomItemClick{
        
        /**
         * Applied with ListView.setChoiceMode before any rows are checked.
         */
        int getChoiceMode();
        /** Sets the ListView values once the adapter is attached */
        void setListViewValues(ListView listView);
        
        /**
         * Called from onStop with the list, to persist which rows are checked.
         */
        void saveMultiChoiceListViewValues(ListView listView);
        
        void onListItemClickCustom(ListView l, View v, int position, long id);
    }
    
    /**
     * arrayId must name a string array, because getStringArray throws for an unknown id.
     */
    public static PushSettingsList newInstance(int arrayId, CustomItemClick itemClickListener) {
        PushSettingsList flist = new PushSettingsList();
        Bundle args = new Bundle();

        args.putInt(BUNDLE_ARRAYID, arrayId);

        flist.setArguments(args);
        flist.setCustomItemClick(itemClickListener);

        return flist;
    }
    
    public static PushSettingsList newInstance(String[] stringArr, CustomItemClick itemClickListener) {
        PushSettingsList flist = new PushSettingsList();
        Bundle args = new Bundle();

        args.putStringArray(BUNDLE_STRINGARR, stringArr);

        flist.setArguments(args);
        flist.setCustomItemClick(itemClickListener);

        return flist;
    }
    
    /**
     * Stored as CharSequence[] and turned back into Spannable in onCreate.
     */
    public static PushSettingsList newInstance(Spannable[] spanArr, CustomItemClick itemClickListener) {
        PushSettingsList flist = new PushSettingsList();
        Bundle args = new Bundle();

        args.putCharSequenceArray(BUNDLE_SPANARR, spanArr);

        flist.setArguments(args);
        flist.setCustomItemClick(itemClickListener);

        return flist;
    }
    
    public void setCustomItemClick(CustomItemClick customItemClick) {
        this.customItemClick = customItemClick;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayAdapter<String> adapterString = null;
        ArrayAdapter<Spannable> adapterSpan = null;
        
        // With no arguments at all arrayId is 0, and the resource lookup throws.
        if(spanArr == null){
            if(stringArr == null){
                adapterString = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_checked, getResources().getStringArray(arrayId) ){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Each of the three adapters keeps the platform checked row and its text
                        // but swaps in the app's check mark drawable.
                        View v = super.getView(position, convertView, parent);
                        ((CheckedTextView)v.findViewById(android.R.id.text1)).setCheckMarkDrawable(R.drawable.checkmark);
                        return v;
                    }
                };
            } else {
                adapterString = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_checked, stringArr ){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((CheckedTextView)v.findViewById(android.R.id.text1)).setCheckMarkDrawable(R.drawable.checkmark);
                        return v;
                    }
                };
            }
        } else {
            adapterSpan = new ArrayAdapter<Spannable>(getActivity(), android.R.layout.simple_list_item_checked, spanArr){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((CheckedTextView)v.findViewById(android.R.id.text1)).setCheckMarkDrawable(R.drawable.checkmark);
                    return v;
                }
            };
        }

        getListView().setCacheColorHint(0); //transparent cache color hint

        // Set before the adapter and setListViewValues, because ListView ignores setItemChecked in
        // CHOICE_MODE_NONE.
        if (customItemClick != null) {
            getListView().setChoiceMode(customItemClick.getChoiceMode());
        }
        getListView().setBackgroundResource(R.drawable.bg_set);
        getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.separator_size));
        if(adapterString != null){
            setListAdapter(adapterString);
        } else {
            setListAdapter(adapterSpan);
        }

        if (customItemClick != null) {
            customItemClick.setListViewValues(getListView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(BUNDLE_ARRAYID)) {
                arrayId = args.getInt(BUNDLE_ARRAYID);
            }
            
            if (args.containsKey(BUNDLE_STRINGARR)) {
                stringArr = args.getStringArray(BUNDLE_STRINGARR);
            }
            if (args.containsKey(BUNDLE_SPANARR)) {
                // Each entry is wrapped with SpannableString.valueOf, which keeps its spans; a
                // missing array leaves spanArr null, so a String source is used.
                CharSequence[] spans = args.getCharSequenceArray(BUNDLE_SPANARR);
                if (spans != null) {
                    spanArr = new Spannable[spans.length];
                    for (int i = 0; i < spans.length; i++) {
                        spanArr[i] = SpannableString.valueOf(spans[i]);
                    }
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // ListView updates its check state before this method runs, so the callback sees the state
        // after this click.
        super.onListItemClick(l, v, position, id);

        if (customItemClick != null) {
            customItemClick.onListItemClickCustom(l,v,position,id);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (customItemClick != null) {
            customItemClick.saveMultiChoiceListViewValues(getListView());
        }
    }
}
