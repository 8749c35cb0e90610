/*
 * Groups flight items into sticky-header sections and binds each item to one of two row layouts.
 * setItemsList hands the list to the base adapter. setUpSections buckets the items by getHeaderId,
 * sorts each bucket, and puts buckets led by a base or connection flight first. The row type
 * follows from each item's flightType. In favourites mode every item shares one section with an
 * empty header. Row holders wire swipe drags, a tap that opens flight details, and the add and
 * monitor controls, and they share the adapter's single toast and load listener.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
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
import com.ik.flightherolib.objects.FlightTypes;
import com.ik.flightherolib.utils.TipsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zakariya.stickyheaders.SectioningAdapter;

public class FlightsAdapterNew extends BaseGroupAdapterNew<FlightItem> {
	/**
	 * Row type for BASE and BASE_RETURN flights, inflated from adapter_item_flight.
	 */
	static final public int FLIGHTSADAPTER_TYPE_BASE = 0;
	/**
	 * Row type for every other flight type, which uses the schedule layout and
	 * FlightScheduleViewHolder.
	 */
	static final public int FLIGHTSADAPTER_TYPE_SCHEDULE = 1;

	/**
	 * Starts as the white color resource, and each constructor overwrites it with the theme's
	 * generalTextColor; because the field is static, the last adapter built sets it for all of
	 * them.
	 */
	public static int DATE_COLOR = FlightHero.getInstance().getResources().getColor(R.color.white);
	/**
	 * Last toast shown by AddClickListener, kept so that it can be cancelled before the next one
	 * appears.
	 */
	public Toast toast = null;
	/**
	 * Receives onStartLoad from AddClickListener when a row's flight needs data; it is set through
	 * setOnFlightLoadListener.
	 */
	public OnFlightLoadListener loadListener;

	public FlightsAdapterNew(Context context, BaseListMode listType, List<FlightItem> flights) {
		// -1 is passed on to the base adapter as the background color.
		this(context, listType, flights, -1);
	}

	public FlightsAdapterNew(Context context, BaseListMode listType, List<FlightItem> flights, int backgroundColor) {
		super(listType, backgroundColor);
		// Resolves generalTextColor from the context's theme into DATE_COLOR before the flights
		// are stored.
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.generalTextColor, value, true);
		DATE_COLOR = value.data;
		setItemsList(flights);
	}

	public void setOnFlightLoadListener(OnFlightLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Header id must be a group name hashcode.
	 * @param flightItem {@link FlightItem}
	 * @return group name hashcode, or -1 for favorites;
	 */
	@Override
	public long getHeaderId(FlightItem flightItem) {
		// One constant id puts all favourites into a single section. Otherwise, flights with equal
		// groupName share a section, and different names with colliding hash codes would also
		// merge.
		if (mListType == BaseListMode.FAVORITE) {
			return -1;
		}
		return flightItem.groupName.hashCode();
	}

	@Override
	public boolean doesSectionHaveHeader(int sectionIndex) {
		// Favourites sections have no header, which matches the empty header view made by
		// createHeaderViewHolder.
		return mListType != BaseListMode.FAVORITE;
	}

	@Override
	public List<FlightItem> getItemsList() {
		return itemsList;
	}

	@Override
	public void setItemsList(List<FlightItem> flights) {
		super.setItemsList(flights);
	}

	@Override
	public int getSectionItemUserType(int sectionIndex, int itemIndex) {
		// Looks the item up by section and position, so the row type comes from its flightType.
		return getItemType(sections.get(sectionIndex).items.get(itemIndex));
	}

	public final int getItemType(FlightItem item) {
		// BASE and BASE_RETURN fall through to the base row; every other type, CONNECTION
		// included, gets the schedule row.
		switch (item.flightType) {
			case BASE:
			case BASE_RETURN: {
				return FLIGHTSADAPTER_TYPE_BASE;
			}
			default:
				return FLIGHTSADAPTER_TYPE_SCHEDULE;
		}
	}

	@Override
	public void setUpSections() {
		// Rebuilds from scratch, so running it again does not duplicate items.
		sections.clear();
		// HashMap key order is unspecified, so section order is settled only by the sort below.
		final Map<Long, Section> map = new HashMap<Long, Section>();
		for (FlightItem item : itemsList) {
			long sectionId = getHeaderId(item);
			if (!map.containsKey(sectionId)) {
				Section section = new Section();
				map.put(sectionId, section);
			}
			Section section = map.get(sectionId);
			if (section != null) {
				section.items.add(item);
			}
		}
		for (Long id : map.keySet()) {
			// Items within each section are ordered by FlightItem's search-result comparator.
			Collections.sort(map.get(id).items, FlightItem.getComparatorSearchResult());
		}
		List<Long> keyList = new ArrayList<>(map.keySet());
		// Each section's first item after sorting decides its rank. A section led by BASE or
		// CONNECTION comes before one led by, say, BASE_RETURN. Ties return 0, and
		// Collections.sort is stable, so tied sections keep the map's iteration order. Every
		// section holds at least one item, so get(0) always has an element.
		Collections.sort(keyList, new Comparator<Long>() {
			@Override
			public int compare(Long key1, Long key2) {
				boolean first1 = map.get(key1).items.get(0).flightType == FlightTypes.BASE
						|| map.get(key1).items.get(0).flightType == FlightTypes.CONNECTION;
				boolean first2 = map.get(key2).items.get(0).flightType == FlightTypes.BASE
						|| map.get(key2).items.get(0).flightType == FlightTypes.CONNECTION;
				return first1 == first2 ? 0 : (first1 ? -1 : 1);
			}
		});
		for (Long key : keyList) {
			sections.add(map.get(key));
		}
	}

	@Override
	public ControlAdapterNew<FlightItem>.ItemViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
		// Maps the row type from getSectionItemUserType to a layout and holder class; any type
		// other than SCHEDULE gets the base row.
		if (itemType == FLIGHTSADAPTER_TYPE_SCHEDULE) {
			return new FlightScheduleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_flight_schedule, parent, false));
		}
		return new FlightsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_flight, parent, false));
	}

	@Override
	public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder itemViewHolder, int sectionIndex, int itemIndex, int itemType) {
		// The casts rely on createItemViewHolder having built a holder of the matching type.
		// FlightScheduleViewHolder does not override bind, so both branches run
		// FlightsViewHolder.bind.
		if (itemType == FLIGHTSADAPTER_TYPE_SCHEDULE) {
			((FlightScheduleViewHolder) itemViewHolder).bind(sections.get(sectionIndex).items.get(itemIndex));
		} else {
			((FlightsViewHolder) itemViewHolder).bind(sections.get(sectionIndex).items.get(itemIndex));
		}
	}

	@Override
	public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup viewGroup) {
		// The ghost header is a blank full-width view with wrap-content height.
		View ghostView = new View(viewGroup.getContext());
		ghostView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new GhostHeaderViewHolder(ghostView);
	}

	@Override
	public void notifyAllSectionsDataSetChanged() {
		super.notifyAllSectionsDataSetChanged();
	}

	@Override
	public ControlAdapterNew<FlightItem>.HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int headerType) {
		// Favourites get a bare View as header, paired with doesSectionHaveHeader returning false.
		if (mListType == BaseListMode.FAVORITE) {
			return new BaseHeaderViewHolder(new View(parent.getContext()));
		}
		return new BaseHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_header, parent, false));
	}

	/**
	 * Implemented by the screen that loads missing flight data; AddClickListener calls
	 * onStartLoad.
	 */
	public interface OnFlightLoadListener {
		void onStartLoad(FlightItem flightItem);

		void onEndLoad();

		boolean isLoading();
	}

	public interface OnFlightSelectListener {
		void onSelect();
	}

	/**
	 * Row holder for one flight; FlightScheduleViewHolder extends it and reuses its binding.
	 */
	public class FlightsViewHolder extends BaseGroupAdapterNew<FlightItem>.BaseGroupViewHolder {

		public final ImageView imageviewMonitored;
		public final View viewFlipperAdd;
		public final TextView textviewFlightIdent;
		public final TextView textviewAirline;
		public final TextView textviewStatus;
		public final TextView textviewDateOrigin;
		public final TextView textviewDateDest;
		public final ImageView airlineLogo;
		public final TextView textviewNameOrigin;
		/**
		 * Marker shown only in the favourites list, while item.changed is positive.
		 */
		public final ImageView imageviewDataChanged;
		public final ImageView monitore;
		/**
		 * Holds the add control when the row is swiped right; AddClickListener is attached to
		 * backgroundImage, which is a separate view.
		 */
		public final ImageView tripitIcon;
		public final TextView delay;
		public final TextView textviewNameDest;
		public final TextView loading;
		public final ImageView imageviewRepeatableFlight;

		// Owning adapter, used by the click listeners and callbacks of this holder.
		final FlightsAdapterNew adapter = FlightsAdapterNew.this;

		public FlightsViewHolder(View itemView) {
			super(itemView);
			viewFlipperAdd = itemView.findViewById(R.id.viewflipper_additional);
			monitore = (ImageView) itemView.findViewById(R.id.monitore);
			imageviewRepeatableFlight = (ImageView) itemView.findViewById(R.id.imageview_repeatable_flight);
			imageviewMonitored = ((ImageView) itemView.findViewById(R.id.imageview_monitored));
			imageviewDataChanged = ((ImageView) itemView.findViewById(R.id.imageview_data_changed));
			textviewFlightIdent = ((TextView) itemView.findViewById(R.id.textview_flight_ident));
			airlineLogo = ((ImageView) itemView.findViewById(R.id.airline_logo));
			textviewAirline = ((TextView) itemView.findViewById(R.id.textview_airline));
			textviewStatus = ((TextView) itemView.findViewById(R.id.textview_status));
			textviewDateOrigin = ((TextView) itemView.findViewById(R.id.textview_date_origin));
			textviewNameOrigin = ((TextView) itemView.findViewById(R.id.textview_name_origin));
			textviewDateDest = ((TextView) itemView.findViewById(R.id.textview_date_dest));
			textviewNameDest = ((TextView) itemView.findViewById(R.id.textview_name_dest));
			tripitIcon = (ImageView) itemView.findViewById(R.id.imageview_tripit);
			delay = (TextView) itemView.findViewById(R.id.delay);
			loading = ((TextView) itemView.findViewById(R.id.loading));
			// A layout may have no swipeLayout. When one exists, opening a swipe outside
			// favourites records the favourites tip as done.
			if (swipeLayout != null) {
				swipeLayout.addSwipeListener(new SwipeOpenListener() {
					@Override
					public void onOpen(SwipeLayout layout) {
						if (mListType != BaseListMode.FAVORITE) {
							TipsHelper.onActionDone("tip_fav_flights");
						}
					}
				});
			}
		}

		/**
		 * Swaps the monitor button between its remove and add icons, and shows the monitored badge
		 * only while monitored.
		 */
		public final void setMonitoredState(boolean isMonitored) {
			if (isMonitored) {
				monitore.setImageResource(R.drawable.ic_removetracked);
				imageviewMonitored.setVisibility(View.VISIBLE);
			} else {
				monitore.setImageResource(R.drawable.ic_addtracked);
				imageviewMonitored.setVisibility(View.GONE);
			}
		}

		public final void setDataChangedVisible(boolean isChanged) {
			// Outside the favourites list the marker's visibility is left unchanged.
			if (mListType == BaseListMode.FAVORITE) {
				if (isChanged) {
					imageviewDataChanged.setVisibility(View.VISIBLE);
				} else {
					imageviewDataChanged.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void bind(final FlightItem item) {
			super.bind(item);

			// Only base rows get swipe drags: the add background on the right edge, and in
			// favourites the monitor button on the left edge.
			if (getItemType(item) != FLIGHTSADAPTER_TYPE_SCHEDULE) {
				swipeLayout.addDrag(SwipeLayout.DragEdge.Right, backgroundImage);
				if (mListType == BaseListMode.FAVORITE) {
					swipeLayout.addDrag(SwipeLayout.DragEdge.Left, monitore);
					monitore.setVisibility(View.VISIBLE);
				}
			}

			// -1 is the short constructor's default and keeps the layout's own background.
			if (backgroundColor != -1) {
				foreground.setBackgroundColor(backgroundColor);
			}

			foreground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the item loads, a tap only shows a message. Otherwise the changed
					// count is reset to 0, the marker is hidden, and flight details are opened.
					if (item.loading) {
						Toast.makeText(itemView.getContext(), R.string.loading_message, Toast.LENGTH_SHORT).show();
					} else {
						item.changed = 0;
						setDataChangedVisible(item.changed > 0);
						ActionsController.startUniversalFlightInfo(itemView.getContext(), item);
					}
				}
			});

			// Only base rows get the add and monitor handlers. Each bind attaches new listeners
			// that capture this holder and the current item, so a recycled row acts on the item
			// bound last.
			if (getItemType(item) != FLIGHTSADAPTER_TYPE_SCHEDULE) {
				backgroundImage.setOnClickListener(new AddClickListener(this, item));
				updateFavImages(item.isFav);
				if (mListType == BaseListMode.FAVORITE) {
					monitore.setOnClickListener(new MonitorClickListener(this, item));
					setMonitoredState(item.isMonitored);
					setDataChangedVisible(item.changed > 0);
				}
			}

			// The item fills the row's views through this holder after the handlers are set.
			item.inflateView(this);

			//Hiding airline text for recent flights.
			if (mListType == BaseListMode.RECENT) {
				textviewAirline.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Schedule row holder that adds views for connections and two airline logos; binding is
	 * inherited from FlightsViewHolder.
	 */
	public class FlightScheduleViewHolder extends FlightsViewHolder {
		public final ImageView airlineLogo1;
		public final ImageView airlineLogo2;
		public final TextView textViewConnection;
		public final View layoutIndirect;
		public final LinearLayout viaLayout;

		public FlightScheduleViewHolder(View itemView) {
			super(itemView);
			viaLayout = ((LinearLayout) itemView.findViewById(R.id.via_layout));
			airlineLogo1 = ((ImageView) itemView.findViewById(R.id.airline_logo_1));
			airlineLogo2 = ((ImageView) itemView.findViewById(R.id.airline_logo_2));
			textViewConnection = ((TextView) itemView.findViewById(R.id.textview_connection));
			layoutIndirect = itemView.findViewById(R.id.layout_indirect_airlines);
		}
	}

}
