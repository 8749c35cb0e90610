/*
 * Lists the developers' room sections and shows a load indicator while the support texts load. The
 * indicator stops in the load callback, or at once when offline. All three section items get the
 * same FragmentLoadReady instance.
 */
package com.ik.flightherolib.info.devinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.SupportParse;
import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.info.BaseInfoItem;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.views.ListLinearLayout;
import com.ik.flightherolib.webdata.WebData;

/**
 * Developers' room: info, FAQ and contacts, each a DevelopersRoom*Fragment. Their texts come from
 * SupportParse, which is loaded on create; the items open once that load has finished.
 */
public class DevelopersRoomActivity extends AbstractInfoActivity<BaseGroupObject> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The indicator is keyed by SupportParse.class, and each stop call below must use the same
        // key.
        startLoadIndicator(SupportParse.class);
        SupportParse.getInstance().getDataParse(new Runnable() {
            @Override
            public void run() {
                stopLoadIndicator(SupportParse.class);
            }
        });
        // Offline the cache is read at once and no callback follows.
        if (!WebData.isNetworkAvailable()) {
            stopLoadIndicator(SupportParse.class);
        }
    }

    @Override
    public void onListCreate(Bundle savedInstanceState, ListLinearLayout infoList) {
        super.onListCreate(savedInstanceState, infoList);
        // A single instance is passed to all three items.
        FragmentLoadReady ready = new FragmentLoadReady();
        // Each item gets its fragment, the shared row layout and an ItemTitle that writes its
        // section name.
        addItem(new BaseInfoItem(R.string.info, DevelopersRoomInfoFragment.newInstance(), R.layout.item_info_dev_room,
                new ItemTitle(R.string.info), ready));
        addItem(new BaseInfoItem(R.string.faq, DevelopersRoomFaqFragment.newInstance(), R.layout.item_info_dev_room,
                new ItemTitle(R.string.faq), ready));
        addItem(new BaseInfoItem(R.string.contacts, DevelopersRoomContactsFragment.newInstance(), R.layout.item_info_dev_room,
                new ItemTitle(R.string.contacts), ready));
    }

    /**
     * Both favourite actions do nothing on this screen.
     */
    @Override
    public void addToFavorites() {
    }

    @Override
    public void removeFromFavorites() {
    }

    /**
     * Writes the section name into the item row.
     */
    public static class ItemTitle implements BaseInfoItem.ViewCreator {
        public final int titleRes;

        public ItemTitle(int titleRes) {
            this.titleRes = titleRes;
        }

        /**
         * Sets the title on the row view passed in and returns that same view. The row layout must
         * contain dev_room_item_title.
         */
        @Override
        public View onViewCreate(LayoutInflater layoutInflater, View view) {
            ((TextView) view.findViewById(R.id.dev_room_item_title)).setText(titleRes);
            return view;
        }
    }
}
