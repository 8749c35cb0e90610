/*
 * Shows the signed-in user's profile settings: the photo, full name and nickname, four privacy
 * switches, and link switches for Facebook, Twitter, Foursquare, TripIt and Google accounts. Every
 * handler reads and changes the same UserItem held by GlobalUser, caches it, and reports links to
 * the server through DataLoader.authSocial and unlinks through DataLoader.disconnectSocial.
 * onCreate registers on the event bus and builds the provider sessions and the Google client.
 * onViewCreated then binds the views, wires the listeners in setupViews and loads the privacy
 * values. Sign-in results come back through onActivityResult, either directly or as an
 * ActivityResultEvent from the bus. When an unlink would remove the last way to sign in, the user
 * is asked to confirm, and logoutIfNoAccounts then ends the whole session.
 */
package com.ik.flightherolib.information.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.apihelper.Request;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.externalservices.AuthException;
import com.ik.flightherolib.externalservices.AuthListener;
import com.ik.flightherolib.externalservices.foursquare.FoursquareDialog;
import com.ik.flightherolib.externalservices.foursquare.FoursquareSession;
import com.ik.flightherolib.externalservices.tripit.TripItDialog;
import com.ik.flightherolib.externalservices.tripit.TripitSession;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.FacebookSdkHelper;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.LogoutEvent;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.views.ProSwitch;
import com.ik.flightherolib.webdata.WebData;
import com.squareup.otto.Subscribe;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.File;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * The fragment passes itself to the Google client both as the auto-manage listener and as the
 * connection-failed listener, so any connection failure ends in onConnectionFailed.
 */
public class ProfileSettingsFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener{

    /**
     * Takes no arguments and puts nothing in an arguments bundle; all state comes from GlobalUser
     * and the settings store at runtime.
     */
    public static ProfileSettingsFragment newInstance() {
        return new ProfileSettingsFragment();
    }
    /**
     * Kept from onViewCreated so rows that have no field of their own (change password, logout,
     * the Google row, the name and nick rows) can be looked up by id later.
     */
    private View rootView;
    private ImageView userPhoto;
    private TextView userName;
    private TextView nickName;
    private ProSwitch statisticsSwitch;
    private ProSwitch friendsSwitch;
    private ProSwitch photosSwitch;
    private ProSwitch activitySwitch;
    private ProSwitch facebookSwitch;
    private ProSwitch twitterSwitch;
    private ProSwitch foursquareSwitch;
    private ProSwitch tripitSwitch;
    private ProSwitch googleSwitch;
    /**
     * Both helpers are created with the fragment, so they exist before onCreate. onActivityResult
     * forwards every result to them.
     */
    private FacebookSdkHelper facebookHelper = new FacebookSdkHelper();
    private TwitterAuthClient twitterAuthClient = new TwitterAuthClient();
    /**
     * Built in onCreate because they need a Context. The link and disconnect paths and the logout
     * button reset their stored tokens.
     */
    private FoursquareSession foursquareSession;
    private TripitSession tripitSession;
    /**
     * Stays null unless the Google setup in onCreate runs. setupViews and onDestroy check for null
     * before using it.
     */
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the bus subscriptions of updateSwitches and onActivityResultReceived. They stay
        // active until the matching unregister in onDestroy.
        BusProvider.register(this);

