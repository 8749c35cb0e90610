/*
 * Shows a one-to-one chat with the user passed in the arguments, combining a REST history load
 * with live messages over a websocket. The socket connects on attach and closes on detach.
 * Incoming messages from the chat partner are appended to the adapter and the chat cache, and sent
 * messages go out over the socket and are appended locally. The chat comes from the GlobalUser
 * cache or from DataLoader.userChatJoin, and refreshData then swaps in the server history.
 * GlobalUser's open chat id is set on resume and join, and cleared on pause and detach; a long
 * press opens a popup to copy, quote or delete a message.
 */
package com.ik.flightherolib.information.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.apihelper.WebSocketDecorator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.MessageAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.ChatsEvent;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.ChatItem;
import com.ik.flightherolib.objects.server.MessageItem;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.webdata.WebData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;

public class ChatFragment extends BaseProfileFragment {

    /**
     * Destination that onMessage compares against; messages with any other destination are
     * ignored.
     */
    public static final String USER_RECEIVE_MESSAGE = "recive_message";

    /**
     * Pattern for the timestamp in quotes built by showMessageMenu: abbreviated weekday, two-digit
     * day, full month name, year and 24-hour time with seconds, in the default locale.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("EEE, dd MMMM yyyy, HH:mm:ss");

    /**
     * Null until it is found in the GlobalUser cache or returned by the join call. Sending,
     * incoming messages and refreshData all do nothing or are skipped while it is null.
     */
    public ChatItem chat;

    public EditText messageInput;

    public MessageAdapter messageAdapter;

    /**
     * Partner of this conversation, read from the "user" argument in onCreate.
     */
    public UserItem chatUser;

    public View rootView;

    /**
     * Latest message popup; kept so onStop and the keyboard layout listener can dismiss it.
     */
    public PopupWindow popupWindow;

    /**
     * Uses the application's display metrics, so it works even when the fragment has no context.
     * At a density of 2.0, 200 dp gives 400 px.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                FlightHero.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * The layout id goes to the base class's setArguments, and the user is stored under "user",
     * the key onCreate reads back.
     */
    public static ChatFragment newInstance(UserItem userItem) {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(R.layout.fragment_chat);
        fragment.getArguments().putParcelable("user", userItem);
        return fragment;
    }

    /**
     * Created with the fragment. It is connected in onAttach and closed in onDetach, so it
     * outlives view recreation.
     */
    public WebSocketDecorator socket = new WebSocketDecorator(AppRest.WSOCKETS_CONNECT_URL, AppRest.BEHAVIOR_MEDIATOR) {

        @Override
        public void onMessage(Message message) {
            if (message.getDestination().equals(USER_RECEIVE_MESSAGE)) {
                final MessageItem serverItem = new MessageItem();
                serverItem.fromId = message.getData().path("from").asText();
                // Only text from the open chat's partner is shown, and never text whose sender is
                // the current user; sent messages are appended by the send button instead. The
                // activity check skips messages that arrive after the fragment has left its
                // activity.
                if (getActivity() != null && chat != null && serverItem.fromId.equals(chatUser.user_id)
                        && !serverItem.fromId.equals(GlobalUser.getInstance().getUserItem().user_id)) {
                    serverItem.toId = GlobalUser.getInstance().getUserItem().user_id;
                    serverItem.date = new Date();
                    serverItem.message = message.getData().path("text").asText();
                    serverItem.chatId = chat.serverId;
                    // Received messages get status 1; messages appended locally after sending get
                    // status 0.
                    serverItem.status = 1;
                    serverItem.user = chatUser;

                    // The adapter list, the chat cache and the bus event are all updated on the UI
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageAdapter.list.add(serverItem);
                            messageAdapter.notifyDataSetChanged();
                            chat.messageItems.add(serverItem);
                            BusProvider.post(new ChatsEvent());
                        }
                    });
                }
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // Reloading on every open picks up messages that arrived while no connection existed.
            // Before the chat is joined there is nothing to load yet; the join reloads it.
            if (chat != null) {
                refreshData();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        socket.connect();
    }

    /**
     * Reads the partner from the arguments and looks up a cached chat for that user id. The title
     * goes to the parent activity when there is one, otherwise to the hosting activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            chatUser = bundle.getParcelable("user");
        }

        if (chatUser != null) {
            chat = GlobalUser.getInstance().getChatByUserId(chatUser.user_id);
        }
        if (getParentActivity() != null) {
            getParentActivity().setTitle(chatUser.getName());
        } else {
            getActivity().setTitle(chatUser.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        socket.close();
        GlobalUser.getInstance().setOpenChatId("");
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalUser.getInstance().setOpenChatId("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty id is stored while no chat is joined; the join callback stores the real id
        // later.
        GlobalUser.getInstance().setOpenChatId(chat != null ? chat.serverId : "");
    }

    /**
     * Hides the soft keyboard and any open popup before the fragment stops.
     */
    @Override
    public void onStop() {
        if (getActivity().getCurrentFocus() != null) {
            final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        final ListView listView = (ListView) view.findViewById(R.id.list);
        messageInput = (EditText) view.findViewById(R.id.message);

        listView.setEmptyView(view.findViewById(R.id.empty));

        // Does nothing beyond a toast when offline, and nothing for empty input or before the chat
        // is joined. Otherwise the text is sent over the socket and appended locally with status
        // 0, without waiting for the server.
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!WebData.isNetworkAvailable()) {
                    Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
                    return;
                }
                final String message = messageInput.getText().toString();
                if (!TextUtils.isEmpty(message) && chat != null) {
                    messageInput.setText("");

                    final ObjectMapper objectMapper = new ObjectMapper();
                    final ObjectNode objectNode = objectMapper.createObjectNode();
                    objectNode.put("message_to", chatUser.user_id);
                    objectNode.put("text", message);
                    objectNode.put("chat_room", chat.serverId);
                    socket.sendMessage(objectNode);

                    final MessageItem messageItem = new MessageItem();
                    messageItem.fromId = GlobalUser.getInstance().getUserItem().user_id;
                    messageItem.toId = chatUser.user_id;
                    messageItem.date = new Date();
                    messageItem.message = message;
                    messageItem.chatId = chat.serverId;
                    messageItem.status = 0;
                    messageItem.user = GlobalUser.getInstance().getUserItem();

                    messageAdapter.list.add(messageItem);
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });

