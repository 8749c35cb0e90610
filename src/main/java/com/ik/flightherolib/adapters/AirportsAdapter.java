/*
 * Binds airport rows for a list built on BaseGroupAdapter, filling in text, a flag or check icon,
 * a swipe-to-favourite action and click handling. notifyHeaders rebuilds listToShow from itemsList
 * and puts checked airports first. Both setCheckedItems and row clicks in selection mode call it.
 * When no checked set exists, getCount resets listToShow to a copy of itemsList on every call.
 * viewController reads rows by position from listToShow, so it relies on one of those two rebuilds
 * having run.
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
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.utils.TipsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AirportsAdapter extends BaseGroupAdapter<AirportItem> {

    /**
     * Read on each bind, and setDividerVisible does not notify the list, so a change shows only on
     * rows bound after it.
     */
    public boolean dividerVisible = true;

    public AirportsAdapter(Context context) {
        this(context, new ArrayList<AirportItem>());
    }

    public AirportsAdapter(Context context, List<AirportItem> items) {
        this(context, BaseListMode.DEFAULT, items);
    }

    public AirportsAdapter(Context context, List<AirportItem> items, int backgroundColor) {
        this(context, BaseListMode.DEFAULT, items, backgroundColor);
    }

    public AirportsAdapter(Context context, BaseListMode listType, List<AirportItem> items) {
        super(context, listType, R.layout.adapter_item_airport, items);

        // Only this constructor calls notifyHeaders; the colour variant below leaves listToShow to
        // be filled by getCount while no checked set exists.
        setWithAds(true);

        notifyHeaders();
    }

    public AirportsAdapter(Context context, BaseListMode listType, List<AirportItem> items, int backgroundColor) {
        super(context, listType, R.layout.adapter_item_airport, items, backgroundColor);

        setWithAds(true);
    }

    @Override
    public void notifyHeaders() {
        // Clearing first keeps repeated rebuilds from duplicating rows.
        listToShow.clear();

        // With no checked set, or with an empty itemsList, the rows match itemsList. For example,
        // an empty itemsList with checked codes {"JFK"} gives an empty list.
        if (getCheckedItems() == null || itemsList.isEmpty()) {
            listToShow.addAll(itemsList);
            notifyDataSetChanged();
            return;
        }

        // Checked airports go first, followed by the remaining unchecked ones
        List<AirportItem> selectedItems = new ArrayList<>();
        // Checked airports are loaded by code from DBConnector rather than taken from itemsList,
        // so they appear even if itemsList lacks them. Their order follows the set's iteration
        // order.
        for (String code : getCheckedItems()) {
            AirportItem item = DBConnector.getAirport(code);
            item.isChecked = true;

            selectedItems.add(item);
        }

        listToShow.addAll(selectedItems);

        notifyDataSetChanged();

        // Worked case: itemsList [LAX, JFK, SFO] with checked {JFK} gives [JFK from the DB, LAX,
        // SFO]. JFK from itemsList is skipped so it is not listed twice, and LAX and SFO get
        // isChecked cleared.
        for (AirportItem item : itemsList) {
            if (!getCheckedItems().contains(item.code)) {
                item.isChecked = false;

                listToShow.add(item);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void setCheckedItems(Set<String> checkedItems) {
        super.setCheckedItems(checkedItems);

        // Rebuilding right after storing the set makes the checked-first order show at once.
        notifyHeaders();
    }

    public void setDividerVisible(boolean value) {
        dividerVisible = value;
    }

    @Override
    public ViewHolder createViewHolder(int position, View convertView) {
        BaseGroupAdapter.BaseGroupViewHolder holder = new AirportViewHolder(convertView);

        // A drag towards the right edge reveals backgroundImage, which serves as the favourite
        // button once a listener is set in viewController.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.backgroundImage);
        holder.swipeLayout.addSwipeListener(new SwipeOpenListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // Opening the swipe counts towards the favourite-airports tip in every list mode
                // except FAVORITE.
                if (mListType != BaseListMode.FAVORITE) {
                    TipsHelper.onActionDone("tip_fav_airports");
                }
            }
        });

        return holder;
    }

    @Override
    public View viewController(final int position, View view, ViewHolder baseHolder, final ViewGroup parent) {
        final AirportItem item = listToShow.get(position);
        AirportViewHolder holder = (AirportViewHolder) baseHolder;

        // The additional text is cleared for placeholder and unknown-code rows because holders are
        // reused and may still hold an earlier row's location.
        switch (item.itemType) {
            case NOTHING_FOUND:
                TextView nameText = AirportViewHolder.getNameText(holder);
                nameText.setText(item.name);

                AirportViewHolder.getAdditionalText(holder).setText("");
                break;
            case UNKNOWN_CODE:
                AirportViewHolder.getNameText(holder).setText(item.getNameWithCodeNew());
                AirportViewHolder.getAdditionalText(holder).setText("");
                break;
            default:
                AirportViewHolder.getNameText(holder).setText(item.getNameWithCodeNew());
                AirportViewHolder.getAdditionalText(holder).setText(item.getCityStateCountry());
                break;
        }

        updateFavImages(holder, item.isFav);

        // Rows without a code cannot be favourited. Swipe is re-enabled explicitly in the else
        // branch because a recycled view may have had it turned off.
        if (TextUtils.isEmpty(item.code)) {
            holder.swipeLayout.setSwipeEnabled(false);
        } else {
            holder.swipeLayout.setSwipeEnabled(true);

            // A new listener is made on each bind so that it captures this row's item and
            // position.
            holder.backgroundImage.setOnClickListener(new FavouriteClickListener(this, item, position, view, parent));
        }

        holder.foreground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "nothing found" placeholder ignores taps. Without a selection listener,
                // unknown codes and custom airports do not open airport info.
                if (item.itemType == BaseObject.SearchType.NOTHING_FOUND) {
                    return;
                }

                if (onItemClickListener == null) {
                    if (item.itemType == BaseObject.SearchType.UNKNOWN_CODE || item.isCustom) {
                        return;
                    }

                    ActionsController.startAirportInfo(mContext, item);
                } else {
                    // Toggle the checked state in selection mode
                    if(getCheckedItems() != null){
                        // In selection mode the tap toggles this code in the shared checked set
                        // and rebuilds, so checked rows move to the top. The listener still gets
                        // the position captured at bind time.
                        String key = listToShow.get(position).code;

                        if (getCheckedItems().contains(key)) {
                            getCheckedItems().remove(key);

                            notifyHeaders();
                        } else {
                            getCheckedItems().add(key);

                            notifyHeaders();
                        }
                    }

                    onItemClickListener.onItemClick(AirportsAdapter.this, v, position);
                }
            }
        });

        // A checked row shows a blue check in place of its flag. Otherwise the flag comes from
        // assets through ImageLoader. With no logo file the flag is set INVISIBLE rather than
        // GONE, so the row keeps its space.
        if (getCheckedItems() != null && getCheckedItems().contains(item.code)) {
            AirportViewHolder.getFlagImage(holder).setImageResource(R.drawable.icn_blue_check);
            AirportViewHolder.getFlagImage(holder).setVisibility(View.VISIBLE);
        } else {
            if (item.logoFilename == null || item.logoFilename.isEmpty()) {
                AirportViewHolder.getFlagImage(holder).setVisibility(View.INVISIBLE);
            } else {
                AirportViewHolder.getFlagImage(holder).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(item.logoFilename), AirportViewHolder.getFlagImage(holder));
            }


        }

        // -1 means no custom colour, and the layout's own background is kept.
        if (backgroundColor != -1) {
            holder.foreground.setBackgroundColor(backgroundColor);
        }

        AirportViewHolder.getDividerView(holder).setVisibility(dividerVisible ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Outside selection mode every count query copies itemsList again, so edits to itemsList
        // show without calling notifyHeaders. In selection mode the last notifyHeaders result is
        // used.
        if (getCheckedItems() == null) {
            listToShow.clear();
            listToShow.addAll(itemsList);
        }

        return listToShow.size();
    }

    /**
     * Caches the flag, name, location text and divider views of one row. The static getters only
     * return these fields.
     */
    public class AirportViewHolder extends BaseGroupAdapter<AirportItem>.BaseGroupViewHolder {
        public final ImageView flagImage;
        public final TextView nameText, additionalText;
        public final View dividerView;

        public AirportViewHolder(View itemView) {
            super(itemView);

            flagImage = (ImageView) itemView.findViewById(R.id.image_flag);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            additionalText = (TextView) itemView.findViewById(R.id.text_additional);
            dividerView = itemView.findViewById(R.id.divider);
        }

        public static TextView getNameText(AirportViewHolder holder) {
            return holder.nameText;
        }

        public static TextView getAdditionalText(AirportViewHolder holder) {
            return holder.additionalText;
        }

        public static ImageView getFlagImage(AirportViewHolder holder) {
            return holder.flagImage;
        }

        public static View getDividerView(AirportViewHolder holder) {
            return holder.dividerView;
        }
    }
}
