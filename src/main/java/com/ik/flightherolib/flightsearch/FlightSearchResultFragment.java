/*
 * Shows flight search results in a ViewPager whose pages reuse FlightsAdapter lists built from the
 * activity's FlightSearchHelper. The fragment copies the activity's search command in onCreate,
 * builds the pager, tabs, adapters and sort listener in onViewCreated, and lets the pager adapter
 * attach those adapters to page views by position. On the first page of a partial route template
 * search, reaching the bottom moves the copied command forward one day and searches again.
 * searchComplete keeps these requests from overlapping, and the search callback refreshes the
 * list. Otto bus events for settings, favorites and activity results update the lists, while flags
 * set by the codeshare and limit dialogs decide what happens on resume and on dismissal.
 */
package com.ik.flightherolib.flightsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.talmetec.AnalyticsHelper;
import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.R;
import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.adapters.ExtendedAlphaInAnimationAdapter;
import com.ik.flightherolib.adapters.FlightsAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.interfaces.FlightCallback;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.phantoms.sort.AbstractSortPhantom;
import com.ik.flightherolib.phantoms.sort.SortSearchResPhantom;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.titlemenu.TitleMenuAction;
import com.ik.flightherolib.titlemenu.TitleMenuActionListener;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.FacebookSdkHelper;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.SharedPreferencesHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.views.ViewPagerExt;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle order matters: onCreate copies the command, onViewCreated creates pagerAdapter,
 * tabLayout and the adapters, and onResume and the bus handlers use those without null checks.
 */
@SuppressLint("ValidFragment")
public class FlightSearchResultFragment extends BaseFragment implements TitleMenuActionListener {

    /**
     * Page positions, also used as keys of adapters; FlightPagerAdapter.getCount returns 1, so
     * only the ADAPTER_ALL_POSITION page is ever instantiated.
     */
    public static final int ADAPTER_ALL_POSITION = 0;
    public static final int ADAPTER_FLIGHT_POSITION = 1;
    public static final int ADAPTER_SCHEDULE_POSITION = 2;

	public ViewPagerExt viewPager;
    public TabLayout tabLayout;
	public FlightPagerAdapter pagerAdapter;

	/**
	 * Its departure is advanced a day by each searchFlights call, and isDepartureBeforeTodayEnd
	 * reads it to decide whether scrolling may load more.
	 */
	public FlightSearchCommand searchCommand;
    
	/**
	 * onViewCreated fills keys 0 and 1 only, so get(ADAPTER_SCHEDULE_POSITION) returns null.
	 */
	public Map<Integer, FlightsAdapter> adapters = new HashMap<>();

    public AbstractSortPhantom<FlightItem> sortPhantom = new SortSearchResPhantom();

    /**
     * Starts from the global setting and is also set to true by the codeshare dialog;
     * shouldShowCodeshare ORs it with the current setting.
     */
    public boolean codeshareEnabled = SettingsDataHelper.isCodeshareEnable();

    public FacebookSdkHelper facebookHelper = new FacebookSdkHelper();

    /**
     * False while a load started by searchFlights is running; the callback sets it back, so
     * scrolling cannot start a second request meanwhile.
     */
    public boolean searchComplete = true;
    /**
     * Cleared by either codeshare dialog button, so only dismissing the dialog without choosing
     * pops this fragment off the back stack.
     */
    public boolean popOnDismiss = true;
    /**
     * Set when the user opens settings from the codeshare dialog; onResume then rebuilds the
     * pages, and instantiateItem pops the fragment instead of asking again if codeshares still
     * leave no flights.
     */
    public boolean settingsChanged = false;
    /**
     * Reset on each resume and cleared once the limit dialog shows, so the dialog appears at most
     * once per resume until the user ticks its checkbox.
     */
    public boolean limitDialogPending = true;

    public static FlightSearchResultFragment newInstance() {
        return newInstance(null);
    }

    /**
     * additionalKey may be null, which is what the no-argument overload passes.
     */
    public static FlightSearchResultFragment newInstance(String additionalKey) {
        FlightSearchResultFragment flightSearchResultFragment = new FlightSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ADDITIONAL_KEY", additionalKey);
        flightSearchResultFragment.setArguments(bundle);
        return flightSearchResultFragment;
    }

