/*
 * Runs the account screen, where the user signs up or logs in through Twitter, Facebook, Google,
 * Foursquare, TripIt or email. Each social button checks the network and shows the progress bar.
 * It clears that provider's earlier session, then runs the provider's own sign-in flow. The
 * provider's ids and tokens are copied onto the global user item, or onto a fresh one, and handed
 * to DataLoader.authSocial with a provider name. The outcome is posted on the bus as an
 * AuthorizationEvent carrying whoCall. Activity results reach the Facebook helper, the Twitter
 * client and the Google handler either directly or as bus events.
 */
package com.ik.flightherolib.information.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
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
import com.ik.flightherolib.info.account.SignInFragment;
import com.ik.flightherolib.info.account.SignUpFragment;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.FacebookSdkHelper;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.webdata.WebData;
import com.squareup.otto.Subscribe;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class AuthorizeFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code passed to startActivityForResult for the Google chooser; onActivityResult
     * matches on it to route the returned intent to handleGoogleSignIn.
     */
    private static final int GOOGLE_SIGN_IN = 1004;

    public TwitterAuthClient twitterAuthClient;
    public FacebookSdkHelper facebookSdkHelper = new FacebookSdkHelper();
    public ProfileTracker profileTracker;

    public TextView titleView;
    public ProgressBar progressBar;
    public ImageButton twitterSignUpButton;
    public Button facebookSignUpButton;
    public Button googleSignUpButton;
    public ImageButton foursquareSignUpButton;
    public ImageButton tripitSignUpButton;
    public Button emailSignUpButton;
    public Button emailLogInButton;
    public Button skipButton;
    /**
     * Origin of the screen, read from the "WHO_CALL" argument in onCreate, and 0 when no arguments
     * were set. It picks the text colour and whether the skip button shows. It is also passed on
     * to DataLoader, to the email fragments and to every AuthorizationEvent.
     */
    public int whoCall = 0;

    public FoursquareSession foursquareSession;
    public TripitSession tripitSession;

    public GoogleApiClient googleApiClient;

    /**
     * Puts whoCall in the arguments bundle rather than a field, so onCreate can read it back under
     * the same "WHO_CALL" key after the system recreates the fragment.
     */
    public static AuthorizeFragment newInstance(int whoCall) {
        AuthorizeFragment fragment = new AuthorizeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("WHO_CALL", whoCall);
        fragment.setArguments(bundle);
        return fragment;
    }

    public AuthorizeFragment() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookSdkHelper != null) {
            facebookSdkHelper.onActivityResult(requestCode, resultCode, data);
        }
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_SIGN_IN) {
            handleGoogleSignIn(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }

    @Subscribe
    public void onActivityResultReceived(ActivityResultEvent event) {
        onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs the resolution; the Google button and progress bar are left as they are.
        L.log("onConnectionFailed", connectionResult.getResolution());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events are received for the whole
        // fragment lifetime, even while its view is gone.
        BusProvider.register(this);
        Bundle args;
        if ((args = getArguments()) != null) {
            this.whoCall = args.getInt("WHO_CALL");
        }

        twitterAuthClient = new TwitterAuthClient();

        // Google sign-in is only set up for non-SAMSUNG builds with Play Services present. In any
        // other case googleApiClient stays null and onViewCreated hides the Google button.
        if (VersionDependency.getInstance() != VersionDependency.SAMSUNG) {
            if (FlightHeroUtils.checkPlayServices(getContext())) {
                try {
                    // Asking for an ID token with the client id from the version helper is what
                    // makes account.getIdToken() non-empty later in handleGoogleSignIn.
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder()
                            .requestIdToken(VersionDependency.getInstance().getVersionHelper().getGoogleClientId(getContext()))
                            .requestEmail()
                            .requestProfile()
                            .build();
                    // enableAutoManage ties the client's connection to the host activity's
                    // lifecycle. If building throws IllegalStateException, googleApiClient stays
                    // null and the Google button is hidden.
                    googleApiClient = new GoogleApiClient.Builder(getContext())
                            .enableAutoManage(getActivity(), this)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                            .addOnConnectionFailedListener(this)
                            .build();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }


        // The Foursquare and TripIt sessions are kept as fields. Their click handlers reset old
        // tokens through them and read the new tokens back from them after the dialog connects.
        foursquareSession = new FoursquareSession(getContext());
        tripitSession = new TripitSession(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        return layoutInflater.inflate(R.layout.fragment_authorize, viewGroup, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        // stopAutoManage detaches the client from the activity, which can outlive this fragment.
        // The null check covers builds where no client was made.
        if (FlightHeroUtils.checkPlayServices(getContext()) && googleApiClient != null) {
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_indeterminante);
        twitterSignUpButton = (ImageButton) view.findViewById(R.id.tw_sign_up);
        facebookSignUpButton = (Button) view.findViewById(R.id.fb_sign_up);
        googleSignUpButton = (Button) view.findViewById(R.id.gp_sign_up);
        foursquareSignUpButton = (ImageButton) view.findViewById(R.id.fsq_sign_up);
        tripitSignUpButton = (ImageButton) view.findViewById(R.id.tripit_sign_up);
        emailSignUpButton = (Button) view.findViewById(R.id.email_sign_up);
        emailLogInButton = (Button) view.findViewById(R.id.email_log_in);
        skipButton = (Button) view.findViewById(R.id.bt_skip);


        titleView = (TextView) view.findViewById(R.id.title);

        // Title and body text are turned white for every caller except the settings screen.
        if (whoCall != AuthorizationEvent.FROM_SETTINGS) {
            titleView.setTextColor(Color.WHITE);
            TextView t = (TextView) view.findViewById(R.id.text);
            t.setTextColor(Color.WHITE);
        }

        // create_account is a format string whose placeholder is filled with the app name.
        titleView.setText(String.format(getResources().getString(R.string.create_account), getResources().getString(R.string.app_name)));


        twitterSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!WebData.isNetworkAvailable()) {
                    Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // Clears WebView session cookies and the Twitter SDK's active session before
                    // authorizing. This makes the flow ask for an account rather than reuse the
                    // last login.
                    CookieSyncManager.createInstance(getContext());
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeSessionCookie();
                    Twitter.getSessionManager().clearActiveSession();
                    Twitter.logOut();
                    twitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
                        @Override
                        public void success(Result<TwitterSession> twitterSessionResult) {
                            // Starts from the current global user item when there is one, so ids
                            // and tokens from other providers stay on the same object; otherwise
                            // it uses an empty item.
                            UserItem savedItem = new UserItem();
                            if (GlobalUser.getInstance().getUserItem() != null) {
                                savedItem = GlobalUser.getInstance().getUserItem();
                            }
                            savedItem.twaccesstoken = twitterSessionResult.data.getAuthToken().token;
                            savedItem.twaccesstokenSecret = twitterSessionResult.data.getAuthToken().secret;
                            // The numeric Twitter user id is turned into a string by concatenating
                            // it with "".
                            savedItem.twId = twitterSessionResult.data.getUserId() + "";
                            final UserItem finalSavedItem = savedItem;
                            // The email is optional: on failure the sign-in still goes on through
                            // authWithTwitter, just without an email.
                            twitterAuthClient.requestEmail(twitterSessionResult.data, new Callback<String>() {
                                @Override
                                public void success(Result<String> result) {
                                    finalSavedItem.email = result.data;
                                    authWithTwitter(finalSavedItem);
                                }

                                @Override
                                public void failure(TwitterException e) {
                                    authWithTwitter(finalSavedItem);
                                }
                            });

                        }

                        @Override
                        public void failure(TwitterException e) {
                            // A failed or cancelled Twitter authorization only hides the progress
                            // bar; no message is shown.
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });


                }
            }
        });

        facebookSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar is shown before the network check, so the offline branch must
                // hide it again.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                if (WebData.isNetworkAvailable()) {
                    // Logging out first makes the Facebook login ask again instead of returning
                    // the old session at once.
                    if (facebookSdkHelper.isLoggedIn()) facebookSdkHelper.logout();
                    facebookSdkHelper.login(getActivity(), new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // The Facebook profile may not be loaded yet right after login; in
                            // that case a ProfileTracker waits for the first profile change.
                            // Tracking stops after that first change whether or not a profile
                            // arrived, and only a non-null profile leads to authSocial.
                            if (Profile.getCurrentProfile() == null) {
                                profileTracker = new ProfileTracker() {
                                    @Override
                                    public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                        if (currentProfile != null) {
                                            UserItem savedItem = new UserItem();
                                            if (GlobalUser.getInstance().getUserItem() != null) {
                                                savedItem = GlobalUser.getInstance().getUserItem();
                                            }

                                            savedItem.fbId = currentProfile.getId();
                                            // First and last name are only overwritten when the
                                            // global user is already logged in; the Facebook id
                                            // and token are set in every case.
                                            if (GlobalUser.getInstance().isLoggedIn()) {
                                                savedItem.name = currentProfile.getFirstName();
                                                savedItem.surname = currentProfile.getLastName();
                                            }
                                            // The token comes from the SDK's current access token,
                                            // not from loginResult.
                                            savedItem.fbaccesstoken = AccessToken.getCurrentAccessToken().getToken();

                                            authSocial(savedItem, "facebook");
                                        }
                                        profileTracker.stopTracking();
                                    }
                                };
                                profileTracker.startTracking();
                            } else {
                                Profile currentProfile = Profile.getCurrentProfile();
                                UserItem savedItem = new UserItem();
                                if (GlobalUser.getInstance().getUserItem() != null) {
                                    savedItem = GlobalUser.getInstance().getUserItem();
                                }
                                savedItem.fbId = currentProfile.getId();
                                if (GlobalUser.getInstance().isLoggedIn()) {
                                    savedItem.name = currentProfile.getFirstName();
                                    savedItem.surname = currentProfile.getLastName();
                                }
                                savedItem.fbaccesstoken = AccessToken.getCurrentAccessToken().getToken();
                                authSocial(savedItem, "facebook");
                            }
                        }

                        @Override
                        public void onCancel() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Toast.makeText(FlightHero.getInstance(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.INVISIBLE);

                        }
                    });
                } else {
                    FlightHero.showToast(getResources().getString(R.string.inet_off), true);
                    progressBar.setVisibility(View.INVISIBLE);

                }
            }
        });

        // The click listener is only set when a client exists; otherwise the button is removed
        // from the layout with GONE.
        if (FlightHeroUtils.checkPlayServices(getContext()) && googleApiClient != null) {
            googleSignUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!WebData.isNetworkAvailable()) {
                        Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(true);
                        // Clearing the default account makes the Google chooser offer an account
                        // choice instead of silently signing in with the last one. The result
                        // comes back to this fragment's onActivityResult under GOOGLE_SIGN_IN.
                        googleApiClient.clearDefaultAccountAndReconnect();
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
                    }
                }
            });
        } else {
            googleSignUpButton.setVisibility(View.GONE);
        }

        foursquareSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WebData.isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(true);

                    // Any stored Foursquare token is reset first, so the dialog runs a fresh
                    // authorization.
                    if (foursquareSession.isAuthorized()) {
                        foursquareSession.resetAccessToken();
                    }

                    // Cancelling the dialog only hides the progress bar.
                    FoursquareDialog dialog = new FoursquareDialog(getContext(), true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                    dialog.setAuthListener(new AuthListener() {
                        @Override
                        public void onConnect() {
                            UserItem savedItem = new UserItem();
                            if (GlobalUser.getInstance().getUserItem() != null) {
                                savedItem = GlobalUser.getInstance().getUserItem();
                            }

                            // The listener's onConnect has no arguments; the new token is read
                            // from foursquareSession.
                            savedItem.fsqAccesstoken = foursquareSession.getAccessToken();
                            authSocial(savedItem, "foursquare");

                        }

                        @Override
                        public void onError(AuthException error) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });

                    dialog.show();
                } else Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
            }
        });

        tripitSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WebData.isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(true);

                    // Same reset-then-authorize order as Foursquare; TripIt also carries a token
                    // secret, and both are read from tripitSession on connect.
                    if (tripitSession.isAuthorized()) {
                        tripitSession.resetAccessToken();
                    }

                    TripItDialog dialog = new TripItDialog(getContext(), true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                    dialog.setAuthListener(new AuthListener() {
                        @Override
                        public void onConnect() {
                            UserItem savedItem = new UserItem();
                            if (GlobalUser.getInstance().getUserItem() != null) {
                                savedItem = GlobalUser.getInstance().getUserItem();
                            }

                            savedItem.tripitAccesstoken = tripitSession.getAccessToken();
                            savedItem.tripitAccesstokenSecret = tripitSession.getTokenSecret();
                            authSocial(savedItem, "tripit");
                        }

                        @Override
                        public void onError(AuthException error) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                    dialog.show();
                } else
                    Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();

            }
        });

        emailSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the fragment_content container with the sign-up form and adds the
                // change to the back stack, so Back returns to this screen. whoCall is passed
                // through.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, SignUpFragment.newInstance(whoCall)).addToBackStack(null).commit();
            }
        });

        emailLogInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as sign-up but opens the email log-in form, again on the back stack with
                // whoCall passed through.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, SignInFragment.newInstance(whoCall)).addToBackStack(null).commit();
            }
        });
        // The skip row only appears when opened from the welcome flow; skipping finishes the whole
        // host activity rather than popping this fragment.
        if (whoCall == AuthorizationEvent.FROM_WELCOME) {
            view.findViewById(R.id.skip_view).setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Same call as authSocial with "twitter" as the provider, but only hiding the progress bar is
     * moved to the UI thread. The AuthorizationEvent is posted on whatever thread DataLoader calls
     * back on, and it is posted even when the fragment has no activity.
     */
    public final void authWithTwitter(UserItem userItem) {

        DataLoader.authSocial(getContext(), userItem, "twitter", new DataLoader.AsyncCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });

                BusProvider.post(new AuthorizationEvent(result, whoCall));
            }
        }, whoCall);

    }

    /**
     * Sends the user item to the server as a social sign-in for socialName. Hiding the progress
     * bar and posting the AuthorizationEvent both run on the UI thread. When getActivity() is null
     * at callback time, neither happens.
     */
    public final void authSocial(UserItem userItem, String socialName) {
        DataLoader.authSocial(getContext(), userItem, socialName, new DataLoader.AsyncCallback<Boolean>() {

            @Override
            public void onResult(final Boolean result) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            BusProvider.post(new AuthorizationEvent(result, whoCall));
                        }
                    });
            }
        }, whoCall);
    }

    /**
     * A null result returns without any change. On success the Google id, and the names when
     * already logged in, are written onto the user item before authSocial.
     */
    public final void handleGoogleSignIn(GoogleSignInResult googleSignInResult) {
        if (googleSignInResult != null) {
            L.log("result", googleSignInResult.isSuccess());
            L.log("result", googleSignInResult.getStatus().toString());

            if (googleSignInResult.isSuccess()) {
                GoogleSignInAccount account = googleSignInResult.getSignInAccount();
                UserItem tempUser = new UserItem();

                if (GlobalUser.getInstance().getUserItem() != null) {
                    tempUser = GlobalUser.getInstance().getUserItem();
                }
                tempUser.googleId = account.getId();

                if (GlobalUser.getInstance().isLoggedIn()) {
                    tempUser.name = account.getGivenName();
                    tempUser.surname = account.getFamilyName();
                }
                // What is stored as googleaccesstoken is the ID token requested in onCreate, not
                // an OAuth access token.
                tempUser.googleaccesstoken = account.getIdToken();
                authSocial(tempUser, "google");

            } else {
                // On failure the progress bar is hidden, and the status message is shown only when
                // Google supplies one.
                progressBar.setVisibility(View.INVISIBLE);
                if (googleSignInResult.getStatus().getStatusMessage() != null) {
                    Toast.makeText(FlightHero.getInstance(), googleSignInResult.getStatus().getStatusMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
