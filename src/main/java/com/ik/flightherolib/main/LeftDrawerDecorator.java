/*
 * Sets up the main activity's left navigation drawer. It finds the menu views and attaches click
 * handlers that either switch the content fragment or open other screens, and it keeps item
 * counters and the account header current through bus events. A section tap goes through
 * DrawerItemClickListener to setSelectedItem, which highlights the item and saves its id under
 * "side_menu_left"; selectSavedItem reads that id back to reopen the same section when the drawer
 * is built again. Favourite counts are read off the UI thread by FavoritesCountTask and, like the
 * bus update events, reach the views through setCounter. The constructor registers with the bus,
 * so onDestroy must be called to unregister.
 */
package com.ik.flightherolib.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.maps.MapsInitializer;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.AdditionalContentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.TipsActivity;
import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteAirlinesUpdateEvent;
import com.ik.flightherolib.bus.OnFavoriteAirportsUpdateEvent;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.bus.OnNearestUpdateEvent;
import com.ik.flightherolib.bus.OnTicketsUpdateEvent;
import com.ik.flightherolib.bus.OnTripsUpdateEvent;
import com.ik.flightherolib.bus.UserCountUpdate;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.info.devinfo.DevelopersRoomActivity;
import com.ik.flightherolib.information.account.ProfileActivity;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.AdmobEvent;
import com.ik.flightherolib.utils.DataStorage;
import com.ik.flightherolib.utils.FacebookSdkHelper;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.views.SideMenuItem;
import com.ik.flightherolib.webdata.WebData;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.TourGuide;

public class LeftDrawerDecorator {
    /**
     * Delay between closing the drawer and running onItemSelected, so the fragment is swapped only
     * after the close has started.
     */
    public static final int DRAWER_PEEKING_DELAY_MILLIS = 400;

    /**
     * Section ids used by the click listeners, setCounter, setSelectedItem and selectSavedItem;
     * the other sections use the literal ids 1 and 5 to 10 in the same id space.
     */
    public static final int
            USER = 101,
            CHAT = 102,
            FLIGHTS = 2,
            AIRLINES = 3,
            AIRPORTS = 4;

    private final DrawerLayout drawerLayout;
    private SideMenuItem tripsItem;
    private SideMenuItem flightsItem;
    private TextView accountNameView;
    private TextView countView;
    private ProgressBar progressBar;
    private ImageView accountPhoto;
    private SideMenuItem airportsItem;
    private SideMenuItem airlinesItem;
    private SideMenuItem nearFlightsItem;
    private SideMenuItem ticketsItem;
    private SideMenuItem currencyItem;
    private SideMenuItem coverageItem;
    private SideMenuItem ratingsItem;
    private SideMenuItem leaderboardItem;
    private View shareItem;
    private SideMenuItem privacyItem;
    private View accountItem;
    private View accountInsideItem;
    private View loginAccountView;
    private MainActivity activity;
    /**
     * -1 matches no section, so the first click on any item always runs the full selection path.
     */
    private int selectedItemId = -1;
    private OnSelectedItemChangeListener selectedItemListener;

    /**
     * Holds the most recent FavoritesCountTask so that a newer task can cancel the older one
     * before it delivers stale counts.
     */
    private AsyncTask countTask;
    /**
     * Receives the activity results forwarded by onActivityResult.
     */
    private FacebookSdkHelper facebookHelper = new FacebookSdkHelper();

