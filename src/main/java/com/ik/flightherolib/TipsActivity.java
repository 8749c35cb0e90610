/*
 * Resolves every string id in TIPS once in onCreate and lists the texts in array order, one
 * item_tip row each. The toolbar's navigation button goes back.
 */
package com.ik.flightherolib;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Info" screen of the drawer: every hint the app shows as an overlay tip, listed in one place.
 */
public class TipsActivity extends BaseFragmentActivity {

    /**
     * The array order is the display order; a new tip appears here only once its string id is
     * added.
     */
    public static final int[] TIPS = {
            R.string.tip_right_menu,
            R.string.tip_authorize,
            R.string.tip_add_fav,
            R.string.tip_change_list,
            R.string.tip_search_filter,
            R.string.tip_swap_airports,
            R.string.tip_time_range,
            R.string.tip_board_filter,
            R.string.tip_create_trip,
            R.string.tip_trip_edit,
            R.string.tip_trip_view,
            R.string.tip_custom_place,
            R.string.tip_place_list,
            R.string.tip_search_area,
            R.string.tip_search_area_drag
    };

    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips, true, false);
        // The strings are resolved up front, so the adapter holds plain text in the current
        // locale.
        List<String> texts = new ArrayList<>();
        for (int tip : TIPS) {
            texts.add(getString(tip));
        }
        listView = findViewById(R.id.tips_list);
        // ArrayAdapter puts each string into the tip_text view of an item_tip row.
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_tip, R.id.tip_text, texts));
    }

    @Override
    public void onPrepareToolBar(Toolbar bar) {
        super.onPrepareToolBar(bar);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle(R.string.tips_title);
    }
}
