/*
 * Shows ticket photos in three ViewPager tabs (all, identified and unidentified), each a grid
 * built from DataStorage and sorted by date. The view is built once in onCreateView and again when
 * the server photo list arrives through PhotosResponseListener, so the all tab can copy server
 * codes and ids onto stored photos via applyPhotos. The adapter for each tab is handed to a
 * TicketPhantom, which takes item clicks, photo upload after camera permission and activity
 * results. Bus events refresh the pages, and because getItemPosition returns POSITION_NONE, every
 * refresh recreates each page from storage.
 */
package com.ik.flightherolib.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talmetec.AnalyticsHelper;
import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.adapters.TicketsPhotoAdapter;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnRequestPermissionsResultEvent;
import com.ik.flightherolib.bus.OnTicketsUpdateEvent;
import com.ik.flightherolib.info.GalleryActivity;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.phantoms.TicketPhantom;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.DataStorage;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment showing ticket photos in three tabs: all, identified and unidentified
 */
public class TicketsFragment extends BaseFragment {

    /**
     * True while the navigation drawer is open; the drawer listener sets and clears it.
     */
    public boolean loaded = false;
    /**
     * Photos from the server response. The list is empty until the response arrives, so
     * applyPhotos changes nothing before then.
     */
    public List<PhotoItem> photos = new ArrayList<>();
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TicketsFragment.PhotosPagerAdapter pagerAdapter;
    public TicketPhantom phantom;
    /**
     * Set by a photo removal so that the next OnTicketsUpdateEvent does not recreate the pages;
     * that event clears it.
     */
    public boolean skipNextUpdate;
    /**
     * Kept so that onDestroyView can remove the same listener that onCreateView added.
     */
    public DrawerLayout.DrawerListener drawerListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.flight_info_fragment_photos_title);
        View rootView = inflater.inflate(R.layout.fragment_tickets, container, false);
        // Created here, before any page is built, because each page registers its adapter and
        // click handling with it.
        phantom = new TicketPhantom(null, null);
        // Pages are shown at once from local storage; the request below triggers a second initUI
        // once server photos arrive.
        initUI(rootView);
        AppRest.getTickets(new PhotosResponseListener(this, rootView), null);
        if (getActivity() != null) {
            drawerListener = new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    loaded = true;
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    loaded = false;
                    // Closing the drawer recreates the pages while the delete-photo tip has not
                    // yet been shown.
                    if (!TipsHelper.isTipShowed("tip_delete_photo") && getActivity() != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            };
            ((MainActivity) getActivity()).addDrawerListener(drawerListener);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener is added with each view, so it goes with the view.
        if (drawerListener != null) {
            ((MainActivity) getActivity()).drawerLayout.removeDrawerListener(drawerListener);
        }
        super.onDestroyView();
    }

    /**
     * Builds a fresh pager adapter on each call, so a second call discards the old pages and
     * rebinds the tabs. The tab index saved under tickets_tab is restored at the end, with -1
     * meaning none was saved.
     */
    public final void initUI(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabanim_tabs);
        pagerAdapter = new PhotosPagerAdapter();
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        final int savedTab = UserPreferences.getUiData("tickets_tab");
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection overwrites the saved tab, so the next build opens that tab.
                UserPreferences.saveUiData("tickets_tab", position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (savedTab != -1){
            viewPager.setCurrentItem(savedTab);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and paired with unregister in onDestroy, so
        // events can arrive while no view exists.
        BusProvider.register(this);
    }

    /**
     * Receives {@link OnRequestPermissionsResultEvent} event from eventbus; uploads a photo once camera permission is granted
     */
    @Subscribe
    public void onRequestPermissionsResultEvent(OnRequestPermissionsResultEvent event) {
        switch (event.requestCode) {
            case PermissionsHelper.MY_PERMISSIONS_CAMERA:
                // Only the first result is checked, matching the single camera permission that the
                // add button requests. An empty result array uploads nothing.
                if (event.grantResults.length > 0
                        && event.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phantom.onPhotoUpload(this);
                }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Logs the screen view each time the fragment attaches.
        AnalyticsHelper.getAnalyticsEngine().sendViewName("Tickets Photos");
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        super.onDestroy();
    }


    /**
     * The first event after a photo removal is skipped and the flag is reset. Otherwise all pages
     * are recreated from storage through POSITION_NONE.
     */
    @Subscribe
    public void update(OnTicketsUpdateEvent event) {
        if (!skipNextUpdate) {
            pagerAdapter.notifyDataSetChanged();
        } else {
            skipNextUpdate = false;
        }
    }


    /**
     * Adapter to <b>ViewPager</b>
     */
    public class PhotosPagerAdapter extends PagerAdapter {

        public Map<Integer, View> viewCache = new HashMap<>();

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final List<PhotoItem> list = new ArrayList<>();
            final View page = inflater.inflate(R.layout.adapter_item_ticketlist_new, container, false);
            FloatingActionButton fab = (FloatingActionButton) page.findViewById(R.id.addBoardingPassBtn);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The upload is started by onRequestPermissionsResultEvent when a granted
                    // camera result is posted to the bus.
                    PermissionsHelper.requestPermissionsIfNeed(
                            (AppCompatActivity) getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            new int[]{PermissionsHelper.MY_PERMISSIONS_CAMERA});
                }
            });
            // Falls back to the page's own empty view when no cached view exists for this
            // position.
            View empty = viewCache.containsKey(position) ? viewCache.get(position)
                    : page.findViewById(R.id.empty);
            GridView gridView = (GridView) page.findViewById(android.R.id.list);
            switch (position) {
                case 0:
                    // Only this tab merges server codes and ids into the stored photos.
                    list.addAll(applyPhotos(DataStorage.getAllPhotos()));
                    Collections.sort(list, PhotoItem.getCompareByDate());
                    final TicketsPhotoAdapter ticketsPhotoAdapter = new TicketsPhotoAdapter(getActivity(), list, true, null, R.layout.adapter_item_flight_photo) {
                        @Override
                        public View viewController(int position, View convertView, ControlAdapter.ViewHolder item, ViewGroup parent) {
                            super.viewController(position, convertView, item, parent);
                            if (position == 0) {
                                if (loaded) {
                                }
                            }
                            return convertView;
                        }
                    };
                    ticketsPhotoAdapter.setPhotoRemoveListener(new DataStorage.PhotoRemoveListener() {
                        @Override
                        public void onPhotoRemoved() {
                            // Marks the next OnTicketsUpdateEvent to be skipped, then toggles the
                            // empty view from the adapter's remaining items.
                            skipNextUpdate = true;
                            if (empty != null) {
                                empty.setVisibility(ticketsPhotoAdapter.getItemsList().isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
                    empty.setVisibility(ticketsPhotoAdapter.getItemsList().isEmpty() ? View.VISIBLE : View.GONE);
                    phantom.setAdapterAll(ticketsPhotoAdapter);
                    ticketsPhotoAdapter.setRemoveListener(new ControlAdapter.OnItemRemoveListener<PhotoItem>() {
                        @Override
                        public void onItemRemoved(PhotoItem object, int position) {
                            // Keeps the identified tab in step: a photo removed here is also
                            // removed from that tab's list, and that grid is notified.
                            phantom.getAdapterIdentified().getItemsList().remove(object);
                            phantom.getAdapterIdentified().notifyDataSetChanged();
                        }
                    });
                    gridView.setAdapter(ticketsPhotoAdapter);
                    phantom.setOnItemClickListener(gridView, new ControlAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(final ControlAdapter<?> adapter, View convertView, int position) {
                            // Opens the gallery at the tapped position over this tab's sorted
                            // list.
                            GalleryActivity.startNewInstance(getActivity(), position, R.string.photo, Integer.MIN_VALUE, list, true);
                        }
                    });
                    break;
                case 1:
                    // The identified tab has no add button.
                    fab.setVisibility(View.GONE);
                    list.addAll(DataStorage.getAllIdentifiedPhotos());
                    Collections.sort(list, PhotoItem.getCompareByDate());
                    final TicketsPhotoAdapter identifiedAdapter = new TicketsPhotoAdapter(getActivity(), list, true, null, R.layout.adapter_item_flight_photo);
                    identifiedAdapter.setPhotoRemoveListener(new DataStorage.PhotoRemoveListener() {
                        @Override
                        public void onPhotoRemoved() {
                            skipNextUpdate = true;
                            if (empty != null) {
                                empty.setVisibility(identifiedAdapter.getItemsList().isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
                    empty.setVisibility(identifiedAdapter.getItemsList().isEmpty() ? View.VISIBLE : View.GONE);
                    phantom.setAdapterIdentified(identifiedAdapter);
                    identifiedAdapter.setRemoveListener(new ControlAdapter.OnItemRemoveListener<PhotoItem>() {
                        @Override
                        public void onItemRemoved(PhotoItem object, int position) {
                            // Mirror of the all tab's rule: a removal here is also applied to the
                            // all tab's list.
                            phantom.getAdapterAll().getItemsList().remove(object);
                            phantom.getAdapterAll().notifyDataSetChanged();
                        }
                    });
                    gridView.setAdapter(identifiedAdapter);
                    phantom.setOnItemClickListener(gridView, new ControlAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(ControlAdapter<?> adapter, View convertView, int position) {
                            GalleryActivity.startNewInstance(getActivity(), position, R.string.photo, Integer.MIN_VALUE, list, true);
                        }
                    });
                    break;
                case 2:
                    list.addAll(DataStorage.getAllUnidentifiedPhotos());
                    Collections.sort(list, PhotoItem.getCompareByDate());
                    final TicketsPhotoAdapter unidentifiedAdapter = new TicketsPhotoAdapter(getActivity(), list, false, null, R.layout.adapter_item_flight_photo);
                    unidentifiedAdapter.setPhotoRemoveListener(new DataStorage.PhotoRemoveListener() {
                        @Override
                        public void onPhotoRemoved() {
                            skipNextUpdate = true;
                            if (empty != null) {
                                empty.setVisibility(unidentifiedAdapter.getItemsList().isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
                    phantom.setAdapterUnidentified(unidentifiedAdapter);
                    empty.setVisibility(unidentifiedAdapter.getItemsList().isEmpty() ? View.VISIBLE : View.GONE);
                    gridView.setAdapter(unidentifiedAdapter);
                    phantom.setOnItemClickListener(gridView, new ControlAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(ControlAdapter<?> adapter, View convertView, int position) {
                            GalleryActivity.startNewInstance(getActivity(), position, R.string.photo, Integer.MIN_VALUE, list, true);
                        }
                    });
                    break;
            }
            // The page is both added to the container and returned as the key, which
            // isViewFromObject compares by identity.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view. Nothing is cached, so the next instantiateItem inflates the
            // page again.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at three tabs; getPageTitle and instantiateItem handle positions 0 to 2 only.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.searchresult_all);
                case 1:
                    return getString(R.string.ticketresult_identified);
                case 2:
                    return getString(R.string.ticketresult_unidentified);
            }
            // Any position outside 0 to 2 gets an empty title.
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so notifyDataSetChanged destroys and re-instantiates
            // all pages instead of keeping them.
            return POSITION_NONE;
        }


    }

    /**
     * Mutates the stored photos in place and returns the same list. Each stored photo is compared
     * with every server photo. On a match the id is always copied, and the code only when it is
     * non-empty. Example: a stored photo that matches server photos with ids 5 then 9 ends with id
     * 9, the last match.
     */
    public final List<PhotoItem> applyPhotos(List<PhotoItem> photos) {
        for (PhotoItem storedPhoto : photos) {
            for (PhotoItem serverPhoto : this.photos) {
                if (storedPhoto.isSameTicket(serverPhoto)) {
                    if (!TextUtils.isEmpty(serverPhoto.code)) {
                        storedPhoto.code = serverPhoto.code;
                    }
                    storedPhoto.id = serverPhoto.id;
                }
            }
        }
        return photos;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the phantom first, together with this fragment, and only then to the base
        // handling.
        phantom.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