    /**
     * Must run after the activity's content view is set, because every view is looked up here. Bus
     * registration comes first so that the AuthorizationEvent posted below already reaches this
     * instance's refreshAccountItem.
     */
    public LeftDrawerDecorator(final MainActivity activity) {
        BusProvider.register(this);
        this.activity = activity;
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        View left_drawer = activity.findViewById(R.id.left_drawer);

        tripsItem = left_drawer.findViewById(R.id.item_trips);
        flightsItem = left_drawer.findViewById(R.id.item_flights);
        airportsItem = left_drawer.findViewById(R.id.item_airports);
        airlinesItem = left_drawer.findViewById(R.id.item_airline);
        nearFlightsItem = left_drawer.findViewById(R.id.item_flights_near);
        ticketsItem = left_drawer.findViewById(R.id.item_tickets);
        currencyItem = left_drawer.findViewById(R.id.item_currency);
        coverageItem = left_drawer.findViewById(R.id.item_coverage);
        ratingsItem = left_drawer.findViewById(R.id.item_ratings);
        leaderboardItem = left_drawer.findViewById(R.id.item_leaderboard);
        // Disable ads only opens an activity and is not part of the section selection.
        SideMenuItem mDisableAds = left_drawer.findViewById(R.id.item_disable_ads);
        mDisableAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, DisableAdsActivity.class));
            }
        });
        privacyItem = left_drawer.findViewById(R.id.item_privacy);
        progressBar = left_drawer.findViewById(R.id.ProgressBarGallery);

        accountItem = left_drawer.findViewById(R.id.item_account);
        accountInsideItem = left_drawer.findViewById(R.id.item_account_inside);
        loginAccountView = left_drawer.findViewById(R.id.login_acc);
        accountNameView = left_drawer.findViewById(R.id.menu_account);
        countView = left_drawer.findViewById(R.id.tv_count);
        accountPhoto = left_drawer.findViewById(R.id.img_account);

        leaderboardItem.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminate(true);
        accountItem.setEnabled(true);
        accountItem.setVisibility(View.VISIBLE);
        // When logged out, cached data is loaded and the user count is requested. When logged in,
        // the account header is refreshed at once through the bus, and the login is sent again
        // only if the network is available.
        if (!GlobalUser.getInstance().isLoggedIn()) {
            DataLoader.loadCache();
            DataLoader.getUsersCount(activity);
        } else {
            BusProvider.post(new AuthorizationEvent(true));
            if (WebData.isNetworkAvailable())
                DataLoader.userLogin(GlobalUser.getInstance().getUserItem(), null, 0);
        }
        // When logged out, authorization is started with FROM_LEFT_DRAWER, which makes
        // refreshAccountItem open the profile once the login succeeds.
        accountItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalUser.getInstance().isLoggedIn()) {
                    activity.startActivity(new Intent(activity, ProfileActivity.class));
                } else {
                    TipsHelper.onActionDone("tip_authorize");
                    ActionsController.startAuthorize(activity, AuthorizationEvent.FROM_LEFT_DRAWER);
                }
            }
        });
        TipsHelper.addIntro(activity, accountItem, "tip_authorize", R.string.tip_authorize,
                TourGuide.Technique.CLICK, Overlay.Style.RECTANGLE, Gravity.CENTER);

        // Each section listener gets its id and unlockDrawer set to true; onItemSelected replaces
        // the content with the section's fragment. Trips uses the literal id 1.
        tripsItem.setOnClickListener(new DrawerItemClickListener(1, true) {
            @Override
            public void onItemSelected() {
                activity.addFragment(new TripsFragment(), false);
            }
        });
        flightsItem.setOnClickListener(new DrawerItemClickListener(FLIGHTS, true) {
            @Override
            public void onItemSelected() {
                activity.addFragment(new FlightsFragment(), false);
            }
        });
        airportsItem.setOnClickListener(new DrawerItemClickListener(AIRPORTS, true) {
            @Override
            public void onItemSelected() {
                activity.addFragment(new AirportsFragment(), false);
            }
        });
        airlinesItem.setOnClickListener(new DrawerItemClickListener(AIRLINES, true) {
            @Override
            public void onItemSelected() {
                activity.addFragment(new AirlinesFragment(), false);
            }
        });

        // The radar section needs Play Services, and maps are initialized before RadarFragment can
        // be shown. Without Play Services the item is hidden, and selectSavedItem checks that to
        // fall back to flights.
        if (FlightHeroUtils.checkPlayServices(activity)) {
            MapsInitializer.initialize(activity);
            nearFlightsItem.setOnClickListener(new DrawerItemClickListener(5, true) {
                @Override
                public void onItemSelected() {
                    activity.addFragment(new RadarFragment(), false);
                }
            });
        } else {
            nearFlightsItem.setVisibility(View.GONE);
        }
        ticketsItem.setOnClickListener(new DrawerItemClickListener(6, true) {
            @Override
            public void onItemSelected() {
                activity.addFragment(new TicketsFragment(), false);
            }
        });
        currencyItem.setOnClickListener(new DrawerItemClickListener(7, true) {
            @Override
            public void onItemSelected() {
                activity.addFragment(new CurrencyFragment(), false);
            }
        });
        coverageItem.setOnClickListener(new DrawerItemClickListener(8, true) {
            @Override
            public void onItemSelected() {
                activity.addFragment(new EnhanceCoverageFragment(), false);
            }
        });
        ratingsItem.setOnClickListener(new DrawerItemClickListener(9, true) {
            @Override
            public void onItemSelected() {
                activity.addFragment(new RatingsFragment(), false);
            }
        });
        leaderboardItem.setOnClickListener(new DrawerItemClickListener(10, true) {
            @Override
            public void onItemSelected() {
                activity.addFragment(new LeaderBoardFragment(), false);
            }
        });
        // Settings, additional content, developers room, info, share and privacy open other
        // screens directly. They do not change the selected section or the drawer lock mode.
        left_drawer.findViewById(R.id.item_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionsController.startSettingsActivity(activity);
            }
        });

        left_drawer.findViewById(R.id.item_additional_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, AdditionalContentActivity.class));
            }
        });

        left_drawer.findViewById(R.id.item_dev_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The developers room receives the same string as both title and sub_title.
                Intent intent = new Intent(activity, DevelopersRoomActivity.class);
                intent.putExtra("title", activity.getString(R.string.dev_room));
                intent.putExtra("sub_title", activity.getString(R.string.dev_room));
                activity.startActivity(intent);
            }
        });

        left_drawer.findViewById(R.id.item_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, TipsActivity.class));
            }
        });

        shareItem = left_drawer.findViewById(R.id.item_share);
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the plain share_text string through a system chooser titled with
                // share_def_chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_text));
                sendIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.share_def_chooser)));
            }
        });

        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy page in an external browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/privacy-policy"));
                activity.startActivity(browserIntent);
            }
        });

        // The item is hidden after its listener is attached. A saved id of 7 still reaches it
        // through selectSavedItem, because only id 5 has a visibility fallback.
        currencyItem.setVisibility(View.GONE);
        // Runs only after all listeners exist, because restoring works through performClick. The
        // counts task starts after that.
        selectSavedItem();
        new FavoritesCountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The null check keeps forwarding harmless if the helper field has been cleared.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookHelper != null)
            facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bus route for the same forwarding, for results posted as events.
     */
    @Subscribe
    public void onActivityResultReceived(ActivityResultEvent event) {
        onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    /**
     * Without this call the bus keeps a reference to this decorator and its activity.
     */
    public void onDestroy() {
        BusProvider.unregister(this);
    }

    /**
     * All view changes run through runOnUiThread because the event may be posted from a background
     * thread. The authorized state is shown only when the event says so and GlobalUser also
     * reports a login. Any other case shows the login view.
     */
    @Subscribe
    public void refreshAccountItem(final AuthorizationEvent event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                if (event.isAuthorized && GlobalUser.getInstance().isLoggedIn()) {
                    DataLoader.getProfile(new DataLoader.AsyncCallback<UserItem>() {
                        @Override
                        public void onResult(UserItem item) {

                            // The profile is merged only when the server copy differs. The name is
                            // then set again, replacing the cached name shown below.
                            if (!GlobalUser.getInstance().getUserItem().equals(item)) {
                                GlobalUser.getInstance().getUserItem().merge(item);
                                accountNameView.setText(GlobalUser.getInstance().getUserItem().getName());
                            }
                            // Open the profile when the login was started from one of these callers
                            if (event.whoCall == AuthorizationEvent.FROM_LEFT_DRAWER || event.whoCall == AuthorizationEvent.FROM_WELCOME) {
                                activity.startActivity(new Intent(activity, ProfileActivity.class));
                            }
                        }
                    });
                    // The header is filled at once from the cached user, before the profile
                    // request returns.
                    accountInsideItem.setVisibility(View.VISIBLE);
                    loginAccountView.setVisibility(View.GONE);
                    FlightHeroUtils.setPhoto(GlobalUser.getInstance().getUserItem(), accountPhoto);
                    accountNameView.setText(GlobalUser.getInstance().getUserItem().getName());
                } else {
                    accountInsideItem.setVisibility(View.GONE);
                    loginAccountView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Converts the number to text; the int form always shows a number, even 0.
     */
    public void setCounter(int item, int counter) {
        setCounter(item, String.valueOf(counter));
    }

    /**
     * Only flights, airlines and airports react; other ids are ignored. performClick goes through
     * the normal listener, so selection, saving and the fragment swap happen just as for a tap.
     */
    public void setFromNotification(int item) {
        switch (item) {
            case FLIGHTS:
                flightsItem.performClick();
                break;
            case AIRLINES:
                airlinesItem.performClick();
                break;
            case AIRPORTS:
                airportsItem.performClick();
                break;
        }
    }

    public void setOnChangeSelectedItemListener(OnSelectedItemChangeListener selectedItemListener) {
        this.selectedItemListener = selectedItemListener;
    }

    /**
     * The counter shows the size of the event's list.
     */
    @Subscribe
    public void update(OnFavoriteFlightsUpdateEvent event) {
        setCounter(FLIGHTS, event.getEventObj().size());
    }

    /**
     * Restarts the activity with its own intent when ads change. The isFinishing check stops a
     * second restart if another event arrives while finishing.
     */
    @Subscribe
    public void updateActivity(AdmobEvent AdmobEvent) {
        if (AdmobEvent.isUpdated && !activity.isFinishing()) {
            activity.finish();
            activity.startActivity(activity.getIntent());
        }
    }

    /**
     * A count of zero or less is stored as 0 and hides the line. Otherwise the count is formatted
     * into already_joined, and the first digits-length characters are made bold and coloured. For
     * example, 1234 gives indes 4, so characters 0 to 4 are styled; this expects the number to
     * start the formatted text.
     */
    @Subscribe
    public void updateUsersCount(UserCountUpdate usersCount) {
        if (usersCount.count <= 0) {
            usersCount.count = 0;
            countView.setVisibility(View.GONE);
        } else {
            SpannableString content = new SpannableString(String.format(activity.getResources().getString(R.string.already_joined), usersCount.count + ""));
            int indes = (usersCount.count + "").length();
            content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.pistachio)), 0, indes, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new StyleSpan(Typeface.BOLD), 0, indes, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            countView.setText(content);
            countView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ids 1 to 6 have counters; ids 7 to 10 and any other id are ignored. The null checks
     * allow calls made before the views are bound.
     */
    public void setCounter(int item, String counter) {
        switch (item) {
            case 1:
                if (tripsItem != null)
                    tripsItem.setValue(counter);
                break;
            case FLIGHTS:
                if (flightsItem != null)
                    flightsItem.setValue(counter);
                break;
            case AIRLINES:
                if (airlinesItem != null)
                    airlinesItem.setValue(counter);
                break;
            case AIRPORTS:
                if (airportsItem != null)
                    airportsItem.setValue(counter);
                break;
            case 5:
                if (nearFlightsItem != null)
                    nearFlightsItem.setValue(counter);
                break;
            case 6:
                if (ticketsItem != null)
                    ticketsItem.setValue(counter);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void update(OnFavoriteAirportsUpdateEvent event) {
        setCounter(AIRPORTS, event.getEventObj().size());
    }

    /**
     * Replays the saved section through performClick so it behaves like a tap. Any id not listed
     * here, such as -1 or 101, opens flights.
     */
    public final void selectSavedItem() {
        int selectedItem = UserPreferences.getUiData("side_menu_left");

        // Fall back to flights when the radar item is hidden
        if (selectedItem == 5 && nearFlightsItem.getVisibility() == View.GONE)
            selectedItem = FLIGHTS;

        switch (selectedItem) {
            case FLIGHTS:
                flightsItem.performClick();
                break;
            case AIRLINES:
                airlinesItem.performClick();
                break;
            case AIRPORTS:
                airportsItem.performClick();
                break;
            case 5:
                nearFlightsItem.performClick();
                break;
            case 6:
                ticketsItem.performClick();
                break;
            case 1:
                tripsItem.performClick();
                break;
            case 7:
                currencyItem.performClick();
                break;
            case 8:
                coverageItem.performClick();
                break;
            case 9:
                ratingsItem.performClick();
                break;
            case 10:
                leaderboardItem.performClick();
                break;
            default:
                flightsItem.performClick();
                break;
        }
    }

    @Subscribe
    public void update(OnFavoriteAirlinesUpdateEvent event) {
        setCounter(AIRLINES, event.getEventObj().size());
    }

    @Subscribe
    public void update(OnTicketsUpdateEvent event) {
        setCounter(6, event.getEventObj().size());
    }

    @Subscribe
    public void update(OnTripsUpdateEvent event) {
        setCounter(1, event.getEventObj().size());
    }

    /**
     * A positive nearest count is shown as a number; zero or less clears the counter with an empty
     * string.
     */
    @Subscribe
    public void update(OnNearestUpdateEvent event) {
        setCounter(5, event.nearestCount > 0 ? event.nearestCount + "" : "");
    }

    /**
     * Highlights the item whose id matches, out of the ten sections. It then records the id, saves
     * it for selectSavedItem and notifies the listener. An id outside 1 to 10 clears every
     * highlight but is still saved.
     */
    public void setSelectedItem(int item) {
        airlinesItem.setViewSelected(AIRLINES == item);
        airportsItem.setViewSelected(AIRPORTS == item);
        flightsItem.setViewSelected(FLIGHTS == item);
        nearFlightsItem.setViewSelected(5 == item);
        ticketsItem.setViewSelected(6 == item);
        currencyItem.setViewSelected(7 == item);
        tripsItem.setViewSelected(1 == item);
        coverageItem.setViewSelected(8 == item);
        ratingsItem.setViewSelected(9 == item);
        leaderboardItem.setViewSelected(10 == item);
        selectedItemId = item;
        UserPreferences.saveUiData("side_menu_left", selectedItemId);
        if (selectedItemListener != null) {
            selectedItemListener.onSelectedItemChanged(item);
        }
    }

    /**
     * Base click handler for sections. A subclass supplies only onItemSelected, and the shared
     * selection, drawer and review-prompt steps stay here.
     */
    public abstract class DrawerItemClickListener implements View.OnClickListener {
        public int itemId;
        public boolean unlockDrawer;

        public DrawerItemClickListener(int itemId, boolean unlockDrawer) {
            this.itemId = itemId;
            this.unlockDrawer = unlockDrawer;
        }

        @Override
        public void onClick(View v) {
            // Tapping the section that is already selected skips the fragment swap and the lock
            // change, but still closes the drawer and may show the review prompt.
            if (itemId != selectedItemId) {
                setSelectedItem(itemId);

                // The lock mode decides whether the drawer can be swiped open again; every
                // listener shown passes true.
                if (unlockDrawer) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                // The swap is skipped if the activity is finishing when the delay ends, so no
                // fragment is added to a closing activity.
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing())
                            onItemSelected();
                    }
                }, DRAWER_PEEKING_DELAY_MILLIS);
            }
            drawerLayout.closeDrawer(Gravity.START);
            // The review prompt appears only for flights clicks on builds that are not SAMSUNG.
            // Status 1 asks the first question, and only No has an effect. Status 2 asks the
            // second question, and any other status shows nothing.
            if (VersionDependency.getInstance() != VersionDependency.SAMSUNG && itemId == FLIGHTS) {
                int status = UserPreferences.showReviewDialog();
                if (status == 1) {
                    new MaterialDialog.Builder(activity)
                            .title(activity.getResources().getString(R.string.MsgDlg1_Question))
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    UserPreferences.setUserNotLikeApp();
                                }
                            }).negativeText(R.string.no)
                            .positiveText(R.string.yes)
                            .theme(Theme.LIGHT)
                            .show();
                } else if (status == 2) {
                    new MaterialDialog.Builder(activity)
                            .title(activity.getResources().getString(R.string.MsgDlg2_Question))
                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // No records a dislike. Yes opens the store page for this
                                    // package in a separate document, kept out of history. The
                                    // remaining button, Not now, records a like.
                                    if (which == DialogAction.NEGATIVE) {
                                        UserPreferences.setUserNotLikeApp();
                                    } else if (which == DialogAction.POSITIVE) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("market://details?id=" + FlightHero.getInstance().getPackageName()));
                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                        activity.startActivity(i);

                                    } else {
                                        UserPreferences.setUserLikeApp();
                                    }
                                }
                            }).negativeText(R.string.no)
                            .positiveText(R.string.yes)
                            .neutralText(R.string.not_now)
                            .theme(Theme.LIGHT)
                            .show();
                }
            }
        }

        /**
         * Runs on the UI thread after DRAWER_PEEKING_DELAY_MILLIS, and only when the tapped
         * section differed from the selected one.
         */
        public abstract void onItemSelected();
    }

    /**
     * The constructor cancels any running count task and stores itself in countTask. A cancelled
     * AsyncTask skips onPostExecute, so only the newest counts reach the views.
     */
    public class FavoritesCountTask extends AsyncTask<Void, Map<Integer, Integer>, Map<Integer, Integer>> {

        public FavoritesCountTask() {
            if (countTask != null)
                countTask.cancel(true);
            countTask = this;
        }

        @Override
        public Map<Integer, Integer> doInBackground(Void... params) {
            // Counts are keyed by section id. Tickets (6) take the stored photo count; radar and
            // the other sections are not counted here.
            Map<Integer, Integer> map = new HashMap<>();
            map.put(FLIGHTS, DBActionsController.getFavFlightCount());
            map.put(AIRPORTS, DBActionsController.getFavAirportCount());
            map.put(AIRLINES, DBActionsController.getFavAirlinesCount());
            map.put(6, DataStorage.getPhotosCount());
            map.put(1, DBActionsController.getTripsCount());
            return map;
        }

        @Override
        public void onPostExecute(Map<Integer, Integer> map) {
            for (Map.Entry<Integer, Integer> item : map.entrySet()) {
                setCounter(item.getKey(), item.getValue());
            }
            setCounter(5, "");
        }
    }

    /**
     * Called with the new id after every setSelectedItem, including the selections that
     * selectSavedItem replays.
     */
    public interface OnSelectedItemChangeListener {
        void onSelectedItemChanged(int item);
    }
}
