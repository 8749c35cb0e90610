/*
 * Lists the user's rating history for one type, newest-first order being whatever sorting and
 * reversing produce below. The type is taken from the HISTORY_TYPE extra and defaults to travel.
 * onCreate reads the type, sets the localized title and requests the matching history.
 * historyListener sorts the response and puts a new adapter on the list.
 */
package com.ik.flightherolib.information.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.apihelper.Request;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.HistoryRatingsAdapter;
import com.ik.flightherolib.objects.HistoryRatingItem;
import com.ik.flightherolib.objects.UserRatingItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.util.Collections;
import java.util.List;

public class RatingHistoryActivity extends BaseFragmentActivity {

    /**
     * Intent extra key for the history type; a missing extra or missing bundle keeps TRAVEL.
     */
    public static String HISTORY_TYPE = "HISTORY_TYPE";

    public ListView listView;
    public HistoryRatingsAdapter historyAdapter;

    public int historyType = UserRatingItem.TRAVEL;

    public Request.Listener historyListener = new Request.Listener<List<HistoryRatingItem>>() {
        @Override
        public void onResponse(List<HistoryRatingItem> object) {
            // Sorts the received list in place with the date comparator, then reverses it, so rows
            // appear in the opposite of that comparator's order.
            Collections.sort(object, HistoryRatingItem.getComparatorDate());
            Collections.reverse(object);
            historyAdapter = new HistoryRatingsAdapter(RatingHistoryActivity.this, object);
            listView.setAdapter(historyAdapter);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_history);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            historyType = extras.getInt(HISTORY_TYPE, UserRatingItem.TRAVEL);
        setTitle(LocaleController.getRatingTitleLocale(historyType));

        listView = findViewById(R.id.list);

        // Any type other than TRAVEL loads the social history.
        if (historyType == UserRatingItem.TRAVEL)
            AppRest.getTravelHistory(0, 0, historyListener);
        else
            AppRest.getSocialHistory(0, 0, historyListener);

    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        // The toolbar's navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
