/*
 * Shows users in sections with sticky headers, splitting the flat users list into runs of friends
 * and non-friends. setData stores the list and builds the sections. Binding maps a section and
 * item index back to a flat position, because the divider logic and getHeaderId work on flat
 * positions in users. Each row can open a profile, write a message or send a friend request. The
 * first two go to the OnUserActionListener given to the constructor; the request goes through
 * DataLoader, then sets the user's isMyRequest flag and refreshes.
 */
package com.ik.flightherolib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.FlightHeroUtils;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class UserAdapter extends SectioningAdapter {
    public List<UserItem> users = new ArrayList<>();
    /**
     * Built by setData in list order, with every user in exactly one section and no section empty.
     * An item's flat index therefore equals the total size of earlier sections plus its own index.
     */
    public ArrayList<UserSection> sections = new ArrayList<>();
    public OnUserActionListener listener;

    public UserAdapter(OnUserActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_friend_search, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_user_search, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is an empty full-width view with wrapping height.
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        ((HeaderViewHolder) viewHolder).bind(sections.get(sectionIndex));
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        // Example with sections of sizes 3 and 2: item 1 of section 1 gets flat position 3 + 1 =
        // 4, the fifth entry in users. The loop walks all earlier sections on each bind.
        int ordinal = 0;
        for (int i = 0; i < sectionIndex; ++i) {
            ordinal += getNumberOfItemsInSection(i);
        }
        ((ItemViewHolder) viewHolder).bind(sections.get(sectionIndex).users.get(itemIndex), ordinal + itemIndex);
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex).users.size();
    }

    public void setData(List<UserItem> list) {
        // Keeps the caller's list itself, not a copy. Later changes to that list show up in
        // getCount and getItem without the sections being rebuilt.
        users = list;
        sections.clear();
        // -1 never equals the friend key of 0 or 1, so the first user always opens a section.
        // Example: friend, friend, other, friend gives sections of 2, 1 and 1 users, each headed
        // by its first user.
        long lastId = -1;
        UserSection section = null;
        // Consecutive users with the same friend state form one section
        for (UserItem user : list) {
            if ((user.isMyFriend ? 1 : 0) != lastId) {
                if (section != null) sections.add(section);
                section = new UserSection();
                lastId = user.isMyFriend ? 1L : 0;
            }
            if (section != null) section.users.add(user);

        }
        if (section != null) sections.add(section);
        // Makes the base recompute section counts and rebind every row.
        notifyAllSectionsDataSetChanged();
    }

    public int getCount() {
        return users.size();
    }

    public UserItem getItem(int position) {
        return users.get(position);
    }

    /**
     * The same 1/0 friend key that setData uses to split sections, looked up by flat position.
     */
    public long getHeaderId(int position) {
        return getItem(position).isMyFriend ? 1 : 0;
    }

    public static interface OnUserActionListener {
        void onOpenProfile(UserItem user);

        void onWriteMessage(UserItem user);
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        public ImageView photoView;
        public TextView nameView;
        public View dividerView;
        public ImageButton addButton;
        public ImageButton messageButton;
        public ImageButton requestButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.user_photo);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            dividerView = itemView.findViewById(R.id.divider);
            addButton = (ImageButton) itemView.findViewById(R.id.bt_add);
            messageButton = (ImageButton) itemView.findViewById(R.id.bt_message);
            requestButton = (ImageButton) itemView.findViewById(R.id.bt_request);
        }

        public void bind(final UserItem user, int position) {
            nameView.setText(user.getName());
            FlightHeroUtils.setPhoto(user, photoView);
            // The divider shows only when a next flat user exists and shares this user's friend
            // key. It is hidden on the last row overall and on the last row of each section.
            // Example with friend, friend, other, other: positions 0 and 2 get a divider,
            // positions 1 and 3 do not.
            dividerView.setVisibility(position == getCount() - 1 ? View.GONE : (position + 1 >= getCount() || getHeaderId(position) == getHeaderId(position + 1)) ? View.VISIBLE : View.GONE);
            // Add shows for users who are neither friends nor already requested. Request shows
            // only for non-friends with a pending request, so at most one of the two is visible.
            addButton.setVisibility(user.isMyFriend || user.isMyRequest ? View.GONE : View.VISIBLE);
            requestButton.setVisibility(user.isMyFriend || !user.isMyRequest ? View.GONE : View.VISIBLE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the callback arrives, the user is marked as requested and the whole
                    // adapter is rebound. That hides add and shows request for this row.
                    DataLoader.addToFriend(user, new DataLoader.AsyncCallback() {
                        @Override
                        public void onResult(Object result) {
                            user.isMyRequest = true;
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            // Listeners are set again on every bind, so a recycled row acts on the user it now
            // shows. A null listener makes clicks do nothing.
            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onWriteMessage(user);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onOpenProfile(user);
                }
            });
        }

    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Uses the first user's search header string; sections are never empty. The header
         * layout's root must be a TextView or the cast fails.
         */
        public void bind(UserSection section) {
            ((TextView) itemView).setText(section.users.get(0).getHeaderStringForSearch());
        }
    }

    public class UserSection {
        public ArrayList<UserItem> users = new ArrayList<>();
    }
}