        foursquareSession = new FoursquareSession(getContext());
        tripitSession = new TripitSession(getActivity());
        // Google sign-in is set up only when this VersionDependency check passes and Play Services
        // are available. Otherwise googleApiClient stays null and setupViews hides the Google row.
        if (VersionDependency.getInstance() != VersionDependency.SAMSUNG) {
            if (FlightHeroUtils.checkPlayServices(getContext())) {
                // The client id comes from the version helper and is passed to requestIdToken.
                // That makes the signed-in account carry an ID token, which handleGoogleSignIn
                // stores as googleaccesstoken.
                String webCliendID = VersionDependency.getInstance().getVersionHelper().getGoogleClientId(getContext());
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder()
                        .requestIdToken(webCliendID)
                        .requestEmail()
                        .requestProfile()
                        .build();

                // enableAutoManage ties the client's connection to the host activity's lifecycle.
                // onDestroy calls stopAutoManage on the same activity so a later fragment can
                // register again.
                googleApiClient = new GoogleApiClient.Builder(getContext())
                        .enableAutoManage(getActivity(), this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view fields must be assigned here before setupViews and updateSettingsValues run.
        // Both dereference them without null checks.
        rootView = view;
        userPhoto = (ImageView) view.findViewById(R.id.user_photo);
        userName = (TextView) view.findViewById(R.id.user_name);
        nickName = (TextView) view.findViewById(R.id.nickname);
        statisticsSwitch = (ProSwitch) view.findViewById(R.id.sw_statistics);
        friendsSwitch = (ProSwitch) view.findViewById(R.id.sw_friends);
        photosSwitch = (ProSwitch) view.findViewById(R.id.sw_photos);
        activitySwitch = (ProSwitch) view.findViewById(R.id.sw_activity);
        facebookSwitch = (ProSwitch) view.findViewById(R.id.sw_facebook);
        twitterSwitch = (ProSwitch) view.findViewById(R.id.sw_twitter);
        foursquareSwitch = (ProSwitch) view.findViewById(R.id.sw_foursquare);
        tripitSwitch = (ProSwitch) view.findViewById(R.id.sw_tripit);
        googleSwitch = (ProSwitch) view.findViewById(R.id.sw_gp);

        // setupViews fills the header, wires every click listener and sets the link switches.
        // updateSettingsValues then sets the four privacy switches and the change-password row.
        setupViews();
        updateSettingsValues();
    }

    /**
     * Public so the host can refresh the privacy switches after the stored values change. Each
     * stored int above zero turns its switch on. For example, 1 shows on, while 0 or any negative
     * value shows off.
     */
    public void updateSettingsValues()
    {
        // The keys match the ones the click listeners in setupViews write with 1 or 0, so a value
        // saved there reads back as the same switch state.
        statisticsSwitch.setCheckedImmediately(SettingsDataHelper.getUserData("Show statistics") > 0);
        friendsSwitch.setCheckedImmediately(SettingsDataHelper.getUserData("Show friends") > 0);
        photosSwitch.setCheckedImmediately(SettingsDataHelper.getUserData("Show photos") > 0);
        activitySwitch.setCheckedImmediately(SettingsDataHelper.getUserData("Show activity") > 0);

        // The change-password row shows only when the account has both a password and an email. An
        // account linked only through social sign-in has an empty password, so the row is hidden.
        if(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().password) && !TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().email))
        {
            rootView.findViewById(R.id.settings_change_pass).setVisibility(View.VISIBLE);
        }
        else
        {
            rootView.findViewById(R.id.settings_change_pass).setVisibility(View.GONE);
        }
    }

