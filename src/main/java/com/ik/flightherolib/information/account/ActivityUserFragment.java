/*
 * Shows a user's comment activity in a list and lets each entry open the airline, airport or
 * flight it is about. For the current user it loads their own activity first, then each friend's
 * activity in parallel. A shared counter holds back the friend results until the last one arrives,
 * then sorts them newest first. For any other user it loads only that user's activity. Tapping a
 * flight comment opens the flight directly while the fragment is resumed; otherwise it runs a
 * search through MultiRestStrategy and a FlightSearchTask, and the searching flag blocks further
 * taps until the task posts its result.
 */
package com.ik.flightherolib.information.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ActivityAdapter;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.information.airline.AirlineCommentActivity;
import com.ik.flightherolib.information.airport.AirportCommentActivity;
import com.ik.flightherolib.information.flight.FlightCommentActivity;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.ActivityWrapper;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.webdata.WebData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityUserFragment extends BaseProfileFragment {

    /**
     * Selects which cached list setActivityType copies into the adapter; any value other than
     * these three falls into the MY_ACTIVITY branch through default.
     */
    public static final int ALL_ACTIVITY = 0;
    public static final int MY_ACTIVITY = 1;
    public static final int FRIEND_ACTIVITY = 2;
    /**
     * The loadFriendsActivity callbacks read this to decide which of them stops the indicator and
     * repaints, so changing it during a load changes when the data appears.
     */
    public int activityType = ALL_ACTIVITY;


    public ListView activityList;
    public View emptyView;

    public ActivityAdapter activityAdapter;

    /**
     * Holds the running FlightSearchTask so it can be cancelled before a new search starts or when
     * the fragment is destroyed.
     */
    public AsyncTask activityTask;

    /**
     * Activity of the shown user, kept sorted newest first; the friend list beside it is filled
     * piece by piece by the per-friend callbacks.
     */
    public List<ActivityWrapper> myActivityList = new ArrayList<>();
    public List<ActivityWrapper> friendActivityList = new ArrayList<>();

    /**
     * Kept so each new toast can cancel the previous one instead of queueing behind it.
     */
    public Toast infoToast;

    /**
     * Set when a flight search starts and cleared in onPostExecute; while it is true, list taps
     * are ignored.
     */
    public boolean searching = false;
    /**
     * Last flight found by a search, so tapping the same callsign again opens it without a new
     * request.
     */
    public FlightItem searchedFlight = null;

    /**
     * Tracks onResume and onPause; a flight screen is launched directly only while this is true.
     */
    public boolean resumed = false;


    /**
     * The layout resource goes through the base class's int overload of setArguments.
     */
    public static ActivityUserFragment newInstance() {
        ActivityUserFragment fragment = new ActivityUserFragment();
        fragment.setArguments(R.layout.fragment_user_activity);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelActivityTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activityList = (ListView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);
        activityAdapter = new ActivityAdapter();
        activityList.setAdapter(activityAdapter);

        // refreshData calls setEmptyView on activityList, so it must run after the views are bound
        // above.
        refreshData();

        activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Blocks a second tap from starting a parallel search while one is pending.
                if (searching)
                    return;


                ActivityWrapper wrapper = activityAdapter.getItem(position);
                if (wrapper == null)
                    return;

                CommentItem comment = (CommentItem) wrapper.object;
                if (comment == null) {
                    return;
                }
                // Without a base object code there is nothing to look up or search for, so the tap
                // is dropped.
                if (TextUtils.isEmpty(comment.baseObjCode))
                    return;

                // Comment types other than these three cases do nothing.
                switch (comment.objType) {
                    case CommentItem.AIRLINE:
                        // Airlines and airports are resolved from the local database by code, then
                        // opened with the matching comment screen's class name.
                        AirlineItem airline = DBConnector.getAirline(comment.baseObjCode);
                        ActionsController.startAirlineInfo(getContext(), airline, AirlineCommentActivity.class.getName());
                        break;
                    case CommentItem.AIRPORT:
                        AirportItem airport = DBConnector.getAirport(comment.baseObjCode);
                        ActionsController.startAirportInfo(getContext(), airport, AirportCommentActivity.class.getName());
                        break;
                    case CommentItem.FLIGHT:
                        // While resumed, the flight screen gets a FlightItem carrying only the
                        // callsign; the search path below runs only when the fragment is not
                        // resumed.
                        if (getActivity() != null && resumed) {
                            FlightItem flight = new FlightItem();
                            flight.callsign = comment.baseObjCode;
                            ActionsController.startFlightInfo(getActivity(), flight, FlightCommentActivity.class.getName());

                        } else {
                            // Offline, or a search already running: a toast is shown only in the
                            // offline case, and no search starts either way.
                            if (!(WebData.isNetworkAvailable()) || searching) {
                                if (!searching) {
                                    if (infoToast != null) {
                                        infoToast.cancel();
                                        infoToast = null;
                                    }
                                    infoToast = Toast.makeText(FlightHero.getInstance(), FlightHero.getInstance().getResources().getString(R.string.no_flight_info), Toast.LENGTH_SHORT);
                                    infoToast.setGravity(Gravity.TOP, 0, 150);
                                    infoToast.show();
                                }
                                return;
                            }
                            // Matching is case-insensitive, so a callsign stored as lower case
                            // reuses a result found as upper case.
                            if (searchedFlight != null && searchedFlight.callsign.equalsIgnoreCase(comment.baseObjCode)) {
                                if (getActivity() != null && resumed) {
                                    ActionsController.startFlightInfo(getActivity(), searchedFlight, FlightCommentActivity.class.getName());
                                }
                            } else {
                                // Cancels any earlier task, shows progress, drops the cached
                                // flight and searches the callsign across any day. searching is
                                // set before the asynchronous preLoad so that taps are blocked
                                // during it as well.
                                cancelActivityTask();
                                startLoadIndicator();
                                searchedFlight = null;
                                final FlightSearchCommand command = new FlightSearchCommand();
                                command.context = getActivity();
                                command.callsign = comment.baseObjCode;
                                command.anyDay = true;
                                searching = true;
                                MultiRestStrategy.request().preLoad(command, new MultiRestStrategy.OnLoadListener() {
                                    @Override
                                    public void onLoad(boolean cache) {
                                        // The task starts only when preLoad reports a cached
                                        // result, or when the strategy says an empty result should
                                        // not be repeated; otherwise this callback starts nothing.
                                        if (cache || !MultiRestStrategy.request().shouldOnEmptyRepeatRequest(command)) {
                                            activityTask = new FlightSearchTask(command).execute();
                                            MultiRestStrategy.request().postLoad(command, null);
                                        }
                                    }
                                });
                            }


                        }
                        break;
                }
            }
        });
    }

    @Override
    public void refreshData() {
        // Offline: warns, attaches the empty view and skips loading, so the adapter keeps whatever
        // it already holds.
        if (!WebData.isNetworkAvailable()) {
            if (infoToast != null) {
                infoToast.cancel();
            }
            infoToast = Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT);
            infoToast.show();
            activityList.setEmptyView(emptyView);
            return;
        }

        // For the current user, friends are fetched from the server only when the cached friend
        // list is empty. For anyone else, only their own activity is loaded and shown as
        // MY_ACTIVITY.
        if(GlobalUser.isCurrent(getUser())){
            startLoadIndicator();
            if (getUser().getFriends().isEmpty()){
                DataLoader.getUserFriends(null, true, new DataLoader.AsyncCallback<List<UserItem>>() {
                    @Override
                    public void onResult(List<UserItem> result) {
                        loadFriendsActivity(result);
                    }
                });
            }else {
                loadFriendsActivity(getUser().getFriends());
            }

        }else {
            startLoadIndicator();
            DataLoader.getActivity(getUser(), new DataLoader.AsyncCallback<List<ActivityWrapper>>() {
                @Override
                public void onResult(List<ActivityWrapper> result) {
                    myActivityList.clear();
                    myActivityList.addAll(result);
                    // Comparing o2 to o1 on createdDate puts the later-created item first.
                    Collections.sort(myActivityList, new Comparator<ActivityWrapper>() {
                        @Override
                        public int compare(ActivityWrapper o1, ActivityWrapper o2) {
                            return o2.item.createdDate.compareTo(o1.item.createdDate);
                        }
                    });
                    // Forces the MY_ACTIVITY view for other users, whatever type was set before.
                    setActivityType(MY_ACTIVITY);
                    stopLoadIndicator();
                }
            });

        }
    }

    /**
     * Before onViewCreated the adapter is null, so only the type is stored; the cached lists reach
     * the adapter on the next call made after the views exist.
     */
    public void setActivityType(int activityType) {
        this.activityType = activityType;
        if(activityAdapter != null){
            activityAdapter.getItemList().clear();
            switch (this.activityType){
                case ALL_ACTIVITY:
                    // Both lists are sorted separately, so the merged list is sorted again to
                    // interleave them by creation time.
                    List<ActivityWrapper> all = new ArrayList<>();
                    all.addAll(myActivityList);
                    all.addAll(friendActivityList);
                    Collections.sort(all, new Comparator<ActivityWrapper>() {
                        @Override
                        public int compare(ActivityWrapper o1, ActivityWrapper o2) {
                            return o2.item.createdDate.compareTo(o1.item.createdDate);
                        }
                    });
                    activityAdapter.getItemList().addAll(all);
                    break;
                case MY_ACTIVITY:
                default:
                    activityAdapter.getItemList().addAll(myActivityList);
                    break;
                case FRIEND_ACTIVITY:
                    activityAdapter.getItemList().addAll(friendActivityList);
                    break;
            }
            activityAdapter.notifyDataSetChanged();
            activityList.setEmptyView(emptyView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only warns when the page becomes visible offline; nothing is reloaded here.
        if (isVisibleToUser) {
            if (!WebData.isNetworkAvailable()) {
                if (infoToast != null) {
                    infoToast.cancel();
                }
                infoToast = Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT);
                infoToast.show();
                return;
            }
        }
    }



    /**
     * Passing null to getActivity loads the current user's own activity. Only when that arrives is
     * the friend list cleared and each friend requested, so a refresh rebuilds the friend list
     * from scratch.
     */
    public final void loadFriendsActivity(final List<UserItem> friends){
        DataLoader.getActivity(null, new DataLoader.AsyncCallback<List<ActivityWrapper>>() {
            @Override
            public void onResult(List<ActivityWrapper> result) {
                myActivityList.clear();
                myActivityList.addAll(result);
                Collections.sort(myActivityList, new Comparator<ActivityWrapper>() {
                    @Override
                    public int compare(ActivityWrapper o1, ActivityWrapper o2) {
                        return o2.item.createdDate.compareTo(o1.item.createdDate);
                    }
                });
                friendActivityList.clear();
                // MY_ACTIVITY does not depend on friends, so it is shown as soon as the user's own
                // activity arrives.
                if (activityType == MY_ACTIVITY) {
                    stopLoadIndicator();
                    setActivityType(activityType);
                }
                // ALL_ACTIVITY or FRIEND_ACTIVITY with no friends is complete now. With friends it
                // waits for the last friend callback.
                if ((activityType == ALL_ACTIVITY || activityType == FRIEND_ACTIVITY) && friends.isEmpty()) {
                    stopLoadIndicator();
                    setActivityType(activityType);
                }

                if (!friends.isEmpty()) {
                    // Number of friends whose activity has arrived; the list is sorted once all have answered
                    final int[] counter = new int[]{0};
                    for (UserItem user : friends) {
                        DataLoader.getActivity(user, new DataLoader.AsyncCallback<List<ActivityWrapper>>() {
                            @Override
                            public void onResult(List<ActivityWrapper> result) {
                                friendActivityList.addAll(result);
                                counter[0]++;
                                // With three friends, whichever callback arrives third, in any
                                // order, sees 3 == size(), sorts the combined list and repaints.
                                if (counter[0] == friends.size()) {
                                    Collections.sort(friendActivityList, new Comparator<ActivityWrapper>() {
                                        @Override
                                        public int compare(ActivityWrapper o1, ActivityWrapper o2) {
                                            return o2.item.createdDate.compareTo(o1.item.createdDate);
                                        }
                                    });
                                    if (activityType == FRIEND_ACTIVITY || activityType == ALL_ACTIVITY) {
                                        stopLoadIndicator();
                                        setActivityType(activityType);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Cancels with interruption and drops the reference; does nothing when no task is held.
     */
    public final void cancelActivityTask(){
        if(activityTask != null){
            activityTask.cancel(true);
            activityTask = null;
        }
    }

    /**
     * Runs the synchronous flight lookup off the main thread. A found flight opens the flight
     * screen; null shows a toast. Either way searching is cleared afterwards.
     */
    public class FlightSearchTask extends AsyncTask<Void, FlightItem, FlightItem> {
        public FlightSearchCommand searchCommand;

        public FlightSearchTask(FlightSearchCommand searchCommand) {
            this.searchCommand = searchCommand;
            // A task built for the callsign already in searchedFlight cancels itself, so AsyncTask
            // delivers the result to onCancelled instead of onPostExecute.
            if (searchedFlight != null && searchedFlight.callsign.equalsIgnoreCase(searchCommand.callsign)) {
                cancel(true);
            }
        }

        @Override
        public FlightItem doInBackground(Void... params) {
            return MultiRestStrategy.request().flightSync(searchCommand);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            stopLoadIndicator();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            startLoadIndicator();
        }

        @Override
        public void onPostExecute(FlightItem flight) {
            super.onPostExecute(flight);
            // The indicator is touched only while the fragment is still attached to an activity.
            if (getActivity() != null)
                stopLoadIndicator();
            if (flight != null) {
                // The cached result lets a repeated tap on the same callsign skip the search.
                searchedFlight = flight;
                if (getActivity() != null && flight != null) {
                    ActionsController.startFlightInfo(getActivity(), flight, FlightCommentActivity.class.getName());
                }
            } else {
                // Storing null means the next tap on this callsign searches again.
                searchedFlight = flight;
                if (infoToast != null) {
                    infoToast.cancel();
                    infoToast = null;
                }
                if (getActivity() != null) {
                    infoToast = Toast.makeText(FlightHero.getInstance(), FlightHero.getInstance().getResources().getString(R.string.no_flight_info), Toast.LENGTH_SHORT);
                    infoToast.setGravity(Gravity.TOP, 0, 150);
                    infoToast.show();
                }
            }
            // Re-enables list taps once the result has been handled.
            searching = false;
        }
    }
}
