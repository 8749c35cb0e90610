/*
 * Drives a user search box: each text change restarts a two-second delay, after which refresh
 * either clears the list or starts a SearchTask, cancelling any earlier one. The task takes one of
 * two paths. When the profile shown belongs to the signed-in user, it asks the server for users
 * matching the lowercased name. Otherwise it filters that profile's friend list, which is fetched
 * and relation-checked once and then cached in users. Found users get their friend and request
 * flags from DataLoader.checkFriend and go into a results list shared with refresh's onDone, which
 * sorts friends first and hands the list to the adapter.
 */
package com.ik.flightherolib.phantoms.search;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;

import com.ik.flightherolib.adapters.UserAdapter;
import com.ik.flightherolib.filters.UserFilter;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserSearchPhantom implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    public final View emptyView;
    public final EmptyRecyclerView listView;
    public UserAdapter adapter;
    public ProgressBar progressBar;

    /**
     * Holds the latest SearchTask so that searchRun can cancel it before starting the next one.
     */
    public AsyncTask searchTask = null;
    public UserItem currentUser;
    /**
     * Friend list of currentUser, filled by the first search that does not go to the server and
     * reused by every later one; null until then.
     */
    public List<UserItem> users;
    /**
     * True when currentUser is the signed-in user; searches then go to the server by name instead
     * of through currentUser's friends.
     */
    public boolean selfSearch;
    public Activity activity;

    /**
     * Built without a Looper argument, so it posts onto the looper of the thread that constructs
     * this object, and pendingSearch runs there.
     */
    public Handler handler = new Handler();
    /**
     * The delayed search for the latest query text, replaced on every change so that only the last
     * text typed within two seconds is searched.
     */
    public Runnable pendingSearch;

    public UserSearchPhantom(EmptyRecyclerView listView, UserAdapter adapter, ProgressBar progressBar, View emptyView, UserItem user, Activity activity) {
        this.listView = listView;
        this.adapter = adapter;
        this.progressBar = progressBar;
        this.emptyView = emptyView;
        this.listView.setAdapter(adapter);
        this.currentUser = user;
        this.selfSearch = GlobalUser.isCurrent(currentUser);
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submits to SearchView's default handling; searching is driven
        // only by text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        // The spinner shows at once, including during the two-second wait, and stays until
        // refresh, onClose or stop hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Dropping the previous runnable debounces typing: typing 'a', 'ab', 'abc' within two
        // seconds searches only 'abc', two seconds after the last key.
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }

        pendingSearch = new Runnable() {
            @Override
            public void run() {
                refresh(query);
            }
        };

        handler.postDelayed(pendingSearch, 2000);

        return true;
    }

    public void refresh(String query) {
        // Blank text such as '   ' starts no task and shows an empty list with the empty view.
        if (TextUtils.isEmpty(query.trim())) {
            adapter.setData(new ArrayList<UserItem>());
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // This list is shared with SearchTask, whose callbacks fill it; the onDone below reads
            // it each time it runs.
            final List<UserItem> results = new ArrayList<>();
            searchRun(query, results, new Runnable() {
                @Override
                public void run() {

                    // An empty result also replaces the adapter's previous data, and the empty
                    // view reflects it.
                    if (!results.isEmpty()) {
                        // friends first
                        Collections.sort(results, new Comparator<UserItem>() {
                            @Override
                            public int compare(final UserItem object1, final UserItem object2) {
                                // Reversed Boolean order puts true first: with object1 not a
                                // friend and object2 a friend, true.compareTo(false) is 1, so
                                // object1 sorts after object2.
                                return Boolean.valueOf(object2.isMyFriend).compareTo(Boolean.valueOf(object1.isMyFriend));
                            }
                        });
                    }

                    adapter.setData(results);
                    adapter.notifyDataSetChanged();

                    // The visibility changes are posted to the UI thread because onDone is also
                    // called from DataLoader callbacks, not only from onPostExecute; with no
                    // activity they are skipped and the spinner stays visible.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                }
            });
        }
    }

    public void searchRun(String query, List<UserItem> results, Runnable onDone) {
        if (searchTask != null) {
            // cancel(true) marks the old task cancelled, so its callbacks see isCancelled and stop
            // calling onDone, and its onPostExecute does not run.
            searchTask.cancel(true);
        }
        searchTask = new SearchTask(results, query, onDone).execute(query);
    }

    @Override
    public boolean onClose() {
        // Clears the list and shows the empty view; returning true reports the close to SearchView
        // as handled.
        adapter.setData(new ArrayList<UserItem>());
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        return true;
    }

    public void stop() {
        // Clears the list and hides the spinner like onClose, but leaves the empty view's
        // visibility unchanged.
        adapter.setData(new ArrayList<UserItem>());
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs one search for query into results. onDone is called from onPostExecute on the
     * cached-friends path and for an empty friend list; otherwise it is called directly from
     * DataLoader callbacks.
     */
    public class SearchTask extends AsyncTask<String, Void, Boolean> {

        public final String query;
        public final List<UserItem> results;
        public final Runnable onDone;

        public SearchTask(List<UserItem> results, String query, Runnable onDone) {
            this.results = results;
            this.query = query;
            this.onDone = onDone;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so every task starts from an empty
            // list.
            results.clear();
        }

        @Override
        public Boolean doInBackground(String... params) {
            // An empty query falls through to return false, so onDone never runs.
            if (!TextUtils.isEmpty(query)) {

                if (selfSearch) {
                    // FoundUsersCallback fills results here and the method returns false below, so
                    // onPostExecute does nothing for this path.
                    DataLoader.findUserByName(query.toLowerCase(), new FoundUsersCallback());
                } else {
                    // On the first friends search, the friends are copied and each one's relation
                    // is checked asynchronously; the flags stay set on the cached items for later
                    // searches.
                    if (users == null) {
                        users = new ArrayList<>();
                        users.addAll(currentUser.getFriends());

                        if (users.isEmpty()) {
                            // With no friends, true makes onPostExecute run onDone with the empty
                            // list, which shows the empty view.
                            return true;
                        }

                        // A one-element array lets the anonymous callback increment it. It counts
                        // answers, not added items, because the signed-in user gets an answer but
                        // is left out of results.
                        final int[] count = {0};
                        for (int i = 0; i < users.size(); i++) {
                            final UserItem item = users.get(i);

                            if (users != null) {
                                DataLoader.checkFriend(item, new DataLoader.AsyncCallback<DataLoader.UserRelations>() {
                                    @Override
                                    public void onResult(DataLoader.UserRelations result) {
                                        switch (result) {
                                            case FRIEND:
                                                item.isMyFriend = true;
                                                break;
                                            case MY_REQUEST:
                                                item.isMyRequest = true;
                                                break;
                                            case USER_REQUEST:
                                                item.isMyRequest = false;
                                                break;
                                            default:
                                                item.isMyFriend = false;
                                        }

                                        if (!GlobalUser.isCurrent(item)) {
                                            results.add(item);
                                        }

                                        // Filtering and onDone happen once every friend's
                                        // check has answered.
                                        if (++count[0] == users.size()) {
                                            new UserFilter().filterOutSearch(results, query);
                                            // A task cancelled by a newer search still filters its
                                            // own list but no longer calls onDone.
                                            if (!SearchTask.this.isCancelled() && onDone != null) {
                                                onDone.run();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // Later searches filter a copy of the cached friends synchronously and
                        // return true, so onPostExecute runs onDone on the UI thread.
                        results.addAll(users);
                        new UserFilter().filterOutSearch(results, query);
                        return true;
                    }
                }
            }
            // The asynchronous paths return false and call onDone from their callbacks instead.
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                if (onDone != null) {
                    onDone.run();
                }
            }
        }

        /**
         * Receives the server's matches for a search of the signed-in user's own profile.
         */
        public class FoundUsersCallback implements DataLoader.AsyncCallback<List<UserItem>> {
            @Override
            public void onResult(List<UserItem> result) {

                // With no matches other than the signed-in user onDone runs once, so the spinner
                // hides and the empty view shows.
                boolean hasOthers = false;
                for (final UserItem item : result) {
                    if (!GlobalUser.isCurrent(item)) {
                        hasOthers = true;
                    }
                }
                if (!hasOthers && !SearchTask.this.isCancelled() && onDone != null) {
                    onDone.run();
                }

                // Each other user is relation-checked separately, and every answer adds that user
                // and runs onDone again, so the list grows and is re-sorted as answers arrive; two
                // matches mean two onDone runs.
                for (final UserItem item : result) {
                    if (!GlobalUser.isCurrent(item) && result != null) {
                        DataLoader.checkFriend(item, new DataLoader.AsyncCallback<DataLoader.UserRelations>() {
                            @Override
                            public void onResult(DataLoader.UserRelations result) {
                                switch (result) {
                                    case FRIEND:
                                        item.isMyFriend = true;
                                        break;
                                    case MY_REQUEST:
                                        item.isMyRequest = true;
                                        break;
                                    case USER_REQUEST:
                                        item.isMyRequest = false;
                                        break;
                                    default:
                                        item.isMyFriend = false;
                                }

                                results.add(item);
                                if (!SearchTask.this.isCancelled() && onDone != null) {
                                    onDone.run();
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
