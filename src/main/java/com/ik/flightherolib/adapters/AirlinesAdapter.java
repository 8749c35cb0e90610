/*
 * Rows are filled in two steps: createViewHolder wires the swipe once per new holder, and
 * viewController rebinds the holder to the airline at a position. viewController reads listToShow,
 * which getCount rebuilds from itemsList. A swipe reveals the background image, and tapping it
 * toggles the favourite through DBConcurrent. Its callback then either drops the row from the
 * favourites list or redraws the list.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.utils.TipsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Airline list adapter for ListViews, the twin of AirportsAdapter: a row shows the airline's logo
 * and name with code, a swipe reveals the favourite toggle, and a tap opens the airline's info
 * (or reports the tap to the item click listener when one is set).
 */
public class AirlinesAdapter extends BaseGroupAdapter<AirlineItem> {

    /**
     * Read at every bind, so a change shows only once the rows are bound again.
     */
    public boolean dividerVisible = true;

    public AirlinesAdapter(Context context, BaseListMode listType, List<AirlineItem> items, int backgroundColor) {
        super(context, listType, R.layout.adapter_item_airline, items, backgroundColor);
    }

    public void setDividerVisible(boolean value) {
        dividerVisible = value;
    }

    @Override
    public ViewHolder createViewHolder(int position, View convertView) {
        AirlineViewHolder holder = new AirlineViewHolder(convertView);
        // The right edge reveals backgroundImage, which serves as the favourite button.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.backgroundImage);
        holder.swipeLayout.addSwipeListener(new SwipeOpenListener() {
            // Opening the swipe marks the favourite-airlines tip done, except in the favourites
            // list.
            @Override
            public void onOpen(SwipeLayout layout) {
                if (mListType != BaseListMode.FAVORITE) {
                    TipsHelper.onActionDone("tip_fav_airlines");
                }
            }
        });
        return holder;
    }

    @Override
    public int getCount() {
        // listToShow is refilled from itemsList on every count, so positions given to
        // viewController index the same order as itemsList.
        listToShow.clear();
        listToShow.addAll(itemsList);
        return listToShow.size();
    }

    @Override
    public View viewController(final int position, View view, ViewHolder baseHolder, final ViewGroup parent) {
        final AirlineItem item = listToShow.get(position);
        final AirlineViewHolder holder = (AirlineViewHolder) baseHolder;

        // A NOTHING_FOUND row is a placeholder, so it shows its bare name with no code.
        holder.nameText.setText(item.itemType == BaseObject.SearchType.NOTHING_FOUND ? item.name : item.getNameWithCodeNew());
        ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(item.logoFilename),
                holder.logoImage, AirlineItem.DISPLAY_OPTIONS.build());

        updateFavImages(holder, item.isFav);

        // These items have nothing that can be stored as a favourite, so the swipe is turned off
        // and the favourite button is never reached.
        if (TextUtils.isEmpty(item.code) || item.isCustom || item.itemType == BaseObject.SearchType.NOTHING_FOUND
                || item.itemType == BaseObject.SearchType.UNKNOWN_CODE) {
            holder.swipeLayout.setSwipeEnabled(false);
        } else {
            holder.swipeLayout.setSwipeEnabled(true);
            holder.backgroundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback reads item.isFav after the task has run, so it acts on the
                    // state the toggle left.
                    new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(null, item, new DBConcurrent.Callback() {
                        @Override
                        public void onPostExecute() {
                            // In the favourites list an airline that is no longer a favourite
                            // leaves the list; elsewhere the row shows its new state.
                            if (mListType == BaseListMode.FAVORITE && !item.isFav) {
                                // Searched by object rather than by the bound position, since the
                                // list may have changed since this row was bound; -1 means the
                                // item is already gone.
                                int index = itemsList.indexOf(item);
                                if (index >= 0) {
                                    remove(index);
                                }
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }

        holder.foreground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A placeholder row ignores taps, while a set listener takes every other tap with
                // the position captured at bind.
                if (item.itemType == BaseObject.SearchType.NOTHING_FOUND) {
                    return;
                }
                if (onItemClickListener == null) {
                    // Without a listener, only known, non-custom airlines open their info screen.
                    if (item.itemType != BaseObject.SearchType.UNKNOWN_CODE && !item.isCustom) {
                        ActionsController.startAirlineInfo(mContext, item);
                    }
                } else {
                    onItemClickListener.onItemClick(AirlinesAdapter.this, v, position);
                }
            }
        });

        // -1 leaves the background that the layout gives.
        if (backgroundColor != -1) {
            holder.foreground.setBackgroundColor(backgroundColor);
        }
        holder.dividerView.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
        return view;
    }

    public class AirlineViewHolder extends BaseGroupAdapter<AirlineItem>.BaseGroupViewHolder {
        public final ImageView logoImage;
        public final TextView nameText;
        public final View dividerView;

        public AirlineViewHolder(View itemView) {
            super(itemView);
            logoImage = (ImageView) itemView.findViewById(R.id.image_logo);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
