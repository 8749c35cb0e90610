/*
 * Wraps the Facebook SDK for login, link and feed sharing and liking the app page, and links a
 * Facebook login to the app's server account. Each share or like flow first checks for a current
 * access token with the publish_actions permission and acts at once if it is there; otherwise it
 * registers a login callback on the shared callbackManager, starts a publish-permission login and
 * does the work in that callback. The hosting screen must forward its activity results through
 * onActivityResult so callbackManager can deliver those callbacks. SharedPreferences flags record
 * a completed share or like.
 */
package com.ik.flightherolib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.talmetec.AnalyticsHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.FacebookEvent;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.social.lib.socialsharing.twitter.extpack.winterwell.json.JSONObject;

import java.util.Arrays;

public class FacebookSdkHelper {
    /**
     * Page URL that is also the SharedPreferences key recording a successful like;
     * likeFacebookPage sets it and inflateLikeLayout reads it.
     */
    public static final String HTTPS_WWW_FACEBOOK_COM_FLIGHT_HERO_APP = "https://www.facebook.com/ExampleAppPage";
    /**
     * Permission names requested by every login call in these classes, joined into one string.
     */
    public static final String SCOPES =
            "publish_actions" + "," + "public_profile" + ", " + "email" + ", " +
                    "user_friends" + ", " + "user_location";
    /**
     * SharedPreferences key set to true after a share completes through the share dialog.
     */
    public static final String FACEBOOK_SHARE = "facebook_share";
    /**
     * Receives login and share results, created once per helper; callbacks registered on it run
     * only when onActivityResult forwards results to it.
     */
    public CallbackManager callbackManager;
    /**
     * Last profile tracker started by authWithFacebookProfile or LoginWithServerCallback; each new
     * one replaces the field, and the trackers stop themselves through it.
     */
    public ProfileTracker profileTracker;

    public FacebookSdkHelper() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * The title joins two string resources and the link is the playgoogle resource followed by
     * this package name. The image URL is fixed, and the description is the given text, which may
     * be null as in showMultiShareDialog.
     */
    public ShareModel getShareModel(String text) {
        ShareModel model = new ShareModel();
        model.contentTitle = FlightHero.getInstance().getString(R.string.app_name) + " - " +
                FlightHero.getInstance().getString(R.string.by_flextrela);
        model.contentUrl = FlightHero.getInstance().getString(R.string.playgoogle) +
                FlightHero.getInstance().getPackageName();
        model.imageUrl = "http://203.0.113.10:81/static/content/image.jpg";
        model.contentDescription = text;
        return model;
    }

    public View inflateLikeLayout(Context context) {
        // True once likeFacebookPage got a successful response, which hides the banner for good.
        boolean isLiked = SharedPreferencesHelper.getBoolean(HTTPS_WWW_FACEBOOK_COM_FLIGHT_HERO_APP);
        View root = null;
        // Returns null after a like, so callers must handle a null view; otherwise the layout is
        // inflated without a parent.
        if (!isLiked) {
            root = LayoutInflater.from(context).inflate(R.layout.facebook_like_layout, null);

        }
        return root;
    }

