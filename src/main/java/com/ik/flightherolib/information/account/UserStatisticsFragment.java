/*
 * Shows a profile's travel and social rating levels and its flight statistics. onViewCreated binds
 * the views and, only when the profile belongs to the logged-in user, seeds the statistic and both
 * ratings from cache; other profiles start from empty items. It draws those values at once and
 * then calls refreshData. refreshData fetches ratings through AppRest when online and always
 * fetches statistics through DataLoader. Each callback hops to the UI thread before touching
 * views. Bus events for authorization and a new photo update the header between onCreate and
 * onDestroy. The rating panels become clickable only for the current user, and a tap opens rating
 * history when that rating has experience.
 */
package com.ik.flightherolib.information.account;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.apihelper.Request;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.PhotoEvent;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.UserRatingItem;
import com.ik.flightherolib.objects.server.UserStatistic;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.webdata.WebData;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;

import pl.aprilapps.easyphotopicker.EasyImage;

public class UserStatisticsFragment extends BaseProfileFragment {

    public static UserStatisticsFragment newInstance() {
        UserStatisticsFragment fragment = new UserStatisticsFragment();
        // The layout resource id is handed to the base class through setArguments rather than
        // inflated here.
        fragment.setArguments(R.layout.fragment_user_statistic);
        return fragment;
    }

    public View addIcon;
    public CircleProgressView travelLevel;
    public CircleProgressView socialLevel;
    public TextView travelExperience;
    public TextView socialExperience;
    public TextView travelPosition;
    public TextView socialPosition;
    /**
     * Keyed by UserRatingItem.TRAVEL and UserRatingItem.SOCIAL. A server response replaces the
     * whole array.
     */
    public SparseArray<UserRatingItem> ratings;
    public Button leaderboardButton;
    public TextView name;
    public TextView active;
    public ImageView photo;
    public View travelView;
    public View socialView;
    public UserStatistic statistic;
    /**
     * Kept so a repeated offline notice cancels the previous toast instead of stacking another.
     */
    public Toast toast;
    public TextView totalFlights;
    public TextView distance;
    public TextView airlines;
    public TextView airports;
    public TextView countries;
    public TextView totalTime;
    public TextView comments;
    public View profileInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        totalFlights = view.findViewById(R.id.total_flights);
        distance = view.findViewById(R.id.distance);
        totalTime = view.findViewById(R.id.total_time);
        countries = view.findViewById(R.id.countries);
        airlines = view.findViewById(R.id.airlines);
        airports = view.findViewById(R.id.airports);
        comments = view.findViewById(R.id.comments);
        profileInfo = view.findViewById(R.id.profile_info);
        photo = view.findViewById(R.id.photo);
        active = view.findViewById(R.id.active);
        name = view.findViewById(R.id.name);
        addIcon = view.findViewById(R.id.icn_add);

        travelLevel = view.findViewById(R.id.lvl_travel);
        socialLevel = view.findViewById(R.id.lvl_social);
        travelExperience = view.findViewById(R.id.experience_travel);
        socialExperience = view.findViewById(R.id.experience_social);
        travelPosition = view.findViewById(R.id.position_travel);
        socialPosition = view.findViewById(R.id.position_social);
        leaderboardButton =  view.findViewById(R.id.bt_leaderboard);

        travelView =  view.findViewById(R.id.travel_view);
        socialView = view.findViewById(R.id.social_view);
        // Panels stay disabled unless refreshData finds the shown user is the current one, so
        // other users' rating history cannot be opened.
        travelView.setEnabled(false);
        socialView.setEnabled(false);

        addIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Without camera permission it only requests it, casting the host to
                // ProfileActivity, so this fragment must live in that activity. The picker opens
                // on a later tap once permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    int[] requestCodes = new int[] {PermissionsHelper.MY_PERMISSIONS_CAMERA};
                    String[] permissionArray = new String[] {Manifest.permission.CAMERA};
                    PermissionsHelper.requestPermissionsIfNeed((ProfileActivity) getActivity() , permissionArray , requestCodes);
                } else {
                    EasyImage.openChooserWithGallery(getActivity(),
                            FlightHero.getInstance().getString(R.string.select_source), 0);
                }
            }
        });

        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), LeaderBoardActivity.class));
            }
        });

        travelView.setOnClickListener(ratingClickListener);
        socialView.setOnClickListener(ratingClickListener);
        statistic = new UserStatistic();
        GlobalUser.getInstance();
        // Cached values exist only for the logged-in user. Other profiles show defaults until the
        // network answers.
        if (GlobalUser.isCurrent(getUser()))
            statistic.fillFromCash();
        ratings = new SparseArray<>();
        if (GlobalUser.isCurrent(getUser())) {
            ratings.put(UserRatingItem.TRAVEL, new UserRatingItem(UserRatingItem.TRAVEL, UserRatingItem.GLOBAL).fillFromCash());
            ratings.put(UserRatingItem.SOCIAL, new UserRatingItem(UserRatingItem.SOCIAL, UserRatingItem.GLOBAL).fillFromCash());
        } else{
            ratings.put(UserRatingItem.TRAVEL, new UserRatingItem(UserRatingItem.TRAVEL, UserRatingItem.GLOBAL));
            ratings.put(UserRatingItem.SOCIAL, new UserRatingItem(UserRatingItem.SOCIAL, UserRatingItem.GLOBAL));
        }
        // Draws the cached or empty values before the network load, so the screen is never blank
        // while waiting.
        updateStatisticViews();
        refreshData();
    }

    @Subscribe
    public void refreshAccountItem(final AuthorizationEvent event) {
        // The event may arrive after the fragment detaches. Without an activity there is no UI
        // thread to post to.
        if(getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The header is refreshed only if the event reports authorization and the global
                // user is really logged in.
                if(event.isAuthorized && GlobalUser.getInstance().isLoggedIn()){
                    updateUI();
                }
            }
        });
    }

    @Override
    public void refreshData() {
        // The indicator is stopped either in the offline branch or when the statistics callback
        // arrives.
        startLoadIndicator();
        if (GlobalUser.isCurrent(getUser())) {
            profileInfo.setVisibility(View.VISIBLE);
            leaderboardButton.setVisibility(View.VISIBLE);
            travelView.setEnabled(true);
            socialView.setEnabled(true);
            updateUI();
        }
        // Shows the current ratings immediately, whether cached or default, before any response.
        updateRatingViews();

        if(WebData.isNetworkAvailable()){
            AppRest.getRatingUser(getUser(), new Request.Listener<SparseArray<UserRatingItem>>() {
                @Override
                public void onResponse(SparseArray<UserRatingItem> response) {
                    // The field is replaced before the UI update is posted. Caching below runs on
                    // the callback thread, not the UI thread.
                    ratings = response;
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateRatingViews();
                            }
                        });
                    }
                    if (GlobalUser.isCurrent(getUser())) {
                        // Relies on the response holding both TRAVEL and SOCIAL entries, because
                        // get returns null for a missing key.
                        ratings.get(UserRatingItem.TRAVEL).saveCash();
                        ratings.get(UserRatingItem.SOCIAL).saveCash();
                    }
                }
            }, new Request.ErrorListener() {
                @Override
                public void onError(com.apihelper.Error error) {
                    // On error the previous ratings stay in place and are simply redrawn.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateRatingViews();
                            }
                        });
                    }
                }
            });
        }else{
            // Offline path: redraws existing ratings, replaces any showing toast with the offline
            // notice, and stops the indicator.
            updateRatingViews();
            if (toast != null)
                toast.cancel();
            toast = Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT);
            toast.show();
            stopLoadIndicator();
        }

        // Statistics are requested whether or not the network is available. Their callback also
        // stops the indicator.
        DataLoader.getStatistic(getUser(), new DataLoader.AsyncCallback<UserStatistic>() {
            @Override
            public void onResult(UserStatistic loadedStatistic) {
                statistic = loadedStatistic;
                // The callback can outlive the host, so the UI update is skipped when there is no
                // parent activity.
                if(getParentActivity() != null) {
                    getParentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoadIndicator();
                            updateStatisticViews();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void resetUser() {
        // After the base class switches users, all data is reloaded for the new one.
        super.resetUser();
        refreshData();
    }

    @Subscribe
    public void setTempPhoto(final PhotoEvent event) {
        if(getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.newPhoto != null) {
                    // Centre-crops the photo to a square on its shorter side. For 400×300 the crop
                    // is 300×300 from x=200-150=50, y=0. For 300×400 it is 300×300 from x=0, y=50.
                    Bitmap squere = event.newPhoto.getWidth() >= event.newPhoto.getHeight() ?
                            Bitmap.createBitmap(event.newPhoto,
                                    event.newPhoto.getWidth() / 2 - event.newPhoto.getHeight() / 2,
                                    0,
                                    event.newPhoto.getHeight(), event.newPhoto.getHeight()) :
                            Bitmap.createBitmap(event.newPhoto,
                                    0,
                                    event.newPhoto.getHeight() / 2 - event.newPhoto.getWidth() / 2,
                                    event.newPhoto.getWidth(), event.newPhoto.getWidth());


                    photo.setImageBitmap(squere);
                    // The tag marks the shown image as a local temporary photo rather than one
                    // loaded for the user.
                    photo.setTag("temp");
                }
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Repeats the offline notice each time the fragment becomes visible to the user.
        if (isVisibleToUser) {
            if(!WebData.isNetworkAvailable()){
                if (toast != null)
                    toast.cancel();
                toast = Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    public void updateUI() {
        FlightHeroUtils.setPhoto(true, getUser(), photo);

        name.setText(getUser().getName());

        // The creation date is formatted as abbreviated month plus year in the default locale, or
        // " ?" when created is null.
        String s =  String.format(getResources().getString(R.string.active_since),
                getUser().created != null ? new SimpleDateFormat("MMM yyyy").format(getUser().created) : " ?");
        active.setText(s);
    }

    public final void updateStatisticViews() {
        // A null result from the loader is replaced by an empty statistic, so the setters below
        // never dereference null.
        if (statistic == null)
            statistic = new UserStatistic();
        // Zero or negative flight counts both display as "0".
        totalFlights.setText(statistic.flightCount > 0 ? statistic.flightCount+"" : "0");
        SpannableString text = new SpannableString(LocaleController.getLocaleDistanceShort(statistic.totalDistance));
        distance.setText(text);
        totalTime.setText(LightConvertor.getTimeInHoursMinutes(statistic.totalTime));
        countries.setText(statistic.countriesCount +"");
        airlines.setText(statistic.airlinesCount +"");
        airports.setText(statistic.airportsCount +"");
        // The comment count comes from the user object, not from the statistic, so it is skipped
        // when there is no user.
        if (getUser() != null)
            comments.setText(getUser().commentsCount + "");
    }

    public final void updateRatingViews() {
        UserRatingItem socialItem;
        UserRatingItem travelItem;
        // Falls back to fresh default items only when the whole array is null. A missing key still
        // yields null.
        if (ratings != null)
            socialItem = ratings.get(UserRatingItem.SOCIAL);
        else
            socialItem = new UserRatingItem();
        if (ratings != null)
            travelItem = ratings.get(UserRatingItem.TRAVEL);
        else
            travelItem = new UserRatingItem();

        // The views are bound in onViewCreated, so calls made before that return without drawing.
        if(socialLevel == null)
            return;
        socialLevel.setText(socialItem.level+"");
        // The maximum is set before the animated value so the ring is scaled to the next-level
        // threshold. For example, experience 150 with a next level at 400 shows "150 / 400" and a
        // ring filled about 37%.
        socialLevel.setMaxValue(socialItem.getExperienceNextLvl());
        socialLevel.setValueAnimated(socialItem.experience);
        socialExperience.setText(socialItem.experience + " / " +  socialItem.getExperienceNextLvl());
        socialPosition.setText( socialItem.getPosition());

        travelLevel.setText(travelItem.level+"");
        travelLevel.setMaxValue(travelItem.getExperienceNextLvl());
        travelLevel.setValueAnimated(travelItem.experience);
        travelExperience.setText(travelItem.experience + " / " +  travelItem.getExperienceNextLvl());
        travelPosition.setText( travelItem.getPosition());
    }

    public View.OnClickListener ratingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int type;
            // The rating type is chosen from the clicked view's id, and clicks from any other view
            // are ignored.
            if (v.getId() == R.id.travel_view) {
                type = UserRatingItem.TRAVEL;
            } else if (v.getId() == R.id.social_view) {
                type = UserRatingItem.SOCIAL;
            } else
                return;
            // History opens only for a positive experience. Otherwise a toast fills the localized
            // rating title into the history_empty text.
            if (ratings != null && ratings.get(type).experience > 0) {
                Intent intentHistory = new Intent(getContext(), RatingHistoryActivity.class);
                intentHistory.putExtra(RatingHistoryActivity.HISTORY_TYPE, type);
                startActivity(intentHistory);
            } else {
                 Toast.makeText(FlightHero.getInstance(), String.format(UserStatisticsFragment.this.getResources().getString(R.string.history_empty),
                         LocaleController.getRatingTitleLocale(type)), Toast.LENGTH_SHORT).show();
            }
        }
    };

}
