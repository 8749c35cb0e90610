/*
 * Lets the user pick a friend to start a new conversation with. Friends marked isMyFriend are
 * taken from the current user. If there are none, the list is loaded from the server instead;
 * either way it is sorted by name and shown with sticky headers. Typing in the toolbar search view
 * filters the adapter on every change. Picking a friend posts a CreateNewChatBus with that user
 * and closes the activity.
 */
package com.ik.flightherolib.information.account;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.SortedFriendsAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.CreateNewChatBus;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class NewChatSearchActivity extends BaseFragmentActivity {

    public SortedFriendsAdapter friendsAdapter;

    public RecyclerView recyclerView;

    public SearchView searchView;

    /**
     * Friends shown in the adapter; filled in onCreate or by the load in initUI.
     */
    public List<UserItem> friends = new ArrayList<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new_chat);
        setTitle(R.string.new_conversation);

        // Only entries with isMyFriend set are kept.
        for (UserItem userItem : GlobalUser.getInstance().getUserItem().getFriends()) {
            if (userItem.isMyFriend) {
                friends.add(userItem);
            }
        }

        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so a second inflate does not add the search item twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_friends_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Runs every time the menu is prepared, so the search view and its listeners are set up
        // again each time.
        final SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        final View searchViewMenuItem = MenuItemCompat.getActionView(searchMenuItem);
        searchView = (SearchView) searchViewMenuItem.findViewById(R.id.search_view);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        final AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        searchView.setQueryHint(getResources().getString(R.string.name_hint));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every text change, including clearing the field, filters the list again.
                performSearch(query.toString());

                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.setIconified(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing hides the keyboard and clears focus before the view is iconified
                // again.
                if (getCurrentFocus() != null) {
                    final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    getCurrentFocus().clearFocus();
                }
                searchView.setIconified(true);
                return true;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icn_white_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public final void initUI() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        friendsAdapter = new SortedFriendsAdapter();
        recyclerView.setAdapter(friendsAdapter);

        if (friends.isEmpty()) {
            // Runs only when no friends came from the current user. The result replaces the list,
            // is sorted by name and is handed to the adapter.
            DataLoader.getUserFriends(null, true, new DataLoader.AsyncCallback<List<UserItem>>() {
                @Override
                public void onResult(List<UserItem> items) {
                    friends.clear();
                    friends.addAll(items);
                    Collections.sort(friends, UserItem.getComparatorByName());
                    friendsAdapter.setData(friends);
                }
            });
        } else {

            Collections.sort(friends, UserItem.getComparatorByName());
            friendsAdapter.setData(friends);
        }

        friendsAdapter.setOnItemClickListener(new SortedFriendsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserItem userItem) {
                // The chosen user goes out on the bus, and the activity finishes right after.
                BusProvider.post(new CreateNewChatBus(userItem));
                finish();
            }
        });
    }

    /**
     * Filtering goes through the adapter's Filter, and the section headers are kept visible while
     * results are shown.
     */
    public void performSearch(String query) {
        friendsAdapter.getFilter().filter(query);
        friendsAdapter.setHeaderViewVisible(true);
    }
}