    /**
     * Called by the bus whenever an AuthorizationEvent is posted, for example after the avatar
     * upload in onActivityResult. Only an authorized event for a logged-in user refreshes the link
     * switches; any other event is ignored.
     */
    @Subscribe
    public void updateSwitches(AuthorizationEvent event)
    {
        if(event.isAuthorized && GlobalUser.getInstance().isLoggedIn())
        {
            // Otto delivers events on the thread that posted them, so the switch updates are moved
            // onto the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each provider counts as linked exactly when its id on the global UserItem is
                    // non-empty. This is the same rule setupViews uses for the initial state.
                    facebookSwitch.setCheckedImmediately(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fbId));
                    twitterSwitch.setCheckedImmediately(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().twId));
                    foursquareSwitch.setCheckedImmediately(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fsqId));
                    tripitSwitch.setCheckedImmediately(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().tripitId));
                    googleSwitch.setCheckedImmediately(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().googleId));
                }
            });
        }
    }
    /**
     * Fills the header from the global user and attaches a listener to every switch and row. It
     * ends by setting each link switch from the stored provider ids.
     */
    private void setupViews()
    {
        FlightHeroUtils.setPhoto(GlobalUser.getInstance().getUserItem(), userPhoto);
        // The full name is built as name, a space, then surname. For example, "Ann" and "Lee" show
        // as "Ann Lee".
        userName.setText(GlobalUser.getInstance().getUserItem().name + " " + GlobalUser.getInstance().getUserItem().surname);
        nickName.setText(GlobalUser.getInstance().getUserItem().nickName);

        // The name label and the whole name row both open ChangeNameActivity in CHANGE_NAME mode
        // with request code 1001. onActivityResult then redraws the name when the result is
        // RESULT_OK.
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChangeNameActivity.class);
                intent.putExtra(ChangeNameActivity.EDIT_MODE,ChangeNameActivity.CHANGE_NAME);
                startActivityForResult(intent, 1001);
            }
        });
        rootView.findViewById(R.id.name_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChangeNameActivity.class);
                intent.putExtra(ChangeNameActivity.EDIT_MODE, ChangeNameActivity.CHANGE_NAME);
                startActivityForResult(intent, 1001);
            }
        });
        // The nickname label and row use CHANGE_NICK with request code 1002, which
        // onActivityResult handles by redrawing the nickname.
        nickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChangeNameActivity.class);
                intent.putExtra(ChangeNameActivity.EDIT_MODE,ChangeNameActivity.CHANGE_NICK);
                startActivityForResult(intent, 1002);
            }
        });
        rootView.findViewById(R.id.nick_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChangeNameActivity.class);
                intent.putExtra(ChangeNameActivity.EDIT_MODE, ChangeNameActivity.CHANGE_NICK);
                startActivityForResult(intent, 1002);
            }
        });
        // Each privacy switch saves its current checked state as 1 or 0 under the key that
        // updateSettingsValues reads back.
        statisticsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveUserSettingsData("Show statistics", statisticsSwitch.isChecked()? 1 : 0);
            }
        });
        friendsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveUserSettingsData("Show friends", friendsSwitch.isChecked() ? 1 : 0);
            }
        });
        photosSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveUserSettingsData("Show photos", photosSwitch.isChecked() ? 1 : 0);
            }
        });
        activitySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveUserSettingsData("Show activity", activitySwitch.isChecked() ? 1 : 0);
            }
        });
        // Facebook link switch: when fbId is set a click unlinks the account, otherwise it starts
        // a Facebook login.
        facebookSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is forced off first. It turns on again only when a login succeeds, or
                // when disconnectFacebook sets it from the real login state.
                facebookSwitch.setCheckedImmediately(false);
                if(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fbId))
                {
                    // Facebook is the only way left to sign in when no other provider id and no
                    // password remain. Removing it would leave the account unreachable, so the
                    // user confirms first. Yes unlinks, and logoutIfNoAccounts then signs out. No
                    // calls disconnectFacebook(false), which only refreshes the switch.
                    if(TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().twId) &&
                            TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().googleId) &&
                            TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().tripitId) &&
                            TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fsqId) &&
                            TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().password))
                    {
                        showLogoutDialog(new SettingsActivityNew.AllLogoutListener() {
                            @Override
                            public void onLogoutResult(boolean logout) {
                                disconnectFacebook(logout);
                            }
                        });
                    }
                    else
                    {
                        // Another sign-in method remains, so the account is unlinked without
                        // asking.
                        disconnectFacebook(true);
                    }
                }
                else
                {
                    // Only the linking path checks the network here. Unlinking above runs even
                    // offline, because it first clears the local fields.
                    if (!WebData.isNetworkAvailable()) {
                        Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ((SettingsActivityNew)getActivity()).startLoadIndicator(GeneralSettingsFragment.class);

                    // Any current Facebook SDK session is ended first, so the login below starts
                    // fresh instead of reusing the old session.
                    if (facebookHelper.isLoggedIn()) {
                        facebookHelper.logout();
                    }
                    // The login goes through the helper's server flow. Each callback stops the
                    // load indicator, and only onSuccess turns the switch on, from the UI thread.
                    facebookHelper.loginWithServer(getActivity(), new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    facebookSwitch.setCheckedImmediately(true);
                                    ((SettingsActivityNew) getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            // The SDK error message is shown as a long toast, and the switch stays
                            // off.
                            Toast.makeText(FlightHero.getInstance(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    facebookSwitch.setCheckedImmediately(false);
                                    ((SettingsActivityNew) getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                                }
                            });
                        }
                    });

                }
            }
        });
        // Twitter link switch: unlike Facebook, it checks the network before both the unlink and
        // the link path.
        twitterSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twitterSwitch.setCheckedImmediately(false);
                if (!WebData.isNetworkAvailable()) {
                    Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().twId))
                {
                    if(TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fbId) &&
                            TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().googleId) &&
                            TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().tripitId) &&
                            TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fsqId) &&
                            TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().password))
                    {
                        showLogoutDialog(new SettingsActivityNew.AllLogoutListener() {
                            @Override
                            public void onLogoutResult(boolean logout) {
                                disconnectTwitter(logout);
                            }
                        });
                    }
                    else
                    {
                        disconnectTwitter(true);
                    }
                }
                else
                {
                    ((SettingsActivityNew)getActivity()).startLoadIndicator(GeneralSettingsFragment.class);
                    // The stored Twitter session is cleared before authorize, so the user signs in
                    // again instead of reusing the cached session.
                    Twitter.getSessionManager().clearActiveSession();
                    Twitter.logOut();
                    // The browser or app sign-in reports back through onActivityResult, which
                    // forwards every result to twitterAuthClient.
                    twitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
                        @Override
                        public void failure(TwitterException e) {
                            ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                            twitterSwitch.setCheckedImmediately(false);
                        }

                        @Override
                        public void success(final Result<TwitterSession> result) {
                            twitterSwitch.setCheckedImmediately(true);
                            // The existing global UserItem is reused when present, so the token,
                            // secret and id below are written onto the shared object. A fresh
                            // UserItem is only a fallback.
                            UserItem user = new UserItem();
                            if(GlobalUser.getInstance().getUserItem() != null)
                            {
                                user = GlobalUser.getInstance().getUserItem();
                            }
                            user.twaccesstoken = result.data.getAuthToken().token;
                            user.twaccesstokenSecret = result.data.getAuthToken().secret;
                            // The numeric user id becomes a string by concatenation. For example,
                            // 12345 becomes "12345".
                            user.twId = "" + result.data.getUserId();
                            final UserItem finalUser = user;
                            // connectTwitter runs whether or not the email request succeeds. A
                            // failure only means the email field keeps its earlier value.
                            twitterAuthClient.requestEmail(result.data, new Callback<String>() {
                                @Override
                                public void failure(TwitterException exception) {
                                    connectTwitter(finalUser);
                                }

                                @Override
                                public void success(Result<String> emailResult) {
                                    finalUser.email = emailResult.data;
                                    connectTwitter(finalUser);
                                }
                            });
                        }
                    });
                }
            }
        });
        // Foursquare link switch: the load indicator starts before the branch. The unlink branch
        // stops it right away, and the link branch stops it from the dialog callbacks.
        foursquareSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foursquareSwitch.setCheckedImmediately(false);
                if (!WebData.isNetworkAvailable()) {
                    Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
                    return;
                }
                ((SettingsActivityNew)getActivity()).startLoadIndicator(GeneralSettingsFragment.class);
                if(TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fsqId))
                {
                    // Any stored Foursquare token is dropped, so the dialog performs a new
                    // authorization rather than reusing the old one.
                    if(foursquareSession.isAuthorized())
                    {
                        foursquareSession.resetAccessToken();
                    }
                    // Closing the dialog without finishing stops the indicator and leaves the
                    // switch off.
                    FoursquareDialog dialog = new FoursquareDialog(getContext(), true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                            foursquareSwitch.setCheckedImmediately(false);
                        }
                    });
                    dialog.setAuthListener(new AuthListener() {
                        @Override
                        public void onConnect() {
                            ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                            foursquareSwitch.setCheckedImmediately(true);
                            UserItem user = new UserItem();
                            if(GlobalUser.getInstance().getUserItem() != null)
                            {
                                user = GlobalUser.getInstance().getUserItem();
                            }
                            // The token the session holds after the dialog connects is what gets
                            // sent to the server.
                            user.fsqAccesstoken = foursquareSession.getAccessToken();

                            // The callback only stops the indicator once the server call returns.
                            // It checks getActivity first because the fragment may have been
                            // detached by then.
                            DataLoader.authSocial(getContext(), user, "foursquare", new DataLoader.AsyncCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean resultItem) {
                                    if(getActivity()!= null)
                                        ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                                }
                            }, 0);
                        }

                        @Override
                        public void onError(AuthException exception) {
                            ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                            foursquareSwitch.setCheckedImmediately(false);
                        }
                    });
                    dialog.show();
                }
                else
                {
                    if(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fsqId))
                    {
                        if(TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fbId) &&
                                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().googleId) &&
                                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().twId) &&
                                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().tripitId) &&
                                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().password))
                        {
                            showLogoutDialog(new SettingsActivityNew.AllLogoutListener() {
                                @Override
                                public void onLogoutResult(boolean logout) {
                                    disconnectFoursquare(logout);
                                }
                            });
                        }
                        else disconnectFoursquare(true);

                    }
                    ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                    foursquareSwitch.setCheckedImmediately(false);
                }
            }
        });
        // TripIt link switch: the load indicator is started only on the linking path; unlinking
        // runs without it.
        tripitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tripitSwitch.setCheckedImmediately(false);
                if (!WebData.isNetworkAvailable()) {
                    Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().tripitId))
                {
                    ((SettingsActivityNew)getActivity()).startLoadIndicator(GeneralSettingsFragment.class);

                    if(tripitSession.isAuthorized())
                    {
                        // Drops a stored TripIt token so the dialog authorizes from scratch.
                        tripitSession.resetAccessToken();
                    }

                    TripItDialog dialog = new TripItDialog(getContext(), true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                            tripitSwitch.setCheckedImmediately(false);
                        }
                    });
                    dialog.setAuthListener(new AuthListener() {
                        @Override
                        public void onConnect() {
                            tripitSwitch.setCheckedImmediately(true);
                            UserItem user = new UserItem();
                            if(GlobalUser.getInstance().getUserItem() != null)
                            {
                                user = GlobalUser.getInstance().getUserItem();
                            }
                            // TripIt needs both the access token and its secret from the session,
                            // and both are sent with the "tripit" request.
                            user.tripitAccesstoken = tripitSession.getAccessToken();
                            user.tripitAccesstokenSecret = tripitSession.getTokenSecret();

                            DataLoader.authSocial(getContext(), user, "tripit", new DataLoader.AsyncCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean result) {
                                    if(getActivity() != null)
                                        ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                                }
                            }, 0);
                        }

                        @Override
                        public void onError(AuthException exception) {
                            // The error text comes from AuthException.getMessage, which takes a
                            // Context to build it.
                            Toast.makeText(FlightHero.getInstance(), exception.getMessage(getContext()), Toast.LENGTH_LONG).show();
                            tripitSwitch.setCheckedImmediately(false);
                            ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                        }
                    });
                    dialog.show();
                }
                else if(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().tripitId))
                {
                    if(TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fbId) &&
                            TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().googleId) &&
                            TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().twId) &&
                            TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fsqId) &&
                            TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().password))
                    {
                        showLogoutDialog(new SettingsActivityNew.AllLogoutListener() {
                            @Override
                            public void onLogoutResult(boolean logout) {
                                disconnectTripit(logout);
                            }
                        });
                    }
                    else
                    {
                        disconnectTripit(true);
                    }
                }
            }
        });

        // The Google switch gets a listener only when Play Services are available and the client
        // was built in onCreate. Otherwise the whole Google row is hidden.
        if(FlightHeroUtils.checkPlayServices(getContext()) && googleApiClient != null)
        {
            googleSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with the other providers, the switch goes off first and is turned on only
                    // by handleGoogleSignIn or disconnectGoogle.
                    googleSwitch.setCheckedImmediately(false);
                    if(!WebData.isNetworkAvailable())
                    {
                        Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().googleId))
                    {
                        if(TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fbId) &&
                                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().tripitId) &&
                                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().twId) &&
                                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fsqId) &&
                                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().password))
                        {
                            showLogoutDialog(new SettingsActivityNew.AllLogoutListener() {
                                @Override
                                public void onLogoutResult(boolean logout) {
                                    disconnectGoogle(logout);
                                }
                            });
                        }
                        else disconnectGoogle(true);
                    }
                    else {
                        ((SettingsActivityNew) getActivity()).startLoadIndicator(GeneralSettingsFragment.class);

                        // Clearing the default account makes Google show the account chooser
                        // instead of silently reusing the last one. The result comes back as
                        // request 1004 and reaches handleGoogleSignIn.
                        googleApiClient.clearDefaultAccountAndReconnect();
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        startActivityForResult(signInIntent, 1004);
                    }
                }
            });
        }
        else{
            rootView.findViewById(R.id.settings_gp).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.settings_change_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password screen with its title passed in the TITLE_TEXT extra. No
                // result is expected back.
                Intent intent = new Intent(getContext(), SettingsChangePassActivity.class);
                intent.putExtra("TITLE_TEXT", getResources().getString(R.string.change_pass));
                startActivity(intent);
            }
        });
        // Full sign-out: it ends the server session, then the Facebook login and web session
        // cookies, the Twitter session, and both the TripIt and Foursquare tokens. It clears and
        // caches the Google fields, then posts LogoutEvent for other subscribers.
        rootView.findViewById(R.id.settings_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataLoader.logout();
                if (facebookHelper.isLoggedIn()) {
                    facebookHelper.logout();
                }
                // CookieSyncManager must be created before CookieManager on older Android
                // releases, so this call comes first even though only CookieManager is used.
                CookieSyncManager.createInstance(getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookie();
                Twitter.getSessionManager().clearActiveSession();
                Twitter.logOut();
                tripitSession.resetAccessToken();
                foursquareSession.resetAccessToken();
                GlobalUser.getInstance().getUserItem().googleaccesstoken = "";
                GlobalUser.getInstance().getUserItem().googleId = "";
                GlobalUser.getInstance().cacheUser(GlobalUser.getInstance().getUserItem());
                BusProvider.post(new LogoutEvent());
            }
        });
        // Initial link states, using the same non-empty-id rule as updateSwitches.
        facebookSwitch.setCheckedImmediately(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fbId));
        twitterSwitch.setCheckedImmediately(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().twId));
        foursquareSwitch.setCheckedImmediately(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fsqId));
        tripitSwitch.setCheckedImmediately(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().tripitId));
        googleSwitch.setCheckedImmediately(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().googleId));
    }

    /**
     * With disconnect true, it clears the Google fields, caches the user, may sign out, then tells
     * the server. The fields are cleared before logoutIfNoAccounts so that check already sees
     * Google as gone. With false nothing changes, googleId stays set, and the switch goes back on.
     */
    private void disconnectGoogle(boolean disconnect)
    {
        if(disconnect)
        {
            GlobalUser.getInstance().getUserItem().googleaccesstoken = "";
            GlobalUser.getInstance().getUserItem().googleId = "";
            GlobalUser.getInstance().cacheUser(GlobalUser.getInstance().getUserItem());

            logoutIfNoAccounts();

            // No callback is passed, so the server's answer is not observed here.
            DataLoader.disconnectSocial("google", null);
        }
        googleSwitch.setCheckedImmediately(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().googleId));
    }

    /**
     * Same order as disconnectGoogle. A refused confirmation leaves tripitId set, so the last line
     * turns the switch back on.
     */
    private void disconnectTripit(boolean disconnect)
    {
        if(disconnect)
        {
            GlobalUser.getInstance().getUserItem().tripitAccesstoken = "";
            GlobalUser.getInstance().getUserItem().tripitId = "";
            GlobalUser.getInstance().cacheUser(GlobalUser.getInstance().getUserItem());

            logoutIfNoAccounts();

            DataLoader.disconnectSocial("tripit", null);
        }
        tripitSwitch.setCheckedImmediately(!TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().tripitId));
    }

    /**
     * Besides clearing the stored Twitter token and id, it removes web session cookies and the
     * Twitter SDK session.
     */
    private void disconnectTwitter(boolean disconnect)
    {
        if(disconnect)
        {
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            Twitter.getSessionManager().clearActiveSession();
            Twitter.logOut();
            GlobalUser.getInstance().getUserItem().twaccesstoken = "";
            GlobalUser.getInstance().getUserItem().twId = "";
            GlobalUser.getInstance().cacheUser(GlobalUser.getInstance().getUserItem());

            logoutIfNoAccounts();

            DataLoader.disconnectSocial("twitter", null);
        }
        // The switch follows the Twitter SDK's active session, not twId. After a disconnect the
        // session was cleared, so it shows off.
        twitterSwitch.setCheckedImmediately(Twitter.getSessionManager().getActiveSession() != null);
    }

    /**
     * Passes true to the listener for the positive button and false for the negative one. Every
     * caller turns that flag into the disconnect argument of its disconnect method.
     */
    private void showLogoutDialog(final SettingsActivityNew.AllLogoutListener listener)
    {
        new MaterialDialog.Builder(getContext())
                .title(R.string.logout_title)
                .content(R.string.logout_text)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (listener != null) listener.onLogoutResult(true);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (listener != null) listener.onLogoutResult(false);
                    }
                }).theme(Theme.LIGHT).show();
    }

    // Logs the user out completely once no linked account and no password remain
    private void logoutIfNoAccounts()
    {
        // Runs right after a disconnect method cleared one provider. It passes only when all five
        // provider ids and the password are empty, that is, when the removed account was the last
        // way to sign in.
        if(TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fbId) &&
                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().twId) &&
                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().tripitId) &&
                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().googleId) &&
                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().fsqId) &&
                TextUtils.isEmpty(GlobalUser.getInstance().getUserItem().password))
        {
            // Mirrors the logout button: it ends the server session, then the Facebook, cookie,
            // Twitter, Foursquare and Google state, and finally posts LogoutEvent.
            DataLoader.logout();

            if (facebookHelper.isLoggedIn()) {
                facebookHelper.logout();
            }
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            Twitter.getSessionManager().clearActiveSession();
            Twitter.logOut();
            foursquareSession.resetAccessToken();

            GlobalUser.getInstance().getUserItem().googleaccesstoken = "";
            GlobalUser.getInstance().getUserItem().googleId = "";
            GlobalUser.getInstance().cacheUser(GlobalUser.getInstance().getUserItem());

            BusProvider.post(new LogoutEvent());
        }
    }

    /**
     * The Foursquare session is reset before the local fields are cleared. The switch then follows
     * session.isAuthorized(), which is false after the reset.
     */
    private void disconnectFoursquare(boolean disconnect)
    {
        if(disconnect)
        {
            foursquareSession.resetAccessToken();
            GlobalUser.getInstance().getUserItem().fsqAccesstoken = "";
            GlobalUser.getInstance().getUserItem().fsqId = "";
            GlobalUser.getInstance().cacheUser(GlobalUser.getInstance().getUserItem());

            logoutIfNoAccounts();

            DataLoader.disconnectSocial("foursquare", null);
        }
        foursquareSwitch.setCheckedImmediately(foursquareSession.isAuthorized());
    }

    /**
     * Ends any Facebook SDK login, clears the stored token and id, caches the user, checks for a
     * full sign-out, then tells the server.
     */
    private void disconnectFacebook(boolean disconnect)
    {
        if(disconnect)
        {
            if (facebookHelper.isLoggedIn()) {
                facebookHelper.logout();
            }

            GlobalUser.getInstance().getUserItem().fbaccesstoken = "";
            GlobalUser.getInstance().getUserItem().fbId = "";
            GlobalUser.getInstance().cacheUser(GlobalUser.getInstance().getUserItem());

            logoutIfNoAccounts();

            DataLoader.disconnectSocial("facebook", null);
        }

        // The switch follows the SDK login state. When the user refused, the earlier login is
        // untouched and the switch comes back on.
        facebookSwitch.setCheckedImmediately(facebookHelper.isLoggedIn());
    }

    /**
     * Sends the Twitter token, secret, id and any email to the server under the "twitter" key.
     * Both email-request outcomes end here, and the callback only stops the indicator.
     */
    private void connectTwitter(UserItem user)
    {
        DataLoader.authSocial(getContext(), user, "twitter", new DataLoader.AsyncCallback<Boolean>() {
            @Override
            public void onResult(Boolean resultItem) {
                if(getActivity() != null)
                    ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
            }
        }, 0);
    }

    /**
     * Activity results that reach this fragment through the bus take the same path as those the
     * framework delivers to onActivityResult.
     */
    @Subscribe
    public void onActivityResultReceived(ActivityResultEvent event)
    {
        onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    /**
     * Handles results by request code: 1001 redraws the name and 1002 the nickname, 1004 is Google
     * sign-in, and EasyImage handles picked images. The Facebook helper, the Twitter client and
     * EasyImage receive every result along with its code.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        if(requestCode == 1001)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                userName.setText(GlobalUser.getInstance().getUserItem().name + " " + GlobalUser.getInstance().getUserItem().surname);
                // The photo view is redrawn only when getPhoto() returns an empty string. A user
                // with a photo keeps the image already shown.
                if(GlobalUser.getInstance().getUserItem().getPhoto().isEmpty())
                    FlightHeroUtils.setPhoto(GlobalUser.getInstance().getUserItem(), userPhoto);
            }
        }
        if(requestCode == 1002)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                nickName.setText(GlobalUser.getInstance().getUserItem().nickName);
                if(GlobalUser.getInstance().getUserItem().getPhoto().isEmpty())
                    FlightHeroUtils.setPhoto(GlobalUser.getInstance().getUserItem(), userPhoto);
            }
        }
        if(facebookHelper != null) facebookHelper.onActivityResult(requestCode, resultCode, data);
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1004)
        {
            // Request 1004 is the one the Google switch starts. The returned Intent is turned into
            // a GoogleSignInResult before it is handled.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignIn(result);
        }
        // Picker errors and cancels are ignored. A picked file is uploaded as the avatar, then the
        // profile is fetched again.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new EasyImage.Callbacks() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {

            }

            @Override
            public void onImagePicked(final File imageFile, EasyImage.ImageSource source, int type) {
                AppRest.sendAvatar(imageFile, new Request.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        DataLoader.getProfile(GlobalUser.getInstance().getUserItem(), new DataLoader.AsyncCallback<UserItem>() {
                            @Override
                            public void onResult(UserItem resultItem) {
                                // The fetched profile is merged into the existing global UserItem,
                                // so every holder of that object sees the new photo.
                                // AuthorizationEvent then makes updateSwitches refresh the link
                                // switches.
                                GlobalUser.getInstance().getUserItem().merge(resultItem);
                                BusProvider.post(new AuthorizationEvent(true));
                                FlightHeroUtils.setPhoto(GlobalUser.getInstance().getUserItem(), userPhoto);
                            }
                        });
                    }
                });
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {

            }
        });
    }

    /**
     * On success it turns the switch on, writes the Google id and ID token onto the global user,
     * and sends them to the server as "google". On failure it stops the indicator, turns the
     * switch off, and shows the status message in a toast when one exists.
     */
    private void handleGoogleSignIn(GoogleSignInResult result) {
        if (result.isSuccess()) {
            googleSwitch.setCheckedImmediately(true);

            GoogleSignInAccount acct = result.getSignInAccount();
            UserItem user = new UserItem();
            if(GlobalUser.getInstance().getUserItem() != null)
            {
                user = GlobalUser.getInstance().getUserItem();
            }
            user.googleId = acct.getId();
            // The account's given and family names replace the user's name and surname only when
            // GlobalUser reports a logged-in user.
            if(GlobalUser.getInstance().isLoggedIn())
            {
                user.name = acct.getGivenName();
                user.surname = acct.getFamilyName();
            }
            // This is the ID token requested with requestIdToken in onCreate, stored in the
            // googleaccesstoken field.
            user.googleaccesstoken = acct.getIdToken();

            DataLoader.authSocial(getContext(), user, "google", new DataLoader.AsyncCallback<Boolean>() {
                @Override
                public void onResult(Boolean resultItem) {
                    if(getActivity() != null)
                        ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
                }
            }, 0);
        } else {
            ((SettingsActivityNew)getActivity()).stopLoadIndicator(GeneralSettingsFragment.class);
            googleSwitch.setCheckedImmediately(false);
            if(result.getStatus().getStatusMessage() != null)
                Toast.makeText(FlightHero.getInstance(), result.getStatus().getStatusMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same condition as setupViews, so the client is only released when it was
        // created and Play Services are present.
        if(FlightHeroUtils.checkPlayServices(getContext()) && googleApiClient != null)
        {
            // stopAutoManage must be called with the same activity passed to enableAutoManage,
            // before disconnect. Unregistering from the bus ends both subscriptions.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
        BusProvider.unregister(this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs the failure's resolution. It makes no retry, and the Google switch stays as it
        // was.
        L.log("onConnectionFailed", connectionResult.getResolution());
    }
}