        // The adapter is created after the send listener is set, but that listener only reads it
        // when clicked.
        messageAdapter = new MessageAdapter(getContext());
        listView.setAdapter(messageAdapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                showMessageMenu(view, i);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        // A cached chat is reloaded at once. Otherwise the chat is joined first, and the input
        // gets focus with a forced keyboard, since there is no history to read yet.
        if (chat != null) {
            refreshData();
        } else {
            if (chat == null) {

                DataLoader.userChatJoin(chatUser, new DataLoader.AsyncCallback<ChatItem>() {

                    @Override
                    public void onResult(ChatItem chat) {
                        ChatFragment.this.chat = chat;
                        // Stores the joined chat's id here because onResume may already have
                        // stored an empty one.
                        GlobalUser.getInstance().setOpenChatId(chat != null ? chat.serverId : "");
                        if (chat != null) {
                            refreshData();
                        }
                    }
                });
            }
            if (messageInput != null) {
                messageInput.requestFocus();
                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageInput, 0);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

        // Dismiss the message popup once the soft keyboard takes up the screen
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height taken from the fragment's root compared with the window root. A gap above
                // 200 dp (400 px at density 2.0) is treated as the keyboard being shown.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > dpToPx(200)) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }

            }
        });
    }

    @Override
    public void refreshData() {
        startLoadIndicator();
        DataLoader.getMessages(chat, new DataLoader.AsyncCallback<List<MessageItem>>() {
            @Override
            public void onResult(List<MessageItem> messageItems) {
                stopLoadIndicator();
                chat.messageItems = messageItems;
                messageAdapter.list.clear();
                messageAdapter.list.addAll(chat.messageItems);
                messageAdapter.notifyDataSetChanged();
                if (messageAdapter.list.isEmpty() && messageInput != null && getContext() != null) {
                    messageInput.requestFocus();
                    final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.showSoftInput(messageInput, 0);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                BusProvider.post(new ChatsEvent());
            }
        });
    }

    /**
     * position indexes messageAdapter.list directly. Menu rows 0, 1 and 2 are copy, quote and
     * delete, matching the switch below.
     */
    public final void showMessageMenu(View view, int position) {
        final MessageItem selected = messageAdapter.list.get(position);

        final String menuItems[] = {getResources().getString(android.R.string.copy),
                getResources().getString(R.string.quote),
                getResources().getString(R.string.delete)};

        View popupView = getActivity().getLayoutInflater().inflate(R.layout.popup_unit, null);
        ListView lv = (ListView) popupView.findViewById(R.id.list);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.adapter_item_popup_menu, menuItems) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);

                // The delete row is enabled and drawn in taupe only for the current user's
                // messages; otherwise it is disabled and silver.
                if (position == 2) {
                    view.setEnabled(GlobalUser.isCurrent(selected.getUser()));
                    view.setTextColor(ContextCompat.getColor(getContext(), GlobalUser.isCurrent(selected.getUser()) ? R.color.taupe : R.color.silver));
                } else {
                    view.setEnabled(true);
                    view.setTextColor(ContextCompat.getColor(getContext(), R.color.taupe));
                }
                return view;
            }
        };
        lv.setAdapter(adapter);

        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // A non-null background together with outside touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        final ClipData clip = ClipData.newPlainText("Message", selected.message);
                        clipboard.setPrimaryClip(clip);
                        break;
                    case 1:
                        // Builds "[formatted date, sender name] text". If the input already holds
                        // text, a CRLF comes first, so "hi" becomes "hi" on one line and the quote
                        // on the next.
                        final String quote = "[" + SDF.format(selected.date) + ", " + selected.user.getName() + "] " + selected.message;
                        String previous = messageInput.getText().toString();
                        if (!TextUtils.isEmpty(previous)) {
                            previous += "\r\n";
                        }
                        previous += quote;
                        messageInput.setText(previous);
                        break;
                    case 2:
                        // For other users' messages nothing happens and the popup stays open,
                        // because the return below skips the dismiss. The list is reloaded
                        // whatever the delete result is.
                        if (GlobalUser.isCurrent(selected.getUser())) {
                            popupWindow.dismiss();
                            DataLoader.deleteMessage(selected, new DataLoader.AsyncCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean result) {
                                    refreshData();
                                }
                            });
                        }
                        return;
                }
                popupWindow.dismiss();
            }
        });

        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int location[] = new int[2];

        view.getLocationOnScreen(location);

        final int gap = getResources().getDimensionPixelOffset(R.dimen.calendar_padding);

        // Messages from others open at the row's left edge plus gap. Own messages open at an x
        // equal to the row width. With a gap of 16 and a 720-wide row at (0, 300), these are (16,
        // 316) and (720, 316).
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, !GlobalUser.isCurrent(selected.getUser()) ? location[0] + gap : view.getWidth(), location[1] + gap);
    }
}
