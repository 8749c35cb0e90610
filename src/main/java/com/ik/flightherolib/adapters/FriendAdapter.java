/*
 * Shows users in sticky-header sections, where each section is a run of consecutive users with the
 * same isMyFriend flag. setData fills the sorted base list, rebuilds the sections and notifies the
 * adapter. Item binding turns a section and item index into a flat position for getItem. Friend
 * rows offer a message button and an initial-letter header. Other rows offer accept and decline
 * buttons, which change the flag, rebuild the list and send the change through DataLoader.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class FriendAdapter extends SortedFriendsAdapter {
    public interface OnUserActionListener {
        public void onOpenProfile(UserItem item);

        public void onWriteMessage(UserItem item);
    }

    public class UserSection {
        public List<UserItem> users = new ArrayList<>();
    }


    /**
     * Both padding values stay 0 until the constructor reads them from dimension resources.
     */
    public int infoMargin = 0;
    public int minMargin = 0;
    /**
     * Rebuilt by setData. Every section holds at least one user because a section is only created
     * when an item is about to be added, and bindSection depends on that when it reads
     * users.get(0).
     */
    public List<UserSection> sections = new ArrayList<UserSection>();
    public OnUserActionListener listener;

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex).users.size();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        ((SectionHeaderViewHolder) viewHolder).bindSection(sections.get(sectionIndex));
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
        // absolute position = items of all preceding sections + index inside this section
        int sectionStart = 0;
        for (int section = 0; section < sectionIndex; section++) {
            sectionStart += getNumberOfItemsInSection(section);
        }
        // For sections of sizes 3 and 5, item 2 of section 1 maps to flat position 3 + 2 = 5.
        int position = sectionStart + itemIndex;
        ((IViewHolder) viewHolder).bind(getItem(position), position);
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is an empty full-width view that wraps its height.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(v);
    }

    public class IViewHolder extends SortedFriendsAdapter.ItemViewHolder {
        public ImageButton btClear;
        public ImageButton btCheck;
        public ImageButton btMessage;

        public IViewHolder(View itemView) {
            super(itemView);
            btClear = (ImageButton) itemView.findViewById(R.id.bt_clear);
            btCheck = (ImageButton) itemView.findViewById(R.id.bt_check);
            btMessage = (ImageButton) itemView.findViewById(R.id.bt_message);
        }

        @Override
        public void bind(final UserItem user, final int position) {
            super.bind(user, position);
            // The left padding is the negative of minMargin, and the right padding is infoMargin.
            // Both are applied at the end of bind.
            int leftMargin = -minMargin;
            // Click handlers look up getItem(position) when tapped, so they act on whatever sits
            // at that position at click time.
            final UserItem item = getItem(position);
            if (item.isMyFriend) {
                btMessage.setVisibility(View.VISIBLE);
                btCheck.setVisibility(View.GONE);
                btClear.setVisibility(View.GONE);
                btMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onWriteMessage(getItem(position));
                    }
                });

                // The initial-letter header is hidden when the previous flat item is a friend
                // whose name starts with the same letter, ignoring case. Otherwise it shows the
                // uppercased initial, so only the first friend for each letter gets a header and
                // divider.
                if (getItem(position - 1) != null && (getItem(position - 1) == null || getItem(position - 1).getName()
                        .substring(0, 1)
                        .equalsIgnoreCase(item.getName().substring(0, 1)) && getItem(position - 1).isMyFriend)) {
                    headerView.setVisibility(View.INVISIBLE);
                    divider.setVisibility(View.GONE);
                } else {
                    headerView.setText(item.getName().substring(0, 1).toUpperCase());
                    headerView.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
            } else {
                btMessage.setVisibility(View.GONE);
                btCheck.setVisibility(View.VISIBLE);
                btClear.setVisibility(View.VISIBLE);
                btCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is changed and the list regrouped before the server call. The
                        // user therefore moves to the friends section at once, and the DataLoader
                        // call gets no callback.
                        item.isMyFriend = true;
                        setData(userItems);
                        DataLoader.addToFriend(item, null);
                    }
                });
                btClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining marks the user as not a friend, regroups the list the same
                        // way, and then asks DataLoader to delete the friend, again with no
                        // callback.
                        item.isMyFriend = false;
                        setData(userItems);
                        DataLoader.deleteFriend(item, null);
                    }
                });
                // Non-friend rows never show a letter header or divider.
                headerView.setVisibility(View.INVISIBLE);
                divider.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onOpenProfile(getItem(position));
                }
            });

            itemView.setPadding(leftMargin, 0, infoMargin, 0);
        }
    }

    public FriendAdapter(Context context, OnUserActionListener listener) {
        infoMargin = context.getResources().getDimensionPixelOffset(R.dimen.info_margin);
        minMargin = context.getResources().getDimensionPixelOffset(R.dimen.min_margin);
        this.listener = listener;
    }

    @Override
    public void setData(List<UserItem> list) {
        // The base list is set first because binding reads users through getItem on the base data.
        super.setData(list);

        this.sections.clear();
        // -1 forces a new section for the first item
        long header = -1L;
        UserSection currentSection = null;
        for (UserItem item : list) {
            if ((item.isMyFriend ? 1 : 0) != header) {
                if (currentSection != null)
                    this.sections.add(currentSection);
                currentSection = new UserSection();
                header = item.isMyFriend ? 1L : 0L;
            }
            if (currentSection != null)
                currentSection.users.add(item);
        }
        // The last open section is only added after the loop. An empty list leaves no sections.
        if (currentSection != null)
            this.sections.add(currentSection);
        notifyAllSectionsDataSetChanged();
    }


    @Override
    public IViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        // The view is inflated against parent for layout params but not attached, because the
        // adapter attaches it.
        return new IViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_friend, parent, false));
    }

    @Override
    public SectionHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friend_heder, parent, false));
    }

    public class SectionHeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        public TextView headerText;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.text);
        }

        /**
         * The header text comes from the section's first user. Sections of non-friends also get
         * infoMargin as bottom padding, while friend sections get none.
         */
        public void bindSection(UserSection section) {
            headerText.setText(section.users.get(0).getHeaderString());
            if (!section.users.get(0).isMyFriend)
                itemView.setPadding(0, 0, 0, infoMargin);
            else
                itemView.setPadding(0, 0, 0, 0);
        }
    }
}
