/*
 * Shows a user's profile with one menu action that adds or removes that user as a friend. initUI
 * loads the profile and merges it into userItem. It then calls checkFriend, whose answer sets the
 * isMyFriend and isMyRequest flags. The menu icon is picked from these two flags each time
 * invalidateOptionsMenu rebuilds the menu. A tap on the action changes the flags locally before
 * the server call and rebuilds the menu when the call returns.
 */
package com.ik.flightherolib.information.account;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;

public class UserProfileActivity extends BaseProfileActivity {

    @Override
    public void initUI() {
        super.initUI();
        setTitle(userItem.getName());
        spinnerNav.setVisibility(View.GONE);
        loadProfile();
    }

    public final void loadProfile() {

        DataLoader.getProfile(userItem, new DataLoader.AsyncCallback<UserItem>() {
            @Override
            public void onResult(final UserItem result) {
                // The merged profile is shown before the friendship check, so the page updates
                // without waiting for the second request.
                userItem.merge(result);
                updateUI();
                DataLoader.checkFriend(userItem, new DataLoader.AsyncCallback<DataLoader.UserRelations>() {
                    @Override
                    public void onResult(DataLoader.UserRelations res) {
                        // Each case sets both flags, so no earlier value is kept.
                        switch (res){
                            case FRIEND: userItem.isMyFriend = true;
                            userItem.isMyRequest = false;
                            break;
                            case MY_REQUEST: userItem.isMyRequest = true;
                            userItem.isMyFriend = false;
                            break;
                            // A request from the other user clears both flags, the same as the
                            // default, so the menu shows the add icon.
                            case USER_REQUEST: userItem.isMyRequest = false;
                            userItem.isMyFriend = false;
                            break;
                            default: userItem.isMyFriend = false;
                            userItem.isMyRequest = false;
                        }
                        invalidateOptionsMenu();
                    }
                });
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_friend_relation, menu);
        MenuItem addFriendItem = menu.findItem(R.id.action_friend_relation);
        if (addFriendItem != null) {
            addFriendItem.setVisible(true);
        }

        // The remove icon appears when the user is a friend or has a pending request of ours;
        // otherwise the add icon appears. For example, isMyFriend false and isMyRequest true gives
        // the remove icon.
        addFriendItem.setIcon(userItem.isMyFriend || userItem.isMyRequest ?
                R.drawable.icn_white_person_remove : R.drawable.icn_white_person_add);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_friend_relation) {
            // With neither flag set, a friend request is sent and isMyRequest becomes true at
            // once. In every other case, including a pending request of ours, the friendship is
            // deleted and both flags are cleared. Either way, the menu is rebuilt when the server
            // call returns.
            if (!userItem.isMyFriend && !userItem.isMyRequest) {
                userItem.isMyRequest = true;
                DataLoader.addToFriend(userItem, new DataLoader.AsyncCallback() {
                    @Override
                    public void onResult(Object data) {
                        UserProfileActivity.this.invalidateOptionsMenu();
                    }
                });
            } else {
                userItem.isMyFriend = false;
                userItem.isMyRequest = false;
                DataLoader.deleteFriend(userItem, new DataLoader.AsyncCallback() {
                    @Override
                    public void onResult(Object data) {
                        UserProfileActivity.this.invalidateOptionsMenu();
                    }
                });
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