    /**
     * Logged in means the SDK holds any current access token, whatever its permissions.
     */
    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * With publish_actions already granted it likes at once. Otherwise it logs in from the
     * Activity or Fragment target and, on success, sends the profile to the server and then likes.
     * Any other target type starts no login.
     */
    public <T> void like(T target, final String pageUrl) {
        if (isLoggedIn() && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
            likeFacebookPage(pageUrl);
        } else {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallbackSimple<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (target instanceof Activity) {
                        authWithFacebookProfile((Activity) target);
                    } else if (target instanceof Fragment) {
                        authWithFacebookProfile(((Fragment) target).getContext());
                    }
                    // authWithFacebookProfile may only start a profile tracker, so the like can go
                    // out before the profile reaches the server.
                    likeFacebookPage(pageUrl);
                }
            });
            if (target instanceof Activity) {
                LoginManager.getInstance().logInWithPublishPermissions((Activity) target, Arrays.asList(SCOPES));
            } else if (target instanceof Fragment) {
                LoginManager.getInstance().logInWithPublishPermissions((Fragment) target, Arrays.asList(SCOPES));
            }
        }
    }

    /**
     * A null LikeView is skipped; otherwise the view targets the URL as a page.
     */
    public void likeViewInitialize(LikeView likeView, String url) {
        if (likeView != null) {
            likeView.setObjectIdAndType(
                    url,
                    LikeView.ObjectType.PAGE);
        }
    }

    /**
     * Plain login: the caller's callback gets the raw login result with no server step.
     */
    public void login(Activity activity, FacebookCallback callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(SCOPES));
    }

    /**
     * Same login as login(), but LoginWithServerCallback first links the account on the server and
     * only then calls back; login errors reach the callback directly.
     */
    public void loginWithServer(@NonNull final Activity activity, @NonNull final FacebookCallback callback) {
        LoginManager.getInstance().registerCallback(callbackManager, new LoginWithServerCallback(this, activity, callback));
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(SCOPES));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Must be called from the host's onActivityResult; without it no login or share callback
     * registered in this class runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts the model's description as message and its URL as link to the user's feed through the
     * Graph API. A toast confirms only an error-free response, and failures are silent.
     */
    public <T> void share(T target, final ShareModel model) {
        if (isLoggedIn() && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
            Bundle bundle = new Bundle();
            bundle.putString("message", model.contentDescription);
            bundle.putString("link", model.contentUrl);
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed", bundle, HttpMethod.POST,
                    new GraphRequest
                            .Callback() {
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() == null) {
                                Toast toast = Toast.makeText(FlightHero.getInstance(), R.string.shared, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }).
                    executeAsync();
        } else {
            // After a fresh login the feed post repeats the logged-in branch, using the current
            // access token that the login has just set.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallbackSimple<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (target instanceof Activity) {
                        authWithFacebookProfile((Activity) target);
                    } else if (target instanceof Fragment) {
                        authWithFacebookProfile(((Fragment) target).getContext());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("message", model.contentDescription);
                    bundle.putString("link", model.contentUrl);
                    new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed", bundle, HttpMethod.POST,
                            new GraphRequest
                                    .Callback() {
                                public void onCompleted(GraphResponse response) {
                                    if (response.getError() == null) {
                                        Toast toast = Toast.makeText(FlightHero.getInstance(), R.string.shared, Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                }
                            }).
                            executeAsync();
                }
            });
            if (target instanceof Activity) {
                LoginManager.getInstance().logInWithPublishPermissions((Activity) target, Arrays.asList(SCOPES));
            } else if (target instanceof Fragment) {
                LoginManager.getInstance().logInWithPublishPermissions((Fragment) target, Arrays.asList(SCOPES));
            }
        }
    }

    /**
     * Shares only a link to url through the share dialog, unlike share(), which posts text through
     * the Graph API.
     */
    public <T> void shareApp(final T target, final String url) {
        final ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(url));
        final ShareLinkContent content = builder.build();
        if (isLoggedIn() && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
            // Stays null for a target that is neither an Activity nor a Fragment, and then nothing
            // is shown.
            ShareDialog shareDialog = null;
            if (target instanceof Activity) {
                shareDialog = new ShareDialog((Activity) target);
            } else if (target instanceof Fragment) {
                shareDialog = new ShareDialog((Fragment) target);
            }
            if (shareDialog != null) {
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                // The dialog's result arrives through callbackManager, so these handlers run only
                // when onActivityResult forwards it.
                shareDialog.registerCallback(
                        callbackManager,
                        new FacebookCallbackSimple<Sharer.Result>() {

                            @Override
                            public void onSuccess(Sharer.Result result) {
                                // super shows the shared toast; then the share flag, an analytics
                                // event and a bus event are recorded.
                                super.onSuccess(result);
                                SharedPreferencesHelper.edit().putBoolean(FACEBOOK_SHARE, true).commit();
                                AnalyticsHelper.getAnalyticsEngine().sendEventInfo("Social public_actions", "share", "facebook", null);
                                BusProvider.post(new FacebookEvent());
                                // The context comes from the Fragment; otherwise the target is
                                // cast to Context, which holds for an Activity.
                                showThankYouDialog(target instanceof Fragment ? ((Fragment) target).getContext() : (Context) target, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        likeFacebookPage(HTTPS_WWW_FACEBOOK_COM_FLIGHT_HERO_APP);
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                                super.onCancel();
                                showThankYouDialog(target instanceof Fragment ? ((Fragment) target).getContext() : (Context) target, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        likeFacebookPage(HTTPS_WWW_FACEBOOK_COM_FLIGHT_HERO_APP);
                                    }
                                });
                            }
                        });
            }
        } else {
            // Without publish permission, ShareLoginCallback opens the share dialog after login,
            // and ShareResultCallback repeats the success and cancel handling above.
            LoginManager.getInstance().registerCallback(callbackManager, new ShareLoginCallback(this, target, content));
            if (target instanceof Activity) {
                LoginManager.getInstance().logInWithPublishPermissions((Activity) target, Arrays.asList(SCOPES));
            } else if (target instanceof Fragment) {
                LoginManager.getInstance().logInWithPublishPermissions((Fragment) target, Arrays.asList(SCOPES));
            }
        }
    }

    /**
     * Last dialog opened by showMultiShareDialog; each call replaces it.
     */
    public MaterialDialog multiShareDialog;

    /**
     * Shows the share-with-friends dialog and wires its ShareButton to content built from
     * getShareModel(null), so the shared content carries no description.
     */
    public MaterialDialog showMultiShareDialog(Context context) {
        multiShareDialog = new MaterialDialog.Builder(context)
                .title(R.string.share_friends)
                .customView(R.layout.dialog_multishare, false)
                .show();
        ShareButton shareButton = (ShareButton) multiShareDialog.getCustomView().findViewById(R.id.fb_share_button);
        shareButton.setShareContent(buildShareContent(getShareModel(null)).build());
        return multiShareDialog;
    }

    // Sends the Facebook profile and token to the server, waiting for the profile if it is not loaded yet
    public final void authWithFacebookProfile(final Context context) {
        if (Profile.getCurrentProfile() == null) {
            // Kept in profileTracker so its own callback can stop it after the first change.
            profileTracker = new ProfileTracker() {
                @Override
                public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    // Reuses the global user object in place when present, so the Facebook fields
                    // are written onto it; otherwise a fresh UserItem is sent.
                    UserItem userItem = new UserItem();
                    if (GlobalUser.getInstance().getUserItem() != null) {
                        userItem = GlobalUser.getInstance().getUserItem();
                    }

                    userItem.fbId = currentProfile.getId();

                    if (GlobalUser.getInstance().isLoggedIn()) {
                        userItem.name = currentProfile.getFirstName();
                        userItem.surname = currentProfile.getLastName();
                    }
                    userItem.fbaccesstoken = AccessToken.getCurrentAccessToken().getToken();
                    // With a null callback the server reply is reported to no one.
                    DataLoader.authSocial(context, userItem, "facebook", null, 0);
                    profileTracker.stopTracking();
                }
            };
            profileTracker.startTracking();
        } else {
            // Profile already loaded: the same record is built and sent at once, with no tracker.
            Profile profile = Profile.getCurrentProfile();

            UserItem userItem = new UserItem();
            if (GlobalUser.getInstance().getUserItem() != null) {
                userItem = GlobalUser.getInstance().getUserItem();
            }

            userItem.fbId = profile.getId();

            if (GlobalUser.getInstance().isLoggedIn()) {
                userItem.name = profile.getFirstName();
                userItem.surname = profile.getLastName();
            }
            userItem.fbaccesstoken = AccessToken.getCurrentAccessToken().getToken();
            DataLoader.authSocial(context, userItem, "facebook", null, 0);
        }
    }

    /**
     * The positive button runs the given callback; the negative button has no handler of its own.
     */
    public final void showThankYouDialog(Context context, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        new MaterialDialog.Builder(context)
                .title(R.string.thank_you)
                .content(R.string.fb_sharing_ok)
                .positiveText(R.string.like_us)
                .negativeText(R.string.close)
                .onPositive(singleButtonCallback)
                .theme(Theme.LIGHT)
                .show();
    }

    // Posts an og.likes action for the app page; the page URL is always the fixed one
    public final void likeFacebookPage(final String pageUrl) {
        // On success it toasts, stores true under the page URL key, which hides the banner in
        // inflateLikeLayout, logs an analytics event and posts a FacebookEvent.
        JSONObject object = new JSONObject();
        object.put("fb:app_id", "YOUR_FACEBOOK_APP_ID");
        object.put("og:type", "object");
        object.put("og:url", HTTPS_WWW_FACEBOOK_COM_FLIGHT_HERO_APP);
        object.put("og:title", "FlightHero");
        object.put("og:image", "http://203.0.113.10:81/static/content/image.jpg");

        Bundle bundle = new Bundle();
        bundle.putString("object", object.toString());
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/og.likes", bundle, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // The full response is logged before the error check, so a failed like shows up
                // only in the log.
                L.log("response", response.toString());
                if (response.getError() == null) {
                    Toast.makeText(FlightHero.getInstance(), R.string.liked, Toast.LENGTH_LONG).show();
                    SharedPreferencesHelper.edit().putBoolean(HTTPS_WWW_FACEBOOK_COM_FLIGHT_HERO_APP, true).commit();
                    AnalyticsHelper.getAnalyticsEngine().sendEventInfo("Social public_actions", "like", "facebook", null);
                    BusProvider.post(new FacebookEvent());
                }
            }
        }).executeAsync();
    }

    /**
     * Maps model fields one to one onto a ShareLinkContent builder, parsing the image and content
     * URLs with Uri.parse; callers may add more before build().
     */
    public final ShareLinkContent.Builder buildShareContent(ShareModel model) {
        return new ShareLinkContent.Builder()
                .setImageUrl(Uri.parse(model.imageUrl))
                .setContentTitle(model.contentTitle)
                .setContentDescription(model.contentDescription)
                .setContentUrl(Uri.parse(model.contentUrl));
    }

    /**
     * Plain holder for share text; fields start empty and getShareModel fills them.
     */
    public static class ShareModel {
        public String imageUrl = "", contentTitle = "", contentDescription = "", contentUrl = "";
    }

    /**
     * Base callback: success shows the shared toast, cancel does nothing, and error only prints
     * the stack trace. As an inner class, subclasses in other files must call helper.super() to
     * supply the enclosing helper.
     */
    public class FacebookCallbackSimple<T> implements FacebookCallback<T> {


        @Override
        public void onSuccess(T result) {
            Toast toast = Toast.makeText(FlightHero.getInstance(), R.string.shared, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {
            error.printStackTrace();
        }
    }
}
