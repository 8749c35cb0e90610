/*
 * Binds flight rows for a list, using two layouts: a base row with swipe-revealed controls and a
 * schedule row. getView inflates a layout only when no view is recycled and caches the holder in
 * the view's tag. viewController then rebinds listeners and state for each position. The list mode
 * decides the extra features. FAVORITE rows get a monitor control and a data-changed marker, and
 * RECENT rows hide the airline text. A non-null photoItem turns a row tap into linking that photo
 * to the flight.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.utils.DataStorage;
import com.ik.flightherolib.utils.FacebookSdkHelper;
import com.ik.flightherolib.utils.TipsHelper;

import java.util.List;

public class FlightsAdapter extends BaseGroupAdapter<FlightItem> {
    /**
     * These values are the view types; getItemViewType returns only 0 or 1, which fits inside the
     * count of 2.
     */
    public static final int FLIGHTSADAPTER_TYPE_SCHEDULE = 1;
    public static final int FLIGHTSADAPTER_TYPE_BASE = 0;
    public static final int FLIGHTSADAPTER_TYPE_COUNT = 2;

    public static final int FACEBOOK_LIKE_POSITION = 7;
    /**
     * This static value starts as the white colour resource, and each constructor overwrites it
     * with its theme's generalTextColor, so the adapter built last sets it for every adapter.
     */
    public static int DATE_COLOR = FlightHero.getInstance().getResources().getColor(R.color.white);
    public OnFlightSelectListener flightSelectListener;
    public FacebookSdkHelper facebookSdkHelper;
    public OnFlightLoadListener flightLoadListener;
    /**
     * When photoItem is non-null, a tap on a row links the photo to the flight instead of opening
     * flight info.
     */
    public PhotoItem photoItem = null;
    /**
     * FlightAddClickListener shares this toast so it can cancel the one shown before.
     */
    public Toast toast = null;

    /**
     * This constructor goes through the three-argument one, so backgroundColor is -1 here.
     */
    public FlightsAdapter(Context _context, BaseListMode _listType, List<FlightItem> list, PhotoItem _photo) {
        this(_context, _listType, list);
        photoItem = _photo;
    }

    /**
     * A backgroundColor of -1 means the foreground colour is left as the layout defines it.
     */
    public FlightsAdapter(Context _context, BaseListMode _listType, List<FlightItem> list, int _backgroundColor) {
        super(_context, _listType, list, _backgroundColor);
        setWithAds(true);
        final TypedValue value = new TypedValue();
        // With resolveRefs set to true, value.data holds the final colour value rather than a
        // reference to it.
        _context.getTheme().resolveAttribute(R.attr.generalTextColor, value, true);
        DATE_COLOR = value.data;
    }

    public FlightsAdapter(Context context, BaseListMode listType, List<FlightItem> list) {
        this(context, listType, list, -1);
    }

    @Override
    public int getViewTypeCount() {
        return FLIGHTSADAPTER_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(final int position) {
        // BASE and BASE_RETURN share the base layout, and every other flightType uses the schedule
        // layout.
        switch (itemsList.get(position).flightType) {
            case BASE:
            case BASE_RETURN:
                return FLIGHTSADAPTER_TYPE_BASE;
            default:
                return FLIGHTSADAPTER_TYPE_SCHEDULE;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The list recycles a view only into a row of the same view type, so the cached holder
        // always matches the inflated layout.
        if (convertView == null) {
            if (getItemViewType(position) == FLIGHTSADAPTER_TYPE_SCHEDULE) {
                convertView = lInflater.inflate(R.layout.adapter_item_flight_schedule, null);
            } else {
                convertView = lInflater.inflate(R.layout.adapter_item_flight, null);
            }
            convertView.setTag(createViewHolder(position, convertView));
        }
        final ViewHolder vHolder = (ViewHolder) convertView.getTag();
        // Holders outlive rows, so the position is refreshed on every bind.
        vHolder.position = position;
        return viewController(position, convertView, vHolder, parent);
    }

    @Override
    public void notifyAllSectionsDataSetChanged() {
        // A single flat list has no separate sections, so a plain notify is enough.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder createViewHolder(final int position, final View contentview) {
        // A holder is created once per inflated view, so the drag edges and the swipe listener are
        // added once and not on every bind.
        FlightsViewHolder holder;
        if (getItemViewType(position) == FLIGHTSADAPTER_TYPE_SCHEDULE) {
            holder = new FlightScheduleViewHolder(contentview);
        } else {
            holder = new FlightsViewHolder(contentview);
            // Swiping right reveals backgroundImage, the favourite button that
            // FlightAddClickListener handles.
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.backgroundImage);
            holder.swipeLayout.addSwipeListener(new SwipeOpenListener() {
                @Override
                public void onOpen(final SwipeLayout layout) {
                    // The tip is counted as done only outside the favourites list.
                    if (FlightsAdapter.this.mListType != BaseListMode.FAVORITE) {
                        TipsHelper.onActionDone("tip_fav_flights");
                    }
                }
            });
            // Only favourites also get a left drag, which reveals the monitor button.
            if (mListType == BaseListMode.FAVORITE) {
                final ImageView monitore = holder.monitore;
                holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, monitore);
                monitore.setVisibility(View.VISIBLE);
            }
        }
        return holder;
    }

    public FacebookSdkHelper getFacebookSdkHelper() {
        return facebookSdkHelper;
    }

    public OnFlightLoadListener getOnFlightLoadListener() {
        return flightLoadListener;
    }

    public OnFlightSelectListener getOnFlightSelectListener() {
        return flightSelectListener;
    }

    @Override
    public View viewController(final int position, final View convertView, final ViewHolder vHolder, final ViewGroup parent) {
        final FlightItem flightItem = itemsList.get(position);
        final FlightsViewHolder flightsHolder = (FlightsViewHolder) vHolder;
        // A backgroundColor of -1 means no background colour is set.
        if (this.backgroundColor != -1) {
            flightsHolder.foreground.setBackgroundColor(backgroundColor);
        }
        // Listeners are set again on every bind so that a recycled view acts on its current item
        // and not on the row it showed before.
        flightsHolder.foreground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoItem == null) {
                    if (flightItem.loading) {
                        Toast.makeText(mContext, R.string.loading_message, Toast.LENGTH_SHORT).show();
                    } else {
                        // Clearing changed hides the data-changed marker straight away, since 0 is
                        // not greater than 0.
                        flightItem.changed = 0;
                        updateDataChanged(flightsHolder, flightItem.changed.intValue() > 0);
                        // The item is read from the list at the bound position when the tap
                        // happens.
                        ActionsController.startUniversalFlightInfo(mContext, itemsList.get(position));
                    }
                } else {
                    // In photo mode the flight's loading state is not checked, and the select
                    // listener is optional.
                    DataStorage.addToIndefinened(photoItem, flightItem);
                    if (flightSelectListener != null) {
                        flightSelectListener.onSelect();
                    }
                }
            }
        });
        // Schedule rows have no favourite or monitor controls, so only base rows are wired here.
        if (getItemViewType(position) != FLIGHTSADAPTER_TYPE_SCHEDULE) {
            flightsHolder.backgroundImage.setOnClickListener(new FlightAddClickListener(this, flightItem, flightsHolder, position));
            updateFavImages(flightsHolder, flightItem.isFav);
            if (mListType == BaseListMode.FAVORITE) {
                // MonitorClickListener keeps this row's view and parent so MonitorTask can call
                // getView again once the database write is done.
                flightsHolder.monitore.setOnClickListener(new MonitorClickListener(this, flightItem, position, convertView, parent));
                updateMonitored(flightsHolder, flightItem.isMonitored);
                updateDataChanged(flightsHolder, flightItem.changed.intValue() > 0);
            }
        }
        // inflateView fills the row's content after the controls have been set up.
        flightItem.inflateView(convertView, vHolder);
        // Recent lists hide the airline text on every row.
        if (mListType == BaseListMode.RECENT) {
            flightsHolder.textviewAirline.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Outside FAVORITE this method does nothing, so the marker keeps whatever visibility the
     * layout gives it.
     */
    public final void updateDataChanged(FlightsViewHolder holder, boolean isNew) {
        if (mListType == BaseListMode.FAVORITE) {
            if (isNew) {
                holder.imageviewDataChanged.setVisibility(View.VISIBLE);
            } else {
                holder.imageviewDataChanged.setVisibility(View.GONE);
            }
        }
    }

    public void setFacebookSdkHelper(final FacebookSdkHelper facebookSdkHelper) {
        this.facebookSdkHelper = facebookSdkHelper;
    }

    public void setOnFlightLoadListener(final OnFlightLoadListener flightLoadListener) {
        this.flightLoadListener = flightLoadListener;
    }

    public void setOnFlightSelectListener(final OnFlightSelectListener flightSelectListener) {
        this.flightSelectListener = flightSelectListener;
    }

    /**
     * The items are copied into the existing list, and observers are not notified; a redraw needs
     * notifyDataSetChanged or notifyAllSectionsDataSetChanged.
     */
    @Override
    public void setItemsList(final List<FlightItem> flightItems) {
        getItemsList().clear();
        getItemsList().addAll(flightItems);
    }

    /**
     * For a monitored flight the button offers to remove tracking and the badge is shown;
     * otherwise the button offers to add tracking and the badge is hidden.
     */
    public final void updateMonitored(final FlightsViewHolder flightsHolder, final boolean isMonitored) {
        if (isMonitored) {
            flightsHolder.monitore.setImageResource(R.drawable.ic_removetracked);
            flightsHolder.imageviewMonitored.setVisibility(View.VISIBLE);
        } else {
            flightsHolder.monitore.setImageResource(R.drawable.ic_addtracked);
            flightsHolder.imageviewMonitored.setVisibility(View.GONE);
        }
    }

    /**
     * Called after a row tap in photo mode has linked the photo to the flight.
     */
    public static interface OnFlightSelectListener {

        void onSelect();

    }

    public static interface OnFlightLoadListener {

        /**
         * FlightAddClickListener calls this for a flight that is not fully loaded and not a
         * favourite, then marks the flight as loading.
         */
        void onStartLoad(final FlightItem item);

        boolean isLoading();

        void onEndLoad();

    }

    /**
     * View lookups happen once per inflated view, and binds reuse the fields found here.
     */
    public class FlightsViewHolder extends BaseGroupViewHolder {

        public final TextView textviewFlightIdent;
        public final ImageView airlineLogo;
        public final TextView textviewAirline;
        public final TextView textviewStatus;
        public final TextView textviewDateOrigin;
        public final TextView textviewNameOrigin;
        public final TextView textviewDateDest;
        public final TextView textviewNameDest;
        public final ImageView tripitIcon;
        public final View viewFlipperAdd;
        public final ImageView monitore;
        public final ImageView imageviewRepeatableFlight;
        public final ImageView imageviewMonitored;
        public final ImageView imageviewDataChanged;
        public final TextView delay;
        public final TextView loading;

        public FlightsViewHolder(final View contentview) {
            super(contentview);
            viewFlipperAdd = contentview.findViewById(R.id.viewflipper_additional);
            monitore = (ImageView) contentview.findViewById(R.id.monitore);
            imageviewRepeatableFlight = (ImageView) contentview.findViewById(R.id.imageview_repeatable_flight);
            imageviewMonitored = (ImageView) contentview.findViewById(R.id.imageview_monitored);
            imageviewDataChanged = (ImageView) contentview.findViewById(R.id.imageview_data_changed);
            textviewFlightIdent = (TextView) contentview.findViewById(R.id.textview_flight_ident);
            airlineLogo = (ImageView) contentview.findViewById(R.id.airline_logo);
            textviewAirline = (TextView) contentview.findViewById(R.id.textview_airline);
            textviewStatus = (TextView) contentview.findViewById(R.id.textview_status);
            textviewDateOrigin = (TextView) contentview.findViewById(R.id.textview_date_origin);
            textviewNameOrigin = (TextView) contentview.findViewById(R.id.textview_name_origin);
            textviewDateDest = (TextView) contentview.findViewById(R.id.textview_date_dest);
            textviewNameDest = (TextView) contentview.findViewById(R.id.textview_name_dest);
            tripitIcon = (ImageView) contentview.findViewById(R.id.imageview_tripit);
            delay = (TextView) contentview.findViewById(R.id.delay);
            loading = (TextView) contentview.findViewById(R.id.loading);
        }
    }

    /**
     * Schedule rows add views for connections and indirect airlines to the base holder.
     */
    public class FlightScheduleViewHolder extends FlightsViewHolder {

        public final LinearLayout viaLayout;
        public final ImageView airlineLogo1;
        public final ImageView airlineLogo2;
        public final TextView textViewConnection;
        public final View layoutIndirect;

        public FlightScheduleViewHolder(final View contentview) {
            super(contentview);
            viaLayout = (LinearLayout) contentview.findViewById(R.id.via_layout);
            airlineLogo1 = (ImageView) contentview.findViewById(R.id.airline_logo_1);
            airlineLogo2 = (ImageView) contentview.findViewById(R.id.airline_logo_2);
            textViewConnection = (TextView) contentview.findViewById(R.id.textview_connection);
            layoutIndirect = contentview.findViewById(R.id.layout_indirect_airlines);
        }
    }
}
