/*
 * Lists the friends of the profile user from getUser() in a sticky-header RecyclerView. From the
 * list the user can open a friend's profile, write to a friend, or search for more users.
 * refreshData calls DataLoader.getUserFriends: for the current user it passes null and false, and
 * for anyone else it passes that user and true. The result is applied on the UI thread to the
 * user, the local friends list and the adapter. A FriendsEvent on the bus triggers the same
 * reload, so the fragment stays registered from onCreate to onDestroy.
 */
package com.ik.flightherolib.information.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.FriendAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.FriendsEvent;
import com.ik.flightherolib.views.EmptyRecyclerView;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class UserFriendsFragment extends BaseProfileFragment {

    /**
     * This list is owned by the fragment and handed to the adapter; refreshes clear and refill it
     * rather than replace it.
     */
    public List<UserItem> friends = new ArrayList<>();
    public FriendAdapter friendAdapter;
    public EmptyRecyclerView recyclerView;
    public View emptyView;
    public FloatingActionButton searchUserButton;

    public static UserFriendsFragment newInstance() {
        UserFriendsFragment fragment = new UserFriendsFragment();
        fragment.setArguments(R.layout.fragment_user_friends);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        emptyView = view.findViewById(R.id.empty);
        searchUserButton = (FloatingActionButton) view.findViewById(R.id.searsh_user);
        // The button library takes the pre-AndroidX RecyclerView, so its scroll hiding is wired here.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Scrolling down (dy > 0) hides the search button, scrolling up shows it, and dy
                // == 0 leaves it unchanged.
                if (dy > 0) {
                    searchUserButton.hide();
                } else if (dy < 0) {
                    searchUserButton.show();
                }
            }
        });
        // Each action starts its own activity with the chosen user as an extra: "user_item" for
        // the profile screen and "user" for the chat screen.
        friendAdapter = new FriendAdapter(getContext(), new FriendAdapter.OnUserActionListener() {
            @Override
            public void onOpenProfile(UserItem user) {
                Intent intent = new Intent(getContext(), UserProfileActivity.class);
                intent.putExtra("user_item", user);
                startActivity(intent);
            }

            @Override
            public void onWriteMessage(UserItem user) {
                Intent intent = new Intent(getContext(), ChatActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(friendAdapter);

        searchUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserSearchActivity.class);
                // Passes the profile user to the search screen under the "user" key.
                intent.putExtra("user", getUser());
                startActivity(intent);
            }
        });

        refreshData();

    }

    @Override
    public void refreshData() {
        // With no profile user, nothing loads and the load indicator is never started.
        if (getUser() == null) return;

        startLoadIndicator();
        DataLoader.getUserFriends(GlobalUser.isCurrent(getUser()) ? null : getUser(),
                !GlobalUser.isCurrent(getUser()), new DataLoader.AsyncCallback<List<UserItem>>() {
                    @Override
                    public void onResult(final List<UserItem> result) {
                        // A result that arrives after the fragment has left its activity is
                        // dropped, because there is no activity to run the UI update on.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoadIndicator();
                                    // The indicator stops for every result, but a null result
                                    // leaves the current list and the user's friends unchanged.
                                    if (result != null && getUser() != null) {
                                        getUser().setFriends(result);
                                        friends.clear();
                                        friends.addAll(result);
                                        friendAdapter.setData(friends);
                                        recyclerView.setEmptyView(emptyView);
                                        // For another user's profile, the user's friends are set
                                        // again, this time to the fragment's own list object,
                                        // which later refreshes clear and refill in place.
                                        if (!GlobalUser.isCurrent(getUser())) {
                                            getUser().setFriends(friends);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
    }

    @Subscribe
    public void updateFriends(FriendsEvent event) {
        refreshData();
    }
}
