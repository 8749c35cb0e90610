/*
 * Adapter for a searchable friends list whose alphabet letter headers are drawn inside the item
 * rows. setData stores the users and builds a StringArrayAlphabetIndexer from their names.
 * Filtering runs doFilter against getOriginalList. The sticky-header layer sees one section with
 * no header or footer, so every user is an item of section 0, and each row binds its own letter
 * header.
 */
package com.ik.flightherolib.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.views.listViewVariants.SearchablePinnedHeaderListViewAdapter;
import com.ik.flightherolib.views.listViewVariants.StringArrayAlphabetIndexer;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class SortedFriendsAdapter extends SearchablePinnedHeaderListViewAdapter<UserItem> {

    public List<UserItem> userItems = new ArrayList<UserItem>();
    public OnItemClickListener onItemClickListener;

    /**
     * Rebuilds the indexer from names in list order, so indexer positions match item positions; a
     * null list gives an empty names array.
     */
    public void setData(List<UserItem> userItems) {
        this.userItems = userItems;
        String[] names = getNames(userItems);
        setSectionIndexer(new StringArrayAlphabetIndexer(names, true));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getNumberOfSections() {
        // A single section holds every user; letter grouping comes from the header view inside
        // each row.
        return 1;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    /**
     * With one section, itemIndex already equals the position in the whole list, so getItem and
     * bind use it directly.
     */
    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        int itemOffset = 0;
        for (int i = 0; i < sectionIndex; i++) {
            itemOffset += getNumberOfItemsInSection(i);
        }
        ((ItemViewHolder) viewHolder).bind(getItem(itemIndex), itemIndex);
    }

    /**
     * Supplies a blank full-width View, so the ghost header shows nothing.
     */
    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_friend, parent, false));
    }

    @Override
    public CharSequence getSectionTitle(int subSectionIndex) {
        // The index refers to the indexer's sections, whose entries are cast to AlphaBetSection to
        // read the letter name.
        return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[subSectionIndex]).getName();
    }

    @Override
    public ArrayList<UserItem> getOriginalList() {
        // The cast throws ClassCastException unless the list given to setData is an ArrayList.
        return (ArrayList<UserItem>) userItems;
    }

    @Override
    public boolean doFilter(UserItem item, CharSequence s) {
        // An empty query keeps every user. Otherwise matching is a case-insensitive substring
        // test, e.g. "ar" matches a name containing "AR". Users without a name are dropped.
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        String userName = item.getName();
        return !TextUtils.isEmpty(userName) && userName.toLowerCase().contains(s.toString().toLowerCase());
    }

    public final String[] getNames(List<UserItem> list) {
        ArrayList<String> names = new ArrayList<String>();
        if (list != null) {
            for (UserItem item : list) {
                names.add(item.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public interface OnItemClickListener {
        void onItemClick(UserItem userItem);
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        public ImageView userPhoto;
        public TextView friendName;
        public TextView headerView;
        public View divider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.userPhoto = (ImageView) itemView.findViewById(R.id.user_photo);
            this.friendName = (TextView) itemView.findViewById(R.id.user_name);
            this.headerView = (TextView) itemView.findViewById(R.id.header_text);
            this.divider = itemView.findViewById(R.id.divider);
        }

        /**
         * Resets the text, photo, section header and click listener on every bind, so a recycled
         * holder shows the current user; the position decides header placement.
         */
        public void bind(final UserItem user, int position) {
            this.friendName.setText(user.getName());

            FlightHeroUtils.setPhoto(user, userPhoto);
            bindSectionHeader(headerView, divider, position);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still receives
                    // clicks; when none is set, the click is ignored.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(user);
                    }
                }
            });
        }
    }
}
