/*
 * Shows a drop-down list of BaseInfoItem entries in the title menu. Picking an entry stores it
 * under ITEM on ACTION_CHANGE_ITEM and sends that action to the listener. Items can be given
 * before or after the view exists, because the inflated view is kept so setItems can rebuild the
 * list on it.
 */
package com.ik.flightherolib.titlemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.DropListAdapter;
import com.ik.flightherolib.info.BaseInfoItem;
import com.ik.flightherolib.views.DropDownList;

import java.util.ArrayList;
import java.util.List;

public class FragmentListActionProvider extends AbstractMenuActionProvider {
    public static final String ITEM = "item";

    public final Context mContext;
    public List<BaseInfoItem> items;
    public View view;

    public FragmentListActionProvider(Context context) {
        super(context);
        mContext = context;
        items = new ArrayList<>();
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.title_menu_fragment_list, null);
        createDropDownList(view);
        // Kept so that a later setItems can rebuild the drop-down on this same view.
        this.view = view;
        return view;
    }

    public void setItems(List<BaseInfoItem> items) {
        this.items = items;
        // Before the view exists, the items are only stored and are used once onCreateActionView
        // runs.
        if (view != null) {
            createDropDownList(view);
        }
    }

    public List<BaseInfoItem> getItems() {
        return items;
    }

    private void createDropDownList(View view) {
        // A null or empty list leaves the drop-down as it was, with its layout visibility and any
        // earlier adapter. For example, setItems with an empty list after a filled one still shows
        // the old entries.
        if (items != null && !items.isEmpty()) {
            DropDownList fragments = (DropDownList) view.findViewById(R.id.fragments);
            fragments.setAdapter(new DropListAdapter(mContext, items));
            fragments.setVisibility(View.VISIBLE);
            // Each rebuild sets a fresh adapter and a fresh selection listener.
            fragments.setOnItemSelectionListener(new DropDownList.ItemSelectionListener<BaseInfoItem>() {
                @Override
                public void onItemSelected(BaseInfoItem item) {
                    // Without a listener, a selection is ignored.
                    if (getListener() != null) {
                        TitleMenuAction.ACTION_CHANGE_ITEM.putParam(ITEM, item);
                        getListener().onMenuActionReceived(TitleMenuAction.ACTION_CHANGE_ITEM);
                    }
                }
            });
        }
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }
}
