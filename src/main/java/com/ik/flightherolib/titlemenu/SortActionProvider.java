/*
 * Shows a drop-down of sort choices in the title menu and reports the chosen one to the listener
 * as ACTION_SORT. The choice is stored in that action's shared params under ITEM. Items may arrive
 * before or after the action view exists: onCreateActionView builds the list from whatever items
 * are held, and setItems rebuilds it on the stored view if one was already created.
 */
package com.ik.flightherolib.titlemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.DropSortAdapter;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.objects.SortItem;
import com.ik.flightherolib.views.DropDownList;

import java.util.ArrayList;
import java.util.List;

public class SortActionProvider<T extends BaseGroupObject> extends AbstractMenuActionProvider {
    /**
     * Key under which the selected SortItem is put into ACTION_SORT's params; receivers read it
     * back with getParam.
     */
    public static final String ITEM = "sort_item";

    public View view;
    public final Context mContext;
    public List<SortItem<T>> items;


    public SortActionProvider(Context context) {
        super(context);
        mContext = context;
        items = new ArrayList<>();
    }

/**
 * With a view already present the adapter is rebuilt in place, but a null or empty list leaves the
 * existing drop-down as it was.
 */
public void setItems(List<SortItem<T>> items) {
        this.items = items;
        if (view != null)
            createDropDownList(view);
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.title_menu_sort_list, null);

        createDropDownList(view);

        // Each call inflates a fresh view and replaces the stored one, so setItems acts on the
        // most recently created view.
        this.view = view;

        return view;

    }
    private void createDropDownList(View view) {
        if (items != null && !items.isEmpty()) {
            DropDownList dropDownList = (DropDownList) view.findViewById(R.id.fragments);
            dropDownList.setAdapter(new DropSortAdapter<>(mContext, items));
            dropDownList.setVisibility(View.VISIBLE);
            dropDownList.setOnItemSelectionListener(new DropDownList.ItemSelectionListener<SortItem<T>>() {
                @Override
                public void onItemSelected(SortItem<T> item) {
                    if (getListener() != null) {
                        // The param is set before the callback so the listener can read the item;
                        // with no listener the selection is dropped and nothing is stored.
                        TitleMenuAction.ACTION_SORT.putParam(ITEM, item);
                        getListener().onMenuActionReceived(TitleMenuAction.ACTION_SORT);
                    }
                }
            });
        }
    }

    public List<SortItem<T>> getItems() {
        return items;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }


}
