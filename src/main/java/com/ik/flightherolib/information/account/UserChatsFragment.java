/*
 * Shows the chats held by GlobalUser as a list of each chat's latest message, newest first, and
 * opens a chat in the chat_content container. Chat data reaches the adapter two ways: refreshData
 * loads it through DataLoader.getChats, and updateChats re-reads it whenever a ChatsEvent arrives
 * on the bus. Both paths sort and rebuild chatAdapter.list the same way. A CreateNewChatBus event
 * only stores a pending ChatFragment, which onResume commits. The add button hides while a chat is
 * open, and a back-stack listener shows it again once the back stack is empty.
 */
package com.ik.flightherolib.information.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ChatAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.ChatsEvent;
import com.ik.flightherolib.bus.CreateNewChatBus;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.ChatItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.webdata.WebData;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserChatsFragment extends BaseProfileFragment {

    public List<ChatItem> chats;
    public ChatAdapter chatAdapter;
    public ListView listView;
    public View emptyView;
    public FloatingActionButton addChatButton;
    public Toast toast;

    /**
     * Chat requested by a CreateNewChatBus event, waiting for onResume to commit it and reset this
     * to null; null means nothing is waiting.
     */
    public ChatFragment pendingChatFragment = null;

    /**
     * Kept so onDestroyView can remove this exact instance from the activity's fragment manager;
     * left registered, it would keep touching addChatButton after the view is gone.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    public static UserChatsFragment newInstance() {
        UserChatsFragment fragment = new UserChatsFragment();
        fragment.setArguments(R.layout.fragment_user_chats);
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
    public void onDestroyView() {
        // Removed before super.onDestroyView, while getActivity() can still reach the fragment
        // manager the listener was added to.
        if (backStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Commits the chat stored by openNewChat and adds it to the back stack, so Back returns to
        // this list; clearing the field stops the same chat from opening again on the next resume.
        if (pendingChatFragment != null) {
            FragmentManager fragmentManager = this.getParentActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.chat_content, pendingChatFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            pendingChatFragment = null;
        }

        // chatAdapter is created in onViewCreated, which runs before onResume, so it is set by
        // this point.
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.list);
        addChatButton = (FloatingActionButton) view.findViewById(R.id.add_chat);
        addChatButton.attachToListView(listView);
        emptyView = view.findViewById(R.id.empty);
        // A tap opens a ChatFragment for the user returned by the tapped chat's findUser and
        // pushes it onto the back stack. The add button is hidden until the back-stack listener
        // sees the stack empty again.
        chatAdapter = new ChatAdapter(new ChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                FragmentManager fragmentManager = UserChatsFragment.this.getParentActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.chat_content, ChatFragment.newInstance(chats.get(pos).findUser()));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                addChatButton.setVisibility(View.GONE);
            }
        });

        listView.setAdapter(chatAdapter);

        addChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), NewChatSearchActivity.class));
            }
        });
        // The first load starts as soon as the list and adapter exist, because refreshData writes
        // into both.
        refreshData();

        if (getActivity() != null) {
            backStackListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // A count of 0 means every chat fragment has been popped, for example after
                    // the user backs out of the last open chat, so the add button returns.
                    int backStackEntryCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                    if (backStackEntryCount == 0) {
                        addChatButton.setVisibility(View.VISIBLE);
                    }
                }
            };
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        }

    }

    @Subscribe
    public void openNewChat(CreateNewChatBus bus) {
        // An event without a user is ignored, leaving any earlier pending chat in place.
        if (bus.userItem != null) {
            pendingChatFragment = ChatFragment.newInstance(bus.userItem);
            addChatButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshData() {
        // The load runs only when a network is available. Otherwise an "internet off" toast is
        // shown and only the empty view is attached.
        if (WebData.isNetworkAvailable()) {
            startLoadIndicator();

            DataLoader.getChats(new DataLoader.AsyncCallback() {
                @Override
                public void onResult(Object data) {
                    stopLoadIndicator();
                    chats = GlobalUser.getInstance().getChats();
                    // Orders chats by the date of their last message, newest first, because rhs is
                    // compared against lhs. For example, chat A ending on day 5 and chat B ending
                    // on day 3 give B.date.compareTo(A.date) < 0, so A comes first.
                    Collections.sort(chats, new Comparator<ChatItem>() {
                        @Override
                        public int compare(ChatItem lhs, ChatItem rhs) {
                            return rhs.messageItems.get(rhs.messageItems.size() - 1).date.compareTo(
                                    lhs.messageItems.get(lhs.messageItems.size() - 1).date);
                        }
                    });
                    // The adapter holds only one message per chat, the last one, and chats with no
                    // messages are left out of the list.
                    chatAdapter.list.clear();
                    for (ChatItem item : chats){
                        if (!item.messageItems.isEmpty()) {
                            chatAdapter.list.add(item.messageItems.get(item.messageItems.size() - 1));
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    // The empty view is attached only once a result arrives, so the placeholder
                    // stays hidden while the first load is running.
                    listView.setEmptyView(emptyView);
                }
            });

        } else {
            // The previous toast is cancelled so that repeated refreshes replace the message
            // instead of queuing several toasts.
            if (toast != null) toast.cancel();
            toast = Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT);
            toast.show();
            listView.setEmptyView(emptyView);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Repeats the offline toast each time this page becomes visible without a network.
        if (isVisibleToUser && !WebData.isNetworkAvailable()) {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Repeats the sort and rebuild from refreshData on GlobalUser's current chats. Only the
     * adapter notification goes through runOnUiThread, and it is skipped when there is no parent
     * activity.
     */
    @Subscribe
    public void updateChats(ChatsEvent event) {
        chats = GlobalUser.getInstance().getChats();
        chatAdapter.list.clear();
        Collections.sort(chats, new Comparator<ChatItem>() {
            @Override
            public int compare(ChatItem lhs, ChatItem rhs) {
                return rhs.messageItems.get(rhs.messageItems.size() - 1).date.compareTo(
                        lhs.messageItems.get(lhs.messageItems.size() - 1).date);
            }
        });
        for (ChatItem item : chats){
            if (!item.messageItems.isEmpty()) {
                chatAdapter.list.add(item.messageItems.get(item.messageItems.size() - 1));
            }
        }
        if (getParentActivity() != null) {
            getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