    public FlightSearchResultFragment() {
        SharedPreferencesHelper.getInt("app_started_count");
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (facebookHelper != null)
			facebookHelper.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Forwards results delivered over the bus into onActivityResult, so facebookHelper receives
     * them whichever way they arrive.
     */
    @Subscribe
    public void onActivityResultReceived(ActivityResultEvent event) {
        onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

	@Override
	public void onMenuActionReceived(TitleMenuAction action) {
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

        AnalyticsHelper.getAnalyticsEngine().sendViewName("FlightSearchTask");
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with unregister in onDestroy, so the Subscribe handlers below receive events for
		// the whole life of the fragment.
		BusProvider.register(this);
		
		setHasOptionsMenu(true);

		// searchFlights moves this command's departure forward. Building a separate instance keeps
		// that change away from the activity's command.
		searchCommand = new FlightSearchCommand();
        searchCommand.clone(((FlightSearchActivity) getActivity()).searchCommand);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items already in the menu, leaving only this fragment's result
        // menu plus the sort entries the phantom adds.
        menu.clear();
        inflater.inflate(R.menu.menu_flightsearch_result, menu);
        sortPhantom.inflateSortMenu(getActivity(), menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.search_res);
        return inflater.inflate(R.layout.fragment_flight_search_result, container, false);
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs again after every tab change because onPageSelected invalidates the menu, so the
        // sort items follow the enabled state set for the selected page.
        sortPhantom.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        limitDialogPending = true;
        // Adopts codeshares if the global setting was switched on while the fragment was paused;
        // getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds the pages, and
        // the tabs are repopulated, which is why the icon is set again.
        if(!codeshareEnabled && SettingsDataHelper.isCodeshareEnable()) {
            codeshareEnabled = true;
            pagerAdapter.notifyDataSetChanged();
            tabLayout.getTabAt(ADAPTER_ALL_POSITION).setIcon(R.drawable.ic_searchresult_all);
        }
        // Handles a return from the settings screen opened by the codeshare dialog; the rebuilt
        // first page re-applies the codeshare filter using the possibly changed setting.
        if (settingsChanged) {
            pagerAdapter.notifyDataSetChanged();
            tabLayout.getTabAt(ADAPTER_ALL_POSITION).setIcon(R.drawable.ic_searchresult_all);
            settingsChanged = false;
        }
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event) {
        // Only this setting triggers a rebuild; with codeshares enabled the lists are re-filtered,
        // both adapters redrawn, and the sort target follows the current page unless it is the
        // schedule page, which has no adapter.
        if(event.settingChanged.equals("Displaying Data animation")) {
            pagerAdapter.notifyDataSetChanged();
            if (SettingsDataHelper.isCodeshareEnable()){
                FlightItem.filterByCodeshare(((FlightSearchActivity) getActivity()).searchHelper, shouldShowCodeshare());
                adapters.get(ADAPTER_ALL_POSITION).notifyDataSetChanged();
                adapters.get(ADAPTER_FLIGHT_POSITION).notifyDataSetChanged();
                if (viewPager.getCurrentItem()!=ADAPTER_SCHEDULE_POSITION)
                    sortPhantom.setAdapter(adapters.get(viewPager.getCurrentItem()));
            }
        }
    }

    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        viewPager = (ViewPagerExt) v.findViewById(R.id.view_pager);
        // Swiping is off, so pages change only through the tabs or setCurrentItem.
        viewPager.setSwipeEnabled(false);
        pagerAdapter = new FlightPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        //noinspection ConstantConditions
        tabLayout.getTabAt(ADAPTER_ALL_POSITION).setIcon(R.drawable.ic_searchresult_all);

        // getCount returns 1, so the tab strip is hidden here.
        if(pagerAdapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Sorting is re-enabled first and switched off again only for the schedule page.
                sortPhantom.setEnabled(true);
                switch (position) {
                    case ADAPTER_FLIGHT_POSITION:
                        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from search result", "inner transition", "Flight", null);
                        break;
                    case ADAPTER_SCHEDULE_POSITION:
                        sortPhantom.setEnabled(false);
                        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from search result", "inner transition", "Schedule", null);
                        break;
                    default:
                        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from search result", "inner transition", "All", null);
                        break;
                }
                // Points the sort phantom at the selected page's adapter, persists the tab index
                // for the next visit, and rebuilds the menu so the sort state shows.
                sortPhantom.setAdapter(adapters.get(position));
                UserPreferences.saveUiData("flight_result_tab", position);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        viewPager.addOnPageChangeListener(pageChangeListener);
        // Called by hand because adding the listener does not report the page that is already
        // selected.
        pageChangeListener.onPageSelected(ADAPTER_ALL_POSITION);
        
        FlightSearchHelper flightSearchHelper = ((FlightSearchActivity) getActivity()).searchHelper;
        // Applies the codeshare choice to the helper's lists before the adapters are built from
        // them.
        FlightItem.filterByCodeshare(flightSearchHelper, shouldShowCodeshare());

        // With a partial route template the first page shows getProgressFlightList, built with
        // sortPhantom, and is reloaded on each sort click; otherwise it shows flightsAllList
        // directly.
        FlightsAdapter adapterAll = new FlightsAdapter(getActivity(), BaseListMode.SEARCH_ALL,
                (!searchCommand.isTemplateFlightStatusDep() && !searchCommand.isTemplateFlightStatusRoute()
                && searchCommand.isPartiallyTemplateFlightStatusRoute())
                ? flightSearchHelper.getProgressFlightList(sortPhantom)
                : flightSearchHelper.flightsAllList, null) {
        };
        adapterAll.setFacebookSdkHelper(facebookHelper);
        adapters.put(ADAPTER_ALL_POSITION, adapterAll);
        if (!searchCommand.isTemplateFlightStatusDep() && !searchCommand.isTemplateFlightStatusRoute()
                && searchCommand.isPartiallyTemplateFlightStatusRoute()) {
            ((SortSearchResPhantom) sortPhantom).setOnSortButtonClickedListener(new SortSearchResPhantom.OnSortButtonClickedListener() {
                @Override
                public void onSortButtonClick() {
                    // The list is fetched again through the sort phantom rather than sorted in
                    // place, then the adapter is redrawn.
                    adapters.get(ADAPTER_ALL_POSITION).setItemsList(((FlightSearchActivity) getActivity()).searchHelper.getProgressFlightList(sortPhantom));
                    adapters.get(ADAPTER_ALL_POSITION).notifyDataSetChanged();
                }
            });
        } else {
            ((SortSearchResPhantom) sortPhantom).setOnSortButtonClickedListener(null);
        }

        FlightsAdapter adapterFlights = new FlightsAdapter(getActivity(), BaseListMode.SEARCH_FLIGHT, flightSearchHelper.flightsList, null);

        adapters.put(ADAPTER_FLIGHT_POSITION, adapterFlights);

        // -1 means no tab was saved; otherwise the saved index is applied and reported once more
        // through onPageSelected on the next layout pass, the listener removing itself first so it
        // runs only once.
        int currentItem = UserPreferences.getUiData("flight_result_tab");
        if(currentItem != -1) {
            viewPager.setCurrentItem(currentItem);
            viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    viewPager.removeOnLayoutChangeListener(this);
                    pageChangeListener.onPageSelected(viewPager.getCurrentItem());
                }
            });
        }
    }

    @Subscribe
    public void update(OnFavoriteFlightsUpdateEvent event) {
        // Compares each favorite against each item of the flight list with equals and marks
        // matches; flags are only ever set to true here, and every adapter is then redrawn. An
        // empty event changes nothing.
        if (!event.getEventObj().isEmpty()) {
            for (FlightItem favFlightItem : event.getEventObj()) {
                for (FlightItem item : adapters.get(ADAPTER_FLIGHT_POSITION).getItemsList()) {
                    if (favFlightItem.equals(item)) {
                        item.isFav = true;
                    }
                }
            }
            for (FlightsAdapter a : adapters.values()) {
                a.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds each page view on demand from a layout, reuses the fragment's adapters by position,
     * and adds the load-more behaviour to the first page.
     */
    public class FlightPagerAdapter extends PagerAdapter {

        /**
         * Replaced each time a page is instantiated; refreshFirstPage hides the most recent one.
         */
        public LinearLayout loadingFooter;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View     view;

            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_flight_search_result_page, null);
            final ListView list = (ListView) view.findViewById(R.id.list);
            loadingFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.loading_footer, null);

            list.setFitsSystemWindows(true);

            list.setDivider(getResources().getDrawable(R.drawable.list_devider_set));
            // The animation wrapper is built around the position's adapter and the list; no
            // reference to it is kept.
            new ExtendedAlphaInAnimationAdapter<>(adapters.get(position), list);

            switch (position) {
                case ADAPTER_FLIGHT_POSITION:
                    break;
                case ADAPTER_ALL_POSITION:

                    FlightSearchHelper flightSearchHelper = ((FlightSearchActivity) getActivity()).searchHelper;
                    FlightItem.filterByCodeshare(flightSearchHelper, shouldShowCodeshare());
                    // If the unfiltered origin list has flights but none survive the codeshare
                    // filter, a return from settings pops the fragment, otherwise the user is
                    // asked whether to show codeshares.
                    if (!flightSearchHelper.flightsListOrigin.isEmpty()
                            && flightSearchHelper.flightsList.isEmpty()) {
                        if (settingsChanged) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else
                            showCodeshareDialog();
                    }

                    // Only partial route templates go on to the limit dialog and the load-more
                    // footer.
                    if (searchCommand.isTemplateFlightStatusDep()
                            || searchCommand.isTemplateFlightStatusRoute()
                            || !searchCommand.isPartiallyTemplateFlightStatusRoute()) {
                        break;
                    }

                    showLimitDialog();

                    // The footer is added hidden and shown only while a scroll-triggered search
                    // runs.
                    list.addFooterView(loadingFooter);
                    loadingFooter.setVisibility(View.GONE);

                    // Loads the next day at once when the whole list already fits on screen;
                    // otherwise the scroll listener waits for the last row to appear.
                    if (searchComplete && list.getLastVisiblePosition() == list.getCount()) {
                        searchFlights();
                    } else {
                        list.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                                 int totalItemCount) {

                                // The bottom is reached when, for example, firstVisibleItem 5 plus
                                // visibleItemCount 10 equals totalItemCount 15; loading also needs
                                // no search in flight and a next-day departure still before the
                                // end of today.
                                boolean loadMore = searchComplete
                                        && visibleItemCount > 0
                                        && firstVisibleItem + visibleItemCount == totalItemCount
                                        && isDepartureBeforeTodayEnd();

                                if (loadMore) {
                                    loadingFooter.setVisibility(View.VISIBLE);
                                    searchFlights();
                                }
                            }
                        });
                    }
                    break;

                case ADAPTER_SCHEDULE_POSITION:
                    // Free builds turn the empty view into a link to the paid app's store page.
                    if(VersionDependency.getInstance() == VersionDependency.FREE) {
                        TextView empty = (TextView) view.findViewById(R.id.empty);
                        empty.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.btn_buy_pro, 0, 0, 0);
                        empty.setText(" " + getString(R.string.buy_pro) + " \u27b2"); //➲
                        empty.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            // The click can arrive after the fragment is detached, when
                            // getActivity returns null.
                            if(getActivity() != null) {
                                    final String appPackageName = "com.ik.flighthero";
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                    getActivity().startActivity(intent);
                                }
                            }
                        });
                        list.setEmptyView(empty);
                    }
                    break;
                default:
                    break;
            }
            container.addView(view);
            return view;
        }

        public void refreshFirstPage() {
            // Does nothing unless the first page is showing and the fragment is attached, since
            // the search callback can fire later.
            if (viewPager.getCurrentItem() != ADAPTER_ALL_POSITION || adapters == null || getActivity() == null) {
                return;
            }
            FlightSearchHelper flightSearchHelper = ((FlightSearchActivity) getActivity()).searchHelper;
            FlightItem.filterByCodeshare(flightSearchHelper, shouldShowCodeshare());
            if (adapters.get(ADAPTER_ALL_POSITION) != null) {
                // Fetches the progress list again so newly loaded flights appear, then hides the
                // footer the scroll listener showed.
                adapters.get(ADAPTER_ALL_POSITION).setItemsList(((FlightSearchActivity) getActivity()).searchHelper.getProgressFlightList(sortPhantom));
                adapters.get(ADAPTER_ALL_POSITION).notifyDataSetChanged();
            }
            loadingFooter.setVisibility(View.GONE);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate the pages, which
            // is how settings and codeshare changes rebuild the lists.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is kept; the tab index saved in UserPreferences is used instead.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    public final boolean shouldShowCodeshare() {
        // True when codeshares were enabled for this fragment through its dialog or the global
        // setting is on.
        return codeshareEnabled || SettingsDataHelper.isCodeshareEnable();
    }

    public final void searchFlights() {
        // Moves the command's departure 24 hours ahead before searching: 10:00 on one day becomes
        // 10:00 the next, so each load asks for the following day.
        Calendar c = Calendar.getInstance();
        c.setTime(searchCommand.getActualDep());

        c.add(Calendar.HOUR_OF_DAY, 24);

        searchCommand.setActualDep(c.getTime());

        // Blocks further scroll-triggered loads until onDownloadComplete or onCancel resets it;
        // both paths refresh the first page, so the footer is hidden either way.
        searchComplete = false;

        ((FlightSearchActivity) getActivity()).searchHelper.search(searchCommand, new FlightCallback() {

            @Override
            public void onDownloadComplete() {
                pagerAdapter.refreshFirstPage();
                searchComplete = true;
            }

            @Override
            public void onCancel() {
                pagerAdapter.refreshFirstPage();
                searchComplete = true;
            }

            @Override
            public void onRawFlights() {
            }
        });
    }

    public final void showCodeshareDialog() {
        // Show codeshares enables them for this fragment and rebuilds the pages; Settings opens
        // the visual settings and sets settingsChanged for onResume.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.icon_alert_normal)
                .setTitle(R.string.codesheres)
                .setPositiveButton(R.string.show_codeshares, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        codeshareEnabled = true;
                        pagerAdapter.notifyDataSetChanged();
                        tabLayout.getTabAt(ADAPTER_ALL_POSITION).setIcon(R.drawable.ic_searchresult_all);
                        popOnDismiss = false;
                    }
                })
                .setNeutralButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActionsController.startSettingsActivityVisualSettings(getContext());
                        popOnDismiss = false;
                        settingsChanged = true;
                    }
                })
                .create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (popOnDismiss) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        alertDialog.show();
    }

    public final void showLimitDialog() {
        // A stored 1 means the user ticked the do-not-show box; closing without it stores 0, so
        // the dialog returns on later resumes.
        if (UserPreferences.getUiData("show_limit_dialog") < 1 && limitDialogPending) {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.search_limited_title)
                    .content(R.string.search_limited_text)
                    .positiveText(R.string.close)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            UserPreferences.saveUiData("show_limit_dialog", materialDialog.isPromptCheckBoxChecked() ? 1 : 0);
                        }
                    })
                    .checkBoxPromptRes(R.string.do_not_show, false, null)
                    .theme(Theme.LIGHT)
                    .show();
            limitDialogPending = false;
        }
    }

    // True if the departure moved forward by one day is still before the end of today
     public final boolean isDepartureBeforeTodayEnd() {
         // todayEnd is today at 23:59:59. A departure of yesterday 08:00 gives today 08:00 and
         // returns true; a departure of today 08:00 gives tomorrow 08:00 and returns false, so
         // loading stops.
         Calendar todayEnd = (Calendar) Calendar.getInstance().clone();
         todayEnd.set(Calendar.HOUR_OF_DAY, 23);
         todayEnd.set(Calendar.MINUTE, 59);
         todayEnd.set(Calendar.SECOND, 59);

         Calendar nextDepDate = (Calendar) Calendar.getInstance().clone();
         nextDepDate.setTime(searchCommand.getActualDep());
         nextDepDate.add(Calendar.HOUR_OF_DAY, 24);

         return nextDepDate.getTime().before(todayEnd.getTime());
    }

}
