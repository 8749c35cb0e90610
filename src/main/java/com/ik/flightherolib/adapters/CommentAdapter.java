/*
 * Feeds an expandable list where each group is a top-level comment and its children are the
 * replies held in that wrapper's list. Groups with more than 15 replies are paged through the
 * wrapper's showedCount. Expanding sets it to 15, the "show more" row adds further replies,
 * collapsing resets it to 0, and getChildrenCount reads it back. Expand, collapse and reply taps
 * go to the OnGroupItemEventListener, which performs the actual expanding or collapsing of the
 * list. Edit, delete and user-name taps go to optional listeners, and setList swaps in fresh data
 * while keeping each group's showedCount.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.FlightHeroUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseExpandableListAdapter {

    public final LayoutInflater inflater;
    /**
     * Top-level comment wrappers in display order. Group positions index straight into this list,
     * and setList replaces its contents.
     */
    public final List<CommentWrapper> groupList = new ArrayList<>();
    /**
     * Optional listener that receives edit and delete picks from every popup menu, before any
     * per-call callback.
     */
    public OnEditClickListener editListener;
    public OnUserNameClickListener userNameListener;
    public Context context;
    /**
     * Set once and may be null; in that case reply, expand and collapse taps do nothing.
     */
    public final OnGroupItemEventListener groupListener;

    public CommentAdapter(Context context, OnGroupItemEventListener groupListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupListener = groupListener;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        final CommentWrapper wrapper = getChild(groupPosition, childPosition);
        ViewHolderChild viewHolderChild;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_item_comment_child, null);
            viewHolderChild = new ViewHolderChild(view);
            view.setTag(viewHolderChild);
        } else {
            viewHolderChild = (ViewHolderChild) view.getTag();
        }

        ViewHolderChild.getUserName(viewHolderChild).setText(wrapper.user.getName());
        ViewHolderChild.getUserName(viewHolderChild).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userNameListener != null) {
                    userNameListener.onClick(wrapper);
                }
            }
        });

        // When the user is signed in, the reply label follows the date. The date's reply click
        // handler further down is attached whether or not the user is signed in.
        if (GlobalUser.getInstance().isLoggedIn()) {
            ViewHolderChild.getDateInfo(viewHolderChild).setText(wrapper.item.getStringDate() + " " + inflater.getContext().getResources().getString(R.string.reply));
        } else {
            ViewHolderChild.getDateInfo(viewHolderChild).setText(wrapper.item.getStringDate());
        }

        ViewHolderChild.getText(viewHolderChild).setText(wrapper.item.textComment);
        FlightHeroUtils.setPhoto(wrapper.user, ViewHolderChild.getUserPhoto(viewHolderChild));
        ViewHolderChild.getDateInfo(viewHolderChild).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupListener != null) {
                    groupListener.onReplyClick(wrapper);
                }
            }
        });

        // The "show more" row appears only on the last visible reply of a group with more than 15
        // replies that still has hidden ones. Under 15 hidden, the label names all of them, e.g.
        // 20 replies with 15 shown gives "5". Otherwise it names the hidden count modulo 15, or 15
        // when that is zero.
        if (getGroup(groupPosition).showedCount == getGroup(groupPosition).list.size()) {
            ViewHolderChild.getShowAll(viewHolderChild).setVisibility(View.GONE);
        } else if (childPosition == getGroup(groupPosition).showedCount - 1 && getGroup(groupPosition).list.size() > 15) {
            ViewHolderChild.getShowAll(viewHolderChild).setVisibility(View.VISIBLE);
            // The label uses the same arithmetic as the click handler below, so the number shown
            // is exactly how many replies that click reveals.
            ViewHolderChild.getShowAll(viewHolderChild).setText(String.format(FlightHero.getInstance().getResources().getString(R.string.show_more),
                    (getGroup(groupPosition).list.size() - getGroup(groupPosition).showedCount) < 15
                            ? "" + (getGroup(groupPosition).list.size() - getGroup(groupPosition).showedCount) : (getGroup(groupPosition).list.size() - getGroup(groupPosition).showedCount - 1) % 15 + 1));
        } else {
            ViewHolderChild.getShowAll(viewHolderChild).setVisibility(View.GONE);
        }

        ViewHolderChild.getShowAll(viewHolderChild).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds exactly the count the label announced, so the odd remainder is revealed
                // first and later clicks reveal whole pages of 15. For example, 40 replies with 15
                // shown leaves 25 hidden, so (24 % 15) + 1 = 10 are added, giving 25; the next
                // click adds 15, giving 40. notifyDataSetChanged then makes getChildrenCount
                // report the larger count.
                getGroup(groupPosition).showedCount += (getGroup(groupPosition).list.size() - getGroup(groupPosition).showedCount) < 15
                        ? getGroup(groupPosition).list.size() - getGroup(groupPosition).showedCount : (getGroup(groupPosition).list.size() - getGroup(groupPosition).showedCount - 1) % 15 + 1;
                notifyDataSetChanged();
            }
        });

        // The overflow menu is offered only on replies written by the current user.
        if (GlobalUser.isCurrent(wrapper.user)) {
            ViewHolderChild.getMore(viewHolderChild).setVisibility(View.VISIBLE);
        } else {
            ViewHolderChild.getMore(viewHolderChild).setVisibility(View.GONE);
        }

        ViewHolderChild.getMore(viewHolderChild).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a delete picked from a reply's menu, the group's showedCount drops by one
                // after editListener has been told of the delete. The edit callback adjusts
                // nothing.
                showPopupMenu(view, wrapper, new OnEditClickListener() {
                    @Override
                    public void onEditClick(CommentWrapper wrapper) {
                    }

                    @Override
                    public void onDeleteClick(CommentWrapper wrapper) {
                        getGroup(groupPosition).showedCount--;
                    }
                });
            }
        });

        return view;
    }

    /**
     * Shows the comment menu anchored at the tapped view. For edit or delete, the shared
     * editListener is notified first and then the per-call callback; both are optional. Returning
     * true marks the item as handled, and any other menu item returns false.
     */
    public final void showPopupMenu(View anchor, final CommentWrapper wrapper, final OnEditClickListener callback) {
        PopupMenu menu = new PopupMenu(CommentAdapter.this.context, anchor);
        menu.inflate(R.menu.popup_comment_menu);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.action_edit) {
                    if (editListener != null) {
                        editListener.onEditClick(wrapper);
                    }

                    if (callback != null) {
                        callback.onEditClick(wrapper);
                    }
                    return true;
                }
                if (itemId == R.id.action_delete) {
                    if (editListener != null) {
                        editListener.onDeleteClick(wrapper);
                    }

                    if (callback != null) {
                        callback.onDeleteClick(wrapper);
                    }
                    return true;
                }
                return false;
            }
        });
        menu.show();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupList.get(groupPosition).list.size() > 15) {
            return groupList.get(groupPosition).showedCount;
        } else {
            return groupList.get(groupPosition).list.size();
        }
    }

    @Override
    public CommentWrapper getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View rootView, ViewGroup parent) {
        final CommentWrapper wrapper = getGroup(groupPosition);
        ViewHolderParent holderParent;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.adapter_item_comment, null);
            holderParent = new ViewHolderParent(rootView);
            rootView.setTag(holderParent);
        } else {
            holderParent = (ViewHolderParent) rootView.getTag();
        }

        ViewHolderParent.getRatingBar(holderParent).setRating(wrapper.item.rating);
        ViewHolderParent.getUserName(holderParent).setText(wrapper.user.getName());


        if (GlobalUser.getInstance().isLoggedIn()) {
            ViewHolderParent.getDateInfo(holderParent).setText(wrapper.item.getStringDate() + " " + inflater.getContext().getResources().getString(R.string.reply));
        } else {
            ViewHolderParent.getDateInfo(holderParent).setText(wrapper.item.getStringDate());
        }

        ViewHolderParent.getUserName(holderParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userNameListener != null) {
                    userNameListener.onClick(wrapper);
                }
            }
        });

        ViewHolderParent.getText(holderParent).setText(wrapper.item.textComment);
        FlightHeroUtils.setPhoto(wrapper.user, ViewHolderParent.getUserPhoto(holderParent));

        ViewHolderParent.getLikesCount(holderParent).setText("" + wrapper.item.likes);
        ViewHolderParent.getLikeIcon(holderParent).setImageResource(wrapper.item.iLike ? R.drawable.icn_like_liked : R.drawable.icn_like_normal);
        ViewHolderParent.getLikesLayout(holderParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like toggle is applied locally only after the server call reports true; any
                // other result leaves the count and icon unchanged. For example, likes 4 with
                // iLike false becomes iLike true with likes 5.
                DataLoader.likeComment(wrapper.item, new DataLoader.AsyncCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (result) {
                            wrapper.item.iLike = !wrapper.item.iLike;
                            wrapper.item.likes = wrapper.item.iLike ? wrapper.item.likes + 1 : wrapper.item.likes - 1;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        ViewHolderParent.getDateInfo(holderParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupListener != null) {
                    // Replying to a collapsed group first sets a page of 15 replies, so the
                    // listener's expand has something to show. An already expanded group keeps its
                    // current showedCount.
                    if (!isExpanded) {
                        wrapper.showedCount = 15;
                    }
                    groupListener.onReplyClick(wrapper);
                    groupListener.onExpandClickListener(groupPosition);
                }
            }
        });

        // The collapsed summary is built only for groups that have replies, because
        // bindCollapsedHeader reads list.get(0).
        if (!wrapper.list.isEmpty()) {
            bindCollapsedHeader(rootView, wrapper);
            ViewHolderParent.getCollapsedView(holderParent).setVisibility(!isExpanded ? View.VISIBLE : View.GONE);

            ViewHolderParent.getCollapsedView(holderParent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expands only from the collapsed state and only when a group listener is set.
                    // The summary is hidden immediately rather than waiting for the next bind.
                    if (!isExpanded) {
                        if (groupListener != null) {
                            wrapper.showedCount = 15;
                            ViewHolderParent.getCollapsedView(holderParent).setVisibility(View.GONE);
                            groupListener.onExpandClickListener(groupPosition);
                        }
                    }
                }
            });
        } else {
            ViewHolderParent.getCollapsedView(holderParent).setVisibility(View.GONE);
        }

        if (GlobalUser.isCurrent(wrapper.user)) {
            ViewHolderParent.getMoreView(holderParent).setVisibility(View.VISIBLE);
        } else {
            ViewHolderParent.getMoreView(holderParent).setVisibility(View.GONE);
        }

        ViewHolderParent.getMoreView(holderParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Top-level comments pass no callback, so only editListener hears edit and delete
                // from this menu.
                showPopupMenu(view, wrapper, null);
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an expanded header collapses it. showedCount goes back to 0, and the
                // expand handlers set a fresh page of 15 on the next expand.
                if (isExpanded) {
                    if (groupListener != null) {
                        ViewHolderParent.getCollapsedView(holderParent).setVisibility(View.VISIBLE);
                        getGroup(groupPosition).showedCount = 0;
                        groupListener.onCollapseClickListener(groupPosition);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Fills the collapsed summary by looking its views up directly rather than through the holder.
     * The photo comes from the group's author, the name from the first reply's author, and the
     * count is the total number of replies rather than how many are showing. The reply list must
     * not be empty.
     */
    public final void bindCollapsedHeader(View rootView, CommentWrapper wrapper) {
        ImageView collapsUserPhoto = ((ImageView) rootView.findViewById(R.id.collaps_user_photo));
        FlightHeroUtils.setPhoto(wrapper.user, collapsUserPhoto);
        TextView collapsUserName = (TextView) rootView.findViewById(R.id.collaps_user_name);
        collapsUserName.setText(wrapper.list.get(0).user.getName());
        TextView countReply = (TextView) rootView.findViewById(R.id.count_reply);
        countReply.setText(String.format(FlightHero.getInstance().getResources().getString(R.string.count_reply), "" + wrapper.list.size()));
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change when groups are replaced, so they are declared
        // unstable.
        return false;
    }

    /**
     * Replaces all groups with the given list, copying showedCount from each old group onto the
     * new group with the same serverId so paging survives a reload. The group whose serverId
     * equals newItemId gets one more shown reply (for example, 15 becomes 16). The wrappers in the
     * list are modified in place, matching is a nested scan over both lists, and this method does
     * not notify the adapter.
     */
    public void setList(List<CommentWrapper> list, String newItemId) {
        if (!groupList.isEmpty()) {
            for (int i = 0; i < groupList.size(); i++) {
                for (int l = 0; l < list.size(); l++) {
                    if (groupList.get(i).item.serverId.equals(list.get(l).item.serverId)) {
                        list.get(l).showedCount = groupList.get(i).showedCount;
                        if (!TextUtils.isEmpty(newItemId) && newItemId.equals(list.get(l).item.serverId)) {
                            list.get(l).showedCount += 1;
                        }
                    }
                }
            }
        }
        groupList.clear();
        groupList.addAll(list);
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        this.editListener = listener;
    }

    public void setOnUserNameClickListener(OnUserNameClickListener listener) {
        this.userNameListener = listener;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public CommentWrapper getChild(int groupPosition, int childPosition) {
        // A childPosition past the end of the reply list falls back to the last reply instead of
        // throwing. For example, with 3 replies, position 5 returns the reply at index 2.
        if (groupList.get(groupPosition).list.size() > childPosition) {
            return groupList.get(groupPosition).list.get(childPosition);
        }
        return groupList.get(groupPosition).list.get(groupList.get(groupPosition).list.size() - 1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Replies are never selectable; every action on them goes through the click listeners
        // bound in getChildView.
        return false;
    }

    /**
     * Receives edit and delete picks from the comment popup menu.
     */
    public interface OnEditClickListener {
        void onEditClick(CommentWrapper wrapper);

        void onDeleteClick(CommentWrapper wrapper);
    }

    /**
     * Notified of reply taps and asked to expand or collapse a group by position. The adapter sets
     * showedCount before each expand or collapse call.
     */
    public interface OnGroupItemEventListener {
        void onReplyClick(CommentWrapper wrapper);

        void onExpandClickListener(int groupPosition);

        void onCollapseClickListener(int groupPosition);
    }

    public interface OnUserNameClickListener {
        void onClick(CommentWrapper wrapper);
    }

    /**
     * Caches the view lookups for a header row; the static getters only read the fields back.
     */
    public static class ViewHolderParent {
        public RatingBar ratingBar;
        public TextView userName;
        public TextView dateInfo;
        public TextView text;
        public ImageView userPhoto;
        public TextView likesCount;
        public ImageView likeIcon;
        public View collapsedView;
        public TextView moreView;
        public LinearLayout likesLayout;

        public ViewHolderParent(View rootView) {
            collapsedView = rootView.findViewById(R.id.child_collapsed);
            ratingBar = ((RatingBar) rootView.findViewById(R.id.raiting));
            userName = ((TextView) rootView.findViewById(R.id.user_name));
            dateInfo = ((TextView) rootView.findViewById(R.id.date_info));
            text = ((TextView) rootView.findViewById(R.id.text));
            userPhoto = ((ImageView) rootView.findViewById(R.id.user_photo));
            likesLayout = (LinearLayout) rootView.findViewById(R.id.likes);
            likesCount = (TextView) rootView.findViewById(R.id.likes_count);
            likeIcon = (ImageView) rootView.findViewById(R.id.i_like);
            moreView = (TextView) rootView.findViewById(R.id.more);
        }

        public static RatingBar getRatingBar(ViewHolderParent viewHolderParent) {
            return viewHolderParent.ratingBar;

        }

        public static TextView getUserName(ViewHolderParent viewHolderParent) {
            return viewHolderParent.userName;
        }

        public static View getCollapsedView(ViewHolderParent viewHolderParent) {
            return viewHolderParent.collapsedView;
        }

        public static TextView getMoreView(ViewHolderParent viewHolderParent) {
            return viewHolderParent.moreView;
        }

        public static TextView getDateInfo(ViewHolderParent viewHolderParent) {
            return viewHolderParent.dateInfo;
        }

        public static TextView getText(ViewHolderParent viewHolderParent) {
            return viewHolderParent.text;
        }

        public static ImageView getUserPhoto(ViewHolderParent viewHolderParent) {
            return viewHolderParent.userPhoto;
        }

        public static TextView getLikesCount(ViewHolderParent viewHolderParent) {
            return viewHolderParent.likesCount;
        }

        public static ImageView getLikeIcon(ViewHolderParent viewHolderParent) {
            return viewHolderParent.likeIcon;
        }

        public static LinearLayout getLikesLayout(ViewHolderParent viewHolderParent) {
            return viewHolderParent.likesLayout;
        }
    }

    /**
     * Caches the view lookups for a reply row, including the show-more row and the overflow menu
     * view.
     */
    public static class ViewHolderChild {
        public TextView userName;
        public TextView dateInfo;
        public TextView text;
        public ImageView userPhoto;
        public TextView showAll;
        public TextView more;

        public ViewHolderChild(View rootView) {
            showAll = (TextView) rootView.findViewById(R.id.show_all);
            userName = ((TextView) rootView.findViewById(R.id.user_name));
            dateInfo = ((TextView) rootView.findViewById(R.id.date_info));
            text = ((TextView) rootView.findViewById(R.id.text));
            userPhoto = ((ImageView) rootView.findViewById(R.id.user_photo));
            more = (TextView) rootView.findViewById(R.id.more);
        }

        public static TextView getUserName(ViewHolderChild viewHolderChild) {
            return viewHolderChild.userName;
        }

        public static TextView getDateInfo(ViewHolderChild viewHolderChild) {
            return viewHolderChild.dateInfo;
        }

        public static TextView getText(ViewHolderChild viewHolderChild) {
            return viewHolderChild.text;
        }

        public static ImageView getUserPhoto(ViewHolderChild viewHolderChild) {
            return viewHolderChild.userPhoto;
        }

        public static TextView getShowAll(ViewHolderChild viewHolderChild) {
            return viewHolderChild.showAll;
        }

        public static TextView getMore(ViewHolderChild viewHolderChild) {
            return viewHolderChild.more;
        }
    }
}
