/*
 * Shows one flight's route, scheduled and actual times, progress, live position details and user
 * comments, and redraws them on refresh. onCreate and onRefresh take the flight from the host
 * activity's init object. onViewCreated looks up the views, wires click handlers and runs the bind
 * methods, each of which reads the shared flight field and writes into views under rootView. While
 * the status starts with "e", a 20-second poll fetches a position on an IO thread, stores it in
 * flight.flightRecord and rebinds the details block on the main thread. The poll is started in
 * onResume or on a status change during refresh, and disposed in onPause and onDestroy.
 */
package com.ik.flightherolib.information.flight;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavo.PullToRefreshLayout;
import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.adapters.FlightDetailAdapter;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.FlightData;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.Position;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.rest.VirtualRadarRest;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.FlightProgress;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Typed to FlightInformationActivity through the base class, so getInnerActivity() gives that
 * activity, which supplies the flight, the loading flag, the comment list and the pull-to-refresh
 * attacher.
 */
public class FlightInformationFragment extends BaseInformationFragment<FlightInformationActivity> {

    /**
     * Set in onViewCreated; onRefresh returns false until it is set, and every bind method looks
     * views up through it, so binds must run only after view creation.
     */
    public View rootView;

    public PullToRefreshLayout ptrLayout;

    /**
     * Shared by every bind method, the click listeners and the position poll; onRefresh replaces
     * it, and the poll subscriber writes its flightRecord.
     */
    public FlightItem flight;

    /**
     * Handle of the most recent position poll; startPositionPolling assigns it on each subscribe
     * and cancelPositionPolling disposes it.
     */
    public Disposable positionSubscription;

    public View dismissButton;

    public TextView errInfoText;

    /**
     * Made visible by bindRoute when a confirmed incident exists, and shrunk to zero height by
     * collapse when dismissed.
     */
    public View incidentView;
    public View airlineView;
    public View shareView;
    public View aircraftView;
    /**
     * Created in onViewCreated only when a flight is present; bindDetails hands it the flight
     * whenever a position record exists.
     */
    public FlightDetailAdapter detailAdapter;
    public Button showMoreButton;

    /**
     * Hidden section that the show-more button reveals; bindTimes reveals it automatically for
     * statuses "e" and "l".
     */
    public View arrView;

    public static FlightInformationFragment newInstance() {
        FlightInformationFragment fragment = new FlightInformationFragment();
        // Passes the layout resource id to the base class's setArguments overload rather than a
        // Bundle.
        fragment.setArguments(R.layout.fragment_info_flight_information_new);
        return fragment;
    }

