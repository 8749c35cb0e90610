/*
 * Runs a user search screen. It takes the user to act for from the launching intent's "user"
 * extra, or falls back to the logged-in global user. It builds a sticky-header list backed by
 * UserAdapter and hands the toolbar search view's query and close events to a UserSearchPhantom,
 * which drives the list, progress bar and empty view. While the activity is alive it is registered
 * on the event bus, so FriendsEvent posts patch the friend flags of users already shown.
 */
package com.ik.flightherolib.information.account;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.UserAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.phantoms.search.UserSearchPhantom;
import com.ik.flightherolib.utils.FriendsEvent;
import com.ik.flightherolib.views.EmptyRecyclerView;
import com.squareup.otto.Subscribe;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class UserSearchActivity extends BaseFragmentActivity {

    public UserAdapter adapter;
    public View emptyView;
    public ProgressBar progressBar;
    public EmptyRecyclerView recyclerView;
    public UserSearchPhantom searchPhantom;
    public UserItem user;

    /**
     * Must run after setContentView because it looks views up by id. The phantom is built last
     * because it needs the adapter, the three views and the resolved user.
     */
    public final void initUI() {
        recyclerView =  findViewById(R.id.list);
        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        emptyView = findViewById(R.id.empty);
        progressBar = findViewById(R.id.progress);
        // Row actions: opening a profile passes the row's user as "user_item", and writing a
        // message passes it as "user" to the chat screen.
        adapter = new UserAdapter(new UserAdapter.OnUserActionListener() {
            @Override
            public void onOpenProfile(UserItem user) {
                Intent intentProfile=new Intent(UserSearchActivity.this, UserProfileActivity.class);
                intentProfile.putExtra("user_item", user);
                startActivity(intentProfile);
            }

            @Override
            public void onWriteMessage(UserItem user) {
                Intent intentChat=new Intent(UserSearchActivity.this, ChatActivity.class);
                intentChat.putExtra("user", user);
                startActivity(intentChat);
            }
        });
        recyclerView.setAdapter(adapter);
        // The phantom receives the user field as it stands now, so onCreate must resolve user
        // before calling initUI.
        searchPhantom = new UserSearchPhantom(recyclerView, adapter,progressBar, emptyView, user, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        // Balanced by the unregister in onDestroy, so bus events reach this activity only between
        // the two calls.
        BusProvider.register(this);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            user = bundle.getParcelable("user");
        }
        // Covers both a missing extras bundle and a bundle with no "user" parcelable.
        if(user == null)
            user = GlobalUser.getInstance().getUserItem();
        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_friends_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Depends on initUI having already created searchPhantom, which is attached as a listener
        // below.
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // grab the menu item
        MenuItem menuItem = menu.findItem(R.id.action_search);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // obtain the SearchView
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(menuItem).findViewById(R.id.search_view);
        // pass serachable info tot the SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // customize search view look
        searchView.setIconified(false);
        searchView.setQueryHint(getResources().getString(R.string.search_friends));
        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        // Only the query text is enlarged, to 20sp, independent of screen density settings.
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // set search listener
        searchView.setOnQueryTextListener(searchPhantom);
        searchView.setOnCloseListener(searchPhantom);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Scans every adapter item and copies the request and friend flags onto each row whose user_id
     * matches the changed friend, then redraws once. Events with a null changeFriend are ignored.
     */
    @Subscribe
    public void updateFriends(FriendsEvent event) {
        if(event.changeFriend != null) {
            for(int i = 0; i < adapter.getCount(); i++){
                // Each listed item must have a non-null user_id, since equals is called on it.
                if(adapter.getItem(i).user_id.equals(event.changeFriend.user_id)) {
                    adapter.getItem(i).isMyRequest = event.changeFriend.isMyRequest;
                    adapter.getItem(i).isMyFriend = event.changeFriend.isMyFriend;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
