/*
 * Shows a list of place types the user can select, with a reset button that clears the selection
 * via the adapter. Apply stores the adapter's items through the PlaceTypeUtils singleton and
 * finishes with RESULT_OK. The back key and the close icon finish with RESULT_CANCELED, so a
 * caller can tell whether the stored selection changed.
 */
package com.ik.flightherolib.information.trip;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.PlaceTypeAdapter;
import com.ik.flightherolib.utils.PlaceTypeUtils;

public class PlaceTypeActivity extends BaseFragmentActivity {

    public static final int CHOOSE_PLACE_TYPE = 1010;

    public PlaceTypeAdapter adapter;


    public final void initUI() {
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new PlaceTypeAdapter(this);
        listView.setAdapter(adapter);
        findViewById(R.id.bt_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.resetSelection();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity, so the caller
        // receives a cancel for every back exit.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_types);
        setTitle(R.string.place_type);
        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_apply, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_apply) {
            if (adapter != null) {
                // The selection is saved before setResult and finish, so the caller can read the
                // new types as soon as it receives RESULT_OK.
                PlaceTypeUtils.getInstance().saveSelectedTypes(adapter.getItemList());
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        return false;
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        // The navigation icon is replaced by a close icon that goes through onBackPressed, so
        // closing also reports RESULT_CANCELED.
        toolbar.setNavigationIcon(R.drawable.icn_white_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

}