    /**
     * Animates the incident banner's height from its natural content height down to 0 by rewriting
     * its layout params on every frame. The view stays VISIBLE at zero height, and the cast
     * requires its parent to be a LinearLayout.
     */
    public void collapse() {
        final View v = incidentView;

        // UNSPECIFIED specs let the view report its full content height whatever its current
        // layout params are, giving the animation a real start value.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int initialHeight = v.getMeasuredHeight();

        ValueAnimator va = ValueAnimator.ofInt(initialHeight, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) incidentView.getLayoutParams();
                layoutParams.height = value;
                incidentView.setLayoutParams(layoutParams);
            }
        });
        va.start();
    }

    /**
     * Builds "date, weekday, time" and drops the year when the date falls in the current calendar
     * year, both years taken in the default time zone; a date in another year gets the medium date
     * with year.
     */
    public String formatDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Calendar cal = Calendar.getInstance();
        if (c.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
            return LightConvertor.DATE_MEDIUM_FORMAT.format(date) + ", " + LightConvertor.WEEK_DAY_FORMAT.format(date) + ", " +
                    LightConvertor.formatTime(date);
        } else {
            return LightConvertor.getDateMediumInstanceWithoutYear().format(date)
                    + ", " + LightConvertor.WEEK_DAY_FORMAT.format(date) + ", " + LightConvertor.formatTime(date);
        }
    }

    /**
     * Splits the duration into whole days, hours within the day and minutes within the hour,
     * dropping seconds. Example: 93,784,000 ms is 1 day (86,400,000), leaving 7,384,000 = 2 h and
     * 3 min 4 s, so time_left_d gets "1", "2", "3". Under one day only hours and minutes go to
     * time_left, e.g. 45 minutes gives "0", "45".
     */
    public String getTimeLeft(long millis) {
        int minutes = (int) (millis / (1000 * 60) % 60);
        int hours = (int) (millis / (1000 * 60 * 60) % 24);
        int days = (int) (millis / (1000 * 60 * 60 * 24));

        if (days > 0) {
            return String.format(getResources().getString(R.string.time_left_d), days + "", hours + "", minutes + "");
        } else {
            return String.format(getResources().getString(R.string.time_left), hours + "", minutes + "");
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null; onViewCreated then looks up the views but binds nothing and wires no
        // listeners.
        flight = getInnerActivity().getInitObject();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here and in onPause stops position callbacks from writing into views once the
        // fragment leaves the foreground; onResume starts a new poll.
        cancelPositionPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelPositionPolling();
    }

    /**
     * Returns false when the fragment is detached or has no view yet, and true otherwise, even
     * when the new flight is null and nothing is bound. Polling starts only when the status
     * changes from one not starting with "e" to one that does, so repeated refreshes of an "E"
     * flight do not stack polls. Example: "S" to "E" starts the poll; "E" to "E" does not; with no
     * previous flight the old status is "" and a first "E" starts it.
     */
    @Override
    public boolean onRefresh() {
        if (isAdded() && rootView != null) {
            String lastFlightStatus = flight != null ? flight.status : "";
            flight = getInnerActivity().getInitObject();
            if(flight == null) {
                return true;
            }
            if (!lastFlightStatus.toLowerCase().startsWith("e") && flight.status.toLowerCase().startsWith("e")) {
                startPositionPolling();
            }

            // runOnUiThread keeps the view writes on the main thread whatever thread calls
            // onRefresh; bindAircraft is not part of this refresh and runs only from
            // onViewCreated.
            getInnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindTimes();
                    bindRoute();
                    bindProgress();
                    bindDetails();
                    bindComments();
                }
            });

            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // ptrLayout comes from onViewCreated, so resume depends on the view having been created;
        // the attacher is set again on every resume.
        ptrLayout.setPullToRefreshAttacher(getInnerActivity().getPullToRefreshAttacher(), getInnerActivity());
        // Returns at once unless the current status starts with "e".
        startPositionPolling();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Receives the field rootView, which is assigned further down in this method.
        super.onViewCreated(rootView, savedInstanceState);

        // Sends an analytics event each time the view is created.
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from flight info", "Enter to fragment", "InfoFligth",
                null);

        // All views are looked up and stored before the flight check, so the fields are set even
        // when nothing gets bound.
        View airportDepartureView = view.findViewById(R.id.airport_dep);
        View airportArrivalView = view.findViewById(R.id.airport_arr);
        airlineView = view.findViewById(R.id.airline_view);
        shareView = view.findViewById(R.id.share_view);
        incidentView = view.findViewById(R.id.incident_view);
        errInfoText = (TextView) view.findViewById(R.id.err_info);
        dismissButton = view.findViewById(R.id.bt_dismiss);
        aircraftView = view.findViewById(R.id.aircraft_view);
        showMoreButton = (Button) view.findViewById(R.id.bt_show_more);
        arrView = view.findViewById(R.id.arr_view);

        ptrLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_info_flight_layout);
        this.rootView = view;
        if (flight == null) {
            return;
        }
        // Listeners read the flight field at click time, so after onRefresh they act on the
        // replaced flight.
        airportDepartureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!flight.airportDep.isEmpty()) {
                    ActionsController.startAirportInfo(getContext(), flight.airportDep);
                }
            }
        });

        airportArrivalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!flight.airportArr.isEmpty()) {
                    ActionsController.startAirportInfo(getContext(), flight.airportArr);
                }
            }
        });

        airlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty airlines and custom airline entries open no airline screen.
                if (!flight.airline.isEmpty() && !flight.airline.isCustom) {
                    ActionsController.startAirlineInfo(getContext(), flight.airline);
                }
            }
        });

        aircraftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the aircraft screen with the flight's pure code/number and its aircraft
                // object, with no emptiness check.
                ActionsController.startAircraftActivity(getActivity(), flight.getCodeNumberPure(), flight.aircraft);
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlightShareBottomSheet.newInstance(flight).show(getInnerActivity());
            }
        });

        // The adapter gets the root view and must exist before bindDetails runs below.
        detailAdapter = new FlightDetailAdapter(getContext(), view);

        // One-way reveal: shows the arrival section and removes the button for good.
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arrView.setVisibility(View.VISIBLE);
                showMoreButton.setVisibility(View.GONE);
            }
        });
        // bindAircraft runs only here.
        bindTimes();
        bindRoute();
        bindAircraft();
        bindProgress();
        bindDetails();
        bindComments();
    }

    /**
     * Resolves the logo file name to an asset path through Router and loads it asynchronously into
     * the ImageView with the airline display options; an empty name is passed when an operator has
     * no known airline.
     */
    public final void setAirlineLogo(ImageView airlineImage, String logoFileName) {
        ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(logoFileName), airlineImage,
                AirlineItem.DISPLAY_OPTIONS.build());
    }


    /**
     * Polls only for statuses starting with "e" in any case. interval emits its first tick after
     * 20 seconds, not immediately. retry() resubscribes on any error, which starts a fresh
     * interval, so a failed fetch is retried 20 seconds later without ending the poll. In RxJava 2
     * a null result from map is also an error and so goes through retry.
     */
    public final void startPositionPolling() {
        if (flight == null || !flight.status.toLowerCase().startsWith("e")) {
            return;
        }
        final VirtualRadarRest radarRest = new VirtualRadarRest();
        positionSubscription = Observable
                .interval(20, TimeUnit.SECONDS)
                .map(new Function<Long, Position>() {
                    @Override
                    public Position apply(Long aLong) throws Exception {
                        // Reads flight on every tick, so a refreshed flight's callsign is used;
                        // the ICAO code comes from the last stored record, or "" before the first
                        // one.
                        return radarRest.flightPositionSync(flight.getCallsign(),
                                flight.flightRecord != null ? flight.flightRecord.ICAO : "");
                    }
                })
                .retry()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Position>() {
                    @Override
                    public void accept(Position position) {
                        // Runs on the main thread; the stored record supplies the ICAO for the
                        // next tick and makes bindDetails show the details block.
                        flight.flightRecord = position;
                        bindDetails();
                    }
                });
    }

    /**
     * Disposing twice is harmless; the field keeps the disposed handle until the next start
     * replaces it.
     */
    public final void cancelPositionPolling() {
        if (positionSubscription != null) {
            positionSubscription.dispose();
        }
    }

    public final void bindAircraft() {
        // Shows the aircraft row only when the aircraft has a name; flight.aircraft itself is
        // dereferenced, so it must be non-null.
        if(!TextUtils.isEmpty(flight.aircraft.name)) {
            TextView typeText = (TextView) rootView.findViewById(R.id.flightInfoLayout1Equipment);
            typeText.setText(flight.aircraft.name);
            aircraftView.setVisibility(View.VISIBLE);
        } else {
            aircraftView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the details block only when a position record exists, which a poll tick or the loaded
     * flight supplies; with no record the block is hidden.
     */
    public final void bindDetails() {
        View detailsView = rootView.findViewById(R.id.details_view);
        TextView dateObservedText = (TextView) rootView.findViewById(R.id.last_observer);
        if (flight.flightRecord != null) {
            detailAdapter.setFlight(flight);
            if (flight.flightRecord.lastObserver != null) {
                // FULL date and LONG time in the default locale and time zone; "-" when the record
                // has no last-observed time.
                String lastObserved = DateFormat.getDateTimeInstance(
                        DateFormat.FULL, DateFormat.LONG).format(flight.flightRecord.lastObserver);
                dateObservedText.setText(lastObserved);
            } else {
                dateObservedText.setText("-");
            }
            detailsView.setVisibility(View.VISIBLE);
        } else {
            detailsView.setVisibility(View.GONE);
        }
    }

    public final void bindRoute() {
        // Visibility changes only when the activity is not loading, so during a load main_info and
        // the airline row keep their current state while the texts below are still filled in.
        if(!getInnerActivity().isLoading()) {
            // Main info is hidden only when both airports are empty; the airline row follows
            // airline emptiness in either case.
            if (flight.airportDep.isEmpty() && flight.airportArr.isEmpty()) {
                rootView.findViewById(R.id.main_info).setVisibility(View.GONE);
                airlineView.setVisibility(flight.airline.isEmpty() ? View.GONE : View.VISIBLE);
            } else {
                rootView.findViewById(R.id.main_info).setVisibility(View.VISIBLE);
                airlineView.setVisibility(flight.airline.isEmpty() ? View.GONE : View.VISIBLE);

            }
        }
        TextView codeFromText = (TextView) rootView.findViewById(R.id.flightInfoLayoutFrom);
        TextView cityFromText = (TextView) rootView.findViewById(R.id.flightInfoCityFrom);
        TextView airportFromText = (TextView) rootView.findViewById(R.id.flightInfoAirportNameFrom);
        TextView codeToText = (TextView) rootView.findViewById(R.id.flightInfoLayoutTo);
        TextView cityToText = (TextView) rootView.findViewById(R.id.flightInfoCityTo);
        TextView airportToText = (TextView) rootView.findViewById(R.id.flightInfoAirportNameTo);
        TextView statusText = (TextView) rootView.findViewById(R.id.flightInfoLayout1Status);
        TextView airlineText = (TextView) rootView.findViewById(R.id.flightInfoLayout1AirlineText);
        ImageView airlineLogo = (ImageView) rootView.findViewById(R.id.flightInfoLayout1AirlineImage);
        TextView operatorText = (TextView) rootView.findViewById(R.id.flightInfoLayout1OperatorText);
        ImageView operatorLogo = (ImageView) rootView.findViewById(R.id.flightInfoLayout1OperatorImage);
        TextView baggageClaimText = (TextView) rootView.findViewById(R.id.baggage);
        // " - " stands in for the code of an empty airport.
        codeFromText.setText(!flight.airportDep.isEmpty() ? flight.airportDep.code : " - ");
        cityFromText.setText(flight.airportDep.getCityStateCountry());
        airportFromText.setText(flight.airportDep.getOriginName());
        codeToText.setText(!flight.airportArr.isEmpty() ? flight.airportArr.code : " - ");
        cityToText.setText(flight.airportArr.getCityStateCountry());
        airportToText.setText(flight.airportArr.getOriginName());
        statusText.setText(flight.getStatusSpannable(getContext()));
        airlineText.setText(!TextUtils.isEmpty(flight.airline.name) ? flight.airline.name : " - ");
        setAirlineLogo(airlineLogo, flight.airline.logoFilename);
        // The operator row appears only for a codeshare with a known operator; its logo comes from
        // the airline looked up in the database by operator code, or "" when that lookup finds
        // nothing.
        if (flight.isCodeshare && flight.operator != null) {
            rootView.findViewById(R.id.operator_view).setVisibility(View.VISIBLE);
            operatorText.setText(flight.operator.fCode + " " + flight.operator.fNumber);
            AirlineItem operatorAirlineItem = DBConnector.getAirline(flight.operator.fCode);
            setAirlineLogo(operatorLogo, operatorAirlineItem != null ? operatorAirlineItem.logoFilename : "");
        }
        // Shows the incident text and arms the dismiss button to run the collapse animation.
        if (!TextUtils.isEmpty(flight.confirmedIncident)) {
            incidentView.setVisibility(View.VISIBLE);
            errInfoText.setText(flight.confirmedIncident);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    collapse();
                }
            });
        }
        if (!TextUtils.isEmpty(flight.baggageClaim)) {
            baggageClaimText.setText(getResources().getString(R.string.bag_claim) + " " + flight.baggageClaim);
            baggageClaimText.setVisibility(View.VISIBLE);
        } else {
            baggageClaimText.setVisibility(View.GONE);
        }
        // Sharing is offered only for flights that FlightHeroUtils.isFlightFull accepts, the same
        // test that gates the comments block.
        shareView.setVisibility(FlightHeroUtils.isFlightFull(flight) ? View.VISIBLE : View.GONE);

    }

    /**
     * Does nothing to the views when the activity's comment list is null, and hides both rating
     * and empty placeholder when the flight is not full. Otherwise it shows the average rating,
     * the count and up to two comment previews, or the empty placeholder. Example: ratings 5, 4, 4
     * sum to 13, so the average 13/3 = 4.33 goes to the rating bar and "#.#" shows "4.3".
     */
    public final void bindComments() {
        View ratingView = rootView.findViewById(R.id.rating_view);
        View emptyComment = rootView.findViewById(R.id.empty_comment);
        if (!FlightHeroUtils.isFlightFull(flight)) {
            ratingView.setVisibility(View.GONE);
            emptyComment.setVisibility(View.GONE);
            return;
        }
        if (getInnerActivity().allComments != null) {
            if (!getInnerActivity().allComments.isEmpty()) {
                // Sums into an int and divides as float so the average keeps its fraction.
                int sum = 0;
                for (CommentWrapper comment : getInnerActivity().allComments) {
                    sum += comment.item.rating;
                }
                float average = (float) sum / getInnerActivity().allComments.size();
                ((RatingBar) rootView.findViewById(R.id.raiting)).setRating(average);
                // At most one decimal and no trailing zero, so an average of 4.0 shows as "4".
                DecimalFormat df = new DecimalFormat("#.#");
                ((TextView) rootView.findViewById(R.id.tv_rating)).setText(df.format(average));
                ((TextView) rootView.findViewById(R.id.comment_count)).setText(LocaleController.getLocaleComments(getInnerActivity().allComments.size()));
                ratingView.setVisibility(View.VISIBLE);
                emptyComment.setVisibility(View.GONE);

                List<CommentWrapper> comments = getInnerActivity().allComments;
                if (comments.size() > 0) {
                    // The first comment fills the first preview slot.
                    View comment1 = rootView.findViewById(R.id.comment1);
                    comment1.setVisibility(View.VISIBLE);
                    CommentWrapper wrapper = comments.get(0);
                    ((TextView) comment1.findViewById(R.id.user_name)).setText(wrapper.user.getName());
                    ((TextView) comment1.findViewById(R.id.date_info)).setText(wrapper.item.getStringDate());
                    ((TextView) comment1.findViewById(R.id.text)).setText(wrapper.item.textComment);
                    FlightHeroUtils.setPhoto(wrapper.user, (ImageView) comment1.findViewById(R.id.user_photo));
                    ((RatingBar) comment1.findViewById(R.id.raiting)).setRating(wrapper.item.rating);
                }
                // A second preview is shown when two or more comments exist; with only one, the
                // second slot is hidden.
                if (comments.size() > 1) {
                    View comment2 = rootView.findViewById(R.id.comment2);
                    comment2.setVisibility(View.VISIBLE);
                    CommentWrapper wrapper = comments.get(1);
                    ((TextView) comment2.findViewById(R.id.user_name)).setText(wrapper.user.getName());
                    ((TextView) comment2.findViewById(R.id.date_info)).setText(wrapper.item.getStringDate());
                    ((TextView) comment2.findViewById(R.id.text)).setText(wrapper.item.textComment);
                    FlightHeroUtils.setPhoto(wrapper.user, (ImageView) comment2.findViewById(R.id.user_photo));
                    ((RatingBar) comment2.findViewById(R.id.raiting)).setRating(wrapper.item.rating);
                } else {
                    rootView.findViewById(R.id.comment2).setVisibility(View.GONE);
                }
                // The see-all link opens the comment screen with the flight under the extra key
                // "item".
                rootView.findViewById(R.id.comment_all).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), FlightCommentActivity.class);
                        intent.putExtra("item", flight);
                        startActivity(intent);
                    }
                });
            } else {
                // No comments: the rating block is hidden and the empty placeholder opens the same
                // comment screen with the same extra.
                ratingView.setVisibility(View.GONE);
                emptyComment.setVisibility(View.VISIBLE);
                emptyComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), FlightCommentActivity.class);
                        intent.putExtra("item", flight);
                        startActivity(intent);
                    }
                });
            }
        }

    }

    /**
     * Fills the departure half and then the arrival half with the same steps: scheduled text,
     * local time at the airport, actual or estimated time with delay, countdown, terminal and
     * gate. The time block is hidden only when both airports and both scheduled times are missing,
     * and visibility is left alone while loading.
     */
    public final void bindTimes() {
        if(!getInnerActivity().isLoading()) {
            if (flight.airportDep.isEmpty() && flight.airportArr.isEmpty() && flight.scheduledDep == null && flight.scheduledArr == null) {
                rootView.findViewById(R.id.time_view).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.time_view).setVisibility(View.VISIBLE);
                // Only the single letters "e" or "l", in any case, reveal the extra section
                // through the button's own click handler.
                if (showMoreButton != null && (flight.status.equalsIgnoreCase("e")
                        || flight.status.equalsIgnoreCase("l"))){
                    showMoreButton.performClick();
                }
            }
        }
        TextView timeDepSheduled = (TextView) rootView.findViewById(R.id.dep_scheduled);
        TextView timeArrSheduled = (TextView) rootView.findViewById(R.id.arr_scheduled);
        TextView timeDep = (TextView) rootView.findViewById(R.id.dep_actual);
        TextView timeDepAct = (TextView) rootView.findViewById(R.id.dep_act);
        TextView timeArr = (TextView) rootView.findViewById(R.id.arr_actual);
        TextView timeArrAct = (TextView) rootView.findViewById(R.id.arr_act);
        TextView timeDepLocal = (TextView) rootView.findViewById(R.id.dep_local);
        TextView timeArrLocal = (TextView) rootView.findViewById(R.id.arr_local);
        TextView timeDepLeft = (TextView) rootView.findViewById(R.id.dep_left);
        TextView timeArrLeft = (TextView) rootView.findViewById(R.id.arr_left);
        TextView termDepText = (TextView) rootView.findViewById(R.id.dep_term);
        TextView termArrText = (TextView) rootView.findViewById(R.id.arr_term);
        TextView gateDepText = (TextView) rootView.findViewById(R.id.dep_gate);
        TextView gateArrText = (TextView) rootView.findViewById(R.id.arr_gate);
        // First character of the minutes string, lowercased, used as the delay unit; if that
        // string were "Minutes", a delay would read " +15m".
        String prefixMinutes = getContext().getResources().getString(R.string.minutes).substring(0, 1).toLowerCase();

        // Falls back from the scheduled Date to the pre-formatted date string, then to "-".
        timeDepSheduled.setText(flight.scheduledDep != null ? getResources().getText(R.string.scheduled) + " " + formatDate(flight.scheduledDep) : !TextUtils.isEmpty(flight.formatDateDep) ? getResources().getText(R.string.scheduled) + " " + flight.formatDateDep : "-");
        // Shown also while loading. Offsets print without decimals when whole and as-is otherwise:
        // 3.0 gives "UTC +3", 5.5 gives "UTC +5.5", 0 gives "UTC 0", and a negative offset carries
        // its own minus, as in "UTC -5".
        if ((flight.airportDep != null && !flight.airportDep.isCustom) || getInnerActivity().isLoading()) {
            TimeZone timeZone = LightConvertor.numberToTimeZone((float) flight.airportDep.timeZoneOffset);
            StringBuilder stringBuilder = new StringBuilder(getResources().getString(R.string.loc_time))
                    .append(" ").append(LightConvertor.formatTime(new Date(), timeZone)).
                            append(", ").append(LightConvertor.formatDateWithoutYear(new Date(), timeZone)).append(", UTC ").append(flight.airportDep.timeZoneOffset > 0 ? "+" : "");
            if (flight.airportDep.timeZoneOffset % 1 == 0) {
                stringBuilder.append((int)flight.airportDep.timeZoneOffset);
            } else {
                stringBuilder.append(flight.airportDep.timeZoneOffset);
            }
            timeDepLocal.setText(stringBuilder.toString());
        }else {
            timeDepLocal.setText(R.string.unknown);
        }
        // The delay is in whole minutes, truncated toward zero, and 0 without a scheduled time.
        // Example: actual 10:47 against scheduled 10:30 gives 17, shown as " +17" after the time;
        // 8 minutes early gives " -8", since the number carries the minus.
        if ((flight.isActualDep || flight.isEstimatedDep) && flight.actualDep != null) {
            long delayed = flight.scheduledDep != null ? (flight.actualDep.getTime() - flight.scheduledDep.getTime()) / (1000 * 60) : 0;
            if (delayed == 0) {
                timeDep.setText(LightConvertor.formatTime(flight.actualDep));
            } else {
                String textAct = LightConvertor.formatTime(flight.actualDep);
                String textDiff = (delayed > 0 ? " +" : " ") + delayed + prefixMinutes;
                Spannable spannable = new SpannableString(textAct + textDiff);
                // Colours only the delay suffix, starting at the end of the time text: coral red
                // when late, green when early.
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), delayed > 0 ? R.color.coral_red : R.color.green)),
                        textAct.length(), (textAct + textDiff).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                timeDep.setText(spannable);
            }
            // The countdown uses the UTC actual or estimated time; once that moment is past, no
            // text is set and the field keeps what it showed before.
            long time = flight.actualDepUtc.getTime() - System.currentTimeMillis();
            if (time > 0) {
                timeDepLeft.setText(getTimeLeft(time));
            }
            // Labels the time as estimated or actual; estimated wins when both flags are set.
            timeDepAct.setText(flight.isEstimatedDep ? R.string.estimated : R.string.actual);
        } else if (flight.scheduledDepUtc != null) {
            long time = flight.scheduledDepUtc.getTime() - System.currentTimeMillis();
            if (time > 0) {
                timeDepLeft.setText(getTimeLeft(time));
            }
            timeDep.setText(!TextUtils.isEmpty(flight.formatDateDepActual) ? flight.formatDateDepActual : "-");
        } else {
            timeDep.setText(!TextUtils.isEmpty(flight.formatDateDepActual) ? flight.formatDateDepActual : "-");
        }
        // An empty string, not "-", when no terminal or gate is known.
        termDepText.setText(!TextUtils.isEmpty(flight.termDep) ? flight.termDep : "");
        gateDepText.setText(!TextUtils.isEmpty(flight.gateDep) ? flight.gateDep : "");
        // Arrival repeats the departure steps against the arrival fields.
        timeArrSheduled.setText(flight.scheduledArr != null ? getResources().getText(R.string.scheduled) + " " + formatDate(flight.scheduledArr) : !TextUtils.isEmpty(flight.formatDateArr) ? getResources().getText(R.string.scheduled) + " " + flight.formatDateArr : "-");
        if ((flight.airportArr != null && !flight.airportArr.isCustom) || getInnerActivity().isLoading()) {
            TimeZone timeZone = LightConvertor.numberToTimeZone((float) flight.airportArr.timeZoneOffset);
            StringBuilder stringBuilder = new StringBuilder(getResources().getString(R.string.loc_time))
                    .append(" ").append(LightConvertor.formatTime(new Date(), timeZone)).append(", ")
                    .append(LightConvertor.formatDateWithoutYear(new Date(), timeZone))
                    .append(", UTC ").append(flight.airportArr.timeZoneOffset > 0 ? "+" : "");
            if (flight.airportArr.timeZoneOffset % 1 == 0) {
                stringBuilder.append((int)flight.airportArr.timeZoneOffset);
            } else {
                stringBuilder.append(flight.airportArr.timeZoneOffset);
            }
            timeArrLocal.setText(stringBuilder.toString());
        } else {
            timeArrLocal.setText(R.string.unknown);
        }
        // Same delay, colour and countdown rules as departure, using the arrival times.
        if ((flight.isActualArr || flight.isEstimatedArr) && flight.actualArr != null) {
            long delayed = flight.scheduledArr != null ? (flight.actualArr.getTime() - flight.scheduledArr.getTime()) / (1000 * 60) : 0;
            if (delayed == 0) {
                timeArr.setText(LightConvertor.formatTime(flight.actualArr));
            } else {
                String textAct = LightConvertor.formatTime(flight.actualArr);
                String textDiff = (delayed > 0 ? " +" : " ") + delayed + prefixMinutes;
                Spannable spannable = new SpannableString(textAct + textDiff);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), delayed > 0 ? R.color.coral_red : R.color.green)),
                        textAct.length(), (textAct + textDiff).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                timeArr.setText(spannable);
            }
            long time = flight.actualArrUtc.getTime() - System.currentTimeMillis();
            if (time > 0) {
                timeArrLeft.setText(getTimeLeft(time));
            }
            timeArrAct.setText(flight.isEstimatedArr ? R.string.estimated : R.string.actual);
        } else if (flight.scheduledArrUtc != null) {
            long time = flight.scheduledArrUtc.getTime() - System.currentTimeMillis();
            if (time > 0) {
                timeArrLeft.setText(getTimeLeft(time));
            }
            timeArr.setText(!TextUtils.isEmpty(flight.formatDateArrActual) ? flight.formatDateArrActual : "-");
        } else {
            timeArr.setText(!TextUtils.isEmpty(flight.formatDateArrActual) ? flight.formatDateArrActual : "-");
        }
        // Same empty-string rule as departure for terminal and gate.
        termArrText.setText(!TextUtils.isEmpty(flight.termArr) ? flight.termArr : "");
        gateArrText.setText(!TextUtils.isEmpty(flight.gateArr) ? flight.gateArr : "");

    }

    /**
     * A ParseException is logged and treated like missing data: the method returns and the
     * progress views keep their state. With a known total time the circle shows the traversed
     * share and the elapsed time, or the total time when the status is exactly "L"; the comparison
     * here is case-sensitive.
     */
    public final void bindProgress() {
        FlightData info = null;
        try {
            info = LightConvertor.getTimeFromTotal(flight);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return;
        }
        TextView progressText = (TextView) rootView.findViewById(R.id.flightLayout1_tv_total);
        FlightProgress progressCir = (FlightProgress) rootView.findViewById(R.id.flightLayout1_rl_centerP);
        // A negative total time is shown as 0 next to the distance.
        progressText.setText(LightConvertor.getTimeInHoursMinutesShort(info.timeTotal > 0 ? info.timeTotal : 0) + " / " + LocaleController.getLocaleDistance((int) info.distance));
        if (info.timeTotal > 0) {
            progressCir.setProgress(info.percentageTraversedPath, LightConvertor.getTimeInHoursMinutesShort(flight.status.equals("L") ? info.timeTotal : info.timeElapsed));
        } else {
            // No total time known: estimate progress from the airport and current positions
            if (!flight.airportArr.isEmpty() && !flight.airportDep.isEmpty() && flight.point != null && flight.airportDep.point != null && flight.airportArr.point != null) {
                // Location.distanceBetween writes the great-circle distance in metres to res[0];
                // dividing by 10,000 gives the number passed to getTimeInHoursMinutesShort as a
                // time. Example: airports 1,200 km apart give 1,200,000 m, so 120.
                float[] res = new float[3];
                Location.distanceBetween(flight.airportDep.point.latitude, flight.airportDep.point.longitude, flight.airportArr.point.latitude, flight.airportArr.point.longitude, res);
                float total = (res[0] / 10000);
                progressText.setText(LightConvertor.getTimeInHoursMinutesShort((long) total) + " / " + LocaleController.getLocaleDistance((int) info.distance));
                res = new float[3];
                // Distance from departure to the current point, scaled the same way: 300 km flown
                // gives 30, so progress is 30/120 = 0.25.
                Location.distanceBetween(flight.airportDep.point.latitude, flight.airportDep.point.longitude, flight.point.latitude, flight.point.longitude, res);
                float progress = res[0] / 10000;
                // The circle is updated only while the current point is no farther from departure
                // than the arrival airport is.
                if (progress <= total) {
                    progressCir.setProgress(progress / total, LightConvertor.getTimeInHoursMinutesShort((long) progress));
                }
                // Progress views are shown or hidden only when the activity is not loading, the
                // same rule the other bind methods follow.
                if(!getInnerActivity().isLoading()) {
                    progressText.setVisibility(View.VISIBLE);
                    progressCir.setVisibility(View.VISIBLE);
                }
            } else {
                if(!getInnerActivity().isLoading()) {
                    progressText.setVisibility(View.GONE);
                    progressCir.setVisibility(View.GONE);
                }
            }
        }
    }

}
