/*
 * Currency picker. It loads parallel code, name and flag arrays from resources, shows them in a
 * sticky-header list and hands the toolbar search box to CurrencySearchPhantom for filtering.
 * Tapping a currency posts a CurrencySelectEvent on the bus and closes the screen, so the caller
 * gets the choice through the bus rather than an activity result. The close icon in the toolbar
 * acts like Back.
 */
package com.ik.flightherolib;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.adapters.ControlAdapterNew;
import com.ik.flightherolib.adapters.CurrencyAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.CurrencySelectEvent;
import com.ik.flightherolib.objects.CurrencyItem;
import com.ik.flightherolib.phantoms.search.CurrencySearchPhantom;

import java.util.HashMap;
import java.util.Map;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class CurrencySearchActivity extends BaseFragmentActivity {

    public CurrencyAdapter adapter;
    public RecyclerView recyclerView;
    public Map<String, String> codeToName;
    public String[] codes;
    public String[] names;
    public String[] flags;
    public CurrencySearchPhantom searchPhantom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_search);
        codeToName = new HashMap<>();
        codes = getResources().getStringArray(R.array.currency_code);
        names = getResources().getStringArray(R.array.currency_name);
        flags = getResources().getStringArray(R.array.currency_flag);
        // codes, names and flags are parallel arrays matched by index; if names is shorter than
        // codes, this loop throws. A duplicate code keeps the last name.
        for (int i = 0; i < codes.length; i++) {
            codeToName.put(codes[i], names[i]);
        }
        recyclerView = findViewById(R.id.listview);

        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        adapter = new CurrencyAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ControlAdapterNew.OnItemClickListener<CurrencyItem>() {
            @Override
            public void onItemClick(CurrencyItem data) {
                BusProvider.post(new CurrencySelectEvent(data));
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);

        // The search phantom is built here because it needs the action view of menu_search, which
        // exists only after the menu is inflated. It also reuses the recyclerView and adapter
        // created in onCreate. expand() opens the search field at once.
        searchPhantom = new CurrencySearchPhantom(codes, names, flags, searchItem.getActionView(), recyclerView, adapter);
        searchPhantom.setHint(getResources().getString(R.string.currency_search));
        searchPhantom.expand();

        return true;
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        // The navigation icon is swapped for a close icon, but tapping it still runs
        // onBackPressed.
        toolbar.setNavigationIcon(R.drawable.icn_white_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
