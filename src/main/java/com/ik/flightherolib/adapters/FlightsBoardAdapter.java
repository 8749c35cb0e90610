/*
 * Binds flight board rows for a list of FlightItem, showing either departure or arrival data
 * depending on directionMode. The constructor sets up the inherited image options and turns ads
 * on. viewController reads one item, picks the departure-side or arrival-side times, airport,
 * terminal, gate and flag code, then writes them into the FlightViewHolder views. It also wires
 * taps: the swiped-out background image toggles the favourite and the foreground opens flight
 * details. directionMode must be set before rows are bound, because a null value falls through to
 * the arrival branch.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.info.BaseInfoItem;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class FlightsBoardAdapter extends BaseGroupAdapter<FlightItem> {
    /**
     * Chooses which side of each flight a row shows. Only DEPARTURE selects departure data; any
     * other value, including null, shows arrival data.
     */
    public FlightItem.DirectionMode directionMode;
    public final BaseInfoItem.FragmentReadyListener readyListener;

    public FlightsBoardAdapter(Context context, List<FlightItem> items,
                               BaseInfoItem.FragmentReadyListener readyListener) {
        // Every row is inflated from the flight board layout, and the base class keeps the items
        // list.
        super(context, R.layout.adapter_item_flightboard, items);
        // Airline logos get corners rounded by 10 and fall back to the default airline image when
        // the URI is empty or loading fails.
        mOptionsBuilder = mOptionsBuilder
                .displayer(new RoundedBitmapDisplayer(10))
                .showImageForEmptyUri(R.drawable.default_airline)
                .showImageOnFail(R.drawable.default_airline);
        this.readyListener = readyListener;
        setWithAds(true);
        Point point = FlightHero.getInstance().getDisplaySize();
        int imageSize = point.x / 2;
        int imageRadius = context.getResources().getDimensionPixelOffset(R.dimen.friend_list_avatar);
        int textMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_24);
    }

    @Override
    public ControlAdapter.ViewHolder createViewHolder(int position, View convertView) {
        BaseGroupViewHolder holder = new FlightViewHolder(convertView);
        // Dragging the row from the right edge reveals backgroundImage, and the favourite click
        // listener is attached to that view.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.backgroundImage);

        return holder;
    }
    public FlightItem.DirectionMode getDirectionMode() {
        return directionMode;
    }

    @Override
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    public void setDirectionMode(FlightItem.DirectionMode directionMode) {
        this.directionMode = directionMode;
    }

    @Override
    public View viewController(int position, View convertView, ControlAdapter.ViewHolder holder, ViewGroup parent) {
        FlightViewHolder lh;
        final FlightItem item = itemsList.get(position);
        lh = (FlightViewHolder) holder;
        String timeScheduled;
        String timeActual;
        String airportName;
        String terminalId;
        String gateId;
        int timeShift;
        String cCode;

        // On a departures board the row names the destination city and uses the departure
        // terminal, gate and times; on an arrivals board it names the origin city.
        if (directionMode == FlightItem.DirectionMode.DEPARTURE) {
            // Without a scheduled time object, the preformatted date string is shown as it is.
            if (item.scheduledDep == null) {
                timeScheduled = item.formatDateDep;
            } else
                timeScheduled = LightConvertor.formatTime(item.scheduledDep);

            // The second time is filled only when the flight is flagged actual or estimated, and
            // it reads actualDep in both cases. Otherwise it is cleared so a recycled row does not
            // keep an old value.
            if (item.isActualDep || item.isEstimatedDep) {
                timeActual = LightConvertor.formatTime(item.actualDep);
            } else {
                timeActual = "";
            }

            airportName = item.airportArr.getOriginCity();
            terminalId = item.termDep;
            gateId = item.gateDep;
            // The time shift value is used later as the colour of the actual time text.
            timeShift = item.getActualTimeShiftDep();
            // The flag comes from the other airport's logoFilename, the same airport whose city is
            // shown.
            cCode = item.airportArr.logoFilename;
        } else {

            if (item.scheduledArr == null) {
                timeScheduled = item.formatDateArr;
            } else
                timeScheduled = LightConvertor.formatTime(item.scheduledArr);

            if (item.isActualArr || item.isEstimatedArr) {
                timeActual = LightConvertor.formatTime(item.actualArr);
            } else {
                timeActual = "";
            }

            airportName = item.airportDep.getOriginCity();
            terminalId = item.termArr;
            gateId = item.gateArr;

            timeShift = item.getActualTimeShiftArr();
            cCode = item.airportDep.logoFilename;
        }

        String airlineIconPath = Router.getAssetsAirlinesLogoPath(item.airline.logoFilename);
        // The airline logo uses AirlineItem's display options. The country flag on the next line
        // uses the loader's defaults.
        ImageLoader.getInstance().displayImage(airlineIconPath, FlightViewHolder.getAirlineImage(lh), AirlineItem.DISPLAY_OPTIONS.build());
        ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(cCode), FlightViewHolder.getCountryFlag(lh));

        FlightViewHolder.getAirlineText(lh).setText(item.airline.getOriginName());
        FlightViewHolder.getTimeScheduled(lh).setText(timeScheduled);
        FlightViewHolder.getTimeActual(lh).setText(timeActual);
        FlightViewHolder.getTimeActual(lh).setTextColor(timeShift);
        // An empty or null city name shows as "-".
        FlightViewHolder.getAirportName(lh).setText(TextUtils.isEmpty(airportName) ? "-" : airportName);
        FlightViewHolder.getFlightNumber(lh).setText(item.getFlightWithCodeshare());

        // With no status, the text and any compound drawable are cleared so a recycled row does
        // not keep the previous flight's status icon.
        if (TextUtils.isEmpty(item.status)) {
            FlightViewHolder.getStatusText(lh).setText("");
            FlightViewHolder.getStatusText(lh).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else
            FlightViewHolder.getStatusText(lh).setText(item.getStatusSpannable(convertView.getContext()));

        //"Terminal 4, gate 16"
        FlightViewHolder.getTerminalGate(lh).setText(
                convertView.getResources().getString(R.string.terminal) + " " + terminalId + ", " +
                        convertView.getResources().getString(R.string.gate) + " " + gateId
        );

        // The favourite images are set from the item's current isFav flag each time the row is
        // bound.
        updateFavImages(lh, item.isFav);

        // A new listener is made on every bind, so it always holds this position's item and holder
        // rather than the ones from an earlier use of the view.
        lh.backgroundImage.setOnClickListener(new FavouriteClickListener(this, item, lh));

        lh.foreground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row body opens the flight info screen for the captured item.
                ActionsController.startUniversalFlightInfo(mContext, item);
            }
        });

        // The same convertView that came in is returned, now filled.
        return convertView;
    }

    /**
     * Looks up each row view by id once, when the holder is created, so viewController only sets
     * values. The swipe layout, background image and foreground views come from the base holder.
     */
    public class FlightViewHolder extends BaseGroupAdapter<FlightItem>.BaseGroupViewHolder {
        public final ImageView airlineImage;
        public final ImageView countryFlag;
        public final TextView airlineText;
        public final TextView timeScheduled;
        public final TextView timeActual;
        public final TextView airportName;
        public final TextView flightNumber;
        public final TextView statusText;
        public final TextView terminalGate;

        public FlightViewHolder(View itemView) {
            super(itemView);
            airlineImage = (ImageView) itemView.findViewById(R.id.airline_image);
            airlineText = (TextView) itemView.findViewById(R.id.airline_text);
            timeScheduled = (TextView) itemView.findViewById(R.id.time_scheduled);
            timeActual = (TextView) itemView.findViewById(R.id.time_actual);
            airportName = (TextView) itemView.findViewById(R.id.airport_name);
            flightNumber = (TextView) itemView.findViewById(R.id.flight);
            statusText = (TextView) itemView.findViewById(R.id.status);
            terminalGate = (TextView) itemView.findViewById(R.id.terminal_gate);
            countryFlag = (ImageView) itemView.findViewById(R.id.country_flag);
        }

        public static ImageView getAirlineImage(FlightViewHolder holder) {
            return holder.airlineImage;
        }

        public static ImageView getCountryFlag(FlightViewHolder holder) {
            return holder.countryFlag;
        }

        public static TextView getAirlineText(FlightViewHolder holder) {
            return holder.airlineText;
        }

        public static TextView getTimeScheduled(FlightViewHolder holder) {
            return holder.timeScheduled;
        }

        public static TextView getTimeActual(FlightViewHolder holder) {
            return holder.timeActual;
        }

        public static TextView getAirportName(FlightViewHolder holder) {
            return holder.airportName;
        }

        public static TextView getFlightNumber(FlightViewHolder holder) {
            return holder.flightNumber;
        }

        public static TextView getStatusText(FlightViewHolder holder) {
            return holder.statusText;
        }

        public static TextView getTerminalGate(FlightViewHolder holder) {
            return holder.terminalGate;
        }
    }
}
