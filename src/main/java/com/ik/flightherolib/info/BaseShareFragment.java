/*
 * Builds a share screen for one flight with five targets (Facebook, Twitter, email, SMS and a
 * system chooser), and sends each of them a text assembled from the flight. Subclasses supply the
 * message pieces through getDefaultElems and the email subject and body through getEmailDetails.
 * getDefaultMessage joins the pieces into one line. A list click first passes a loading check and,
 * for the first three targets, a network check; it then calls a static start helper, which calls
 * the matching instance share method. Facebook and Twitter login results come back as activity
 * results relayed from the event bus to whichever helper or auth client was created last.
 */
package com.ik.flightherolib.info;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.FacebookSdkHelper;
import com.ik.flightherolib.webdata.WebData;
import com.squareup.otto.Subscribe;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Фрагмент «Поделиться полетом»
 */

public abstract class BaseShareFragment<T extends AbstractInfoActivity<? extends FlightItem>> extends BaseInfoFragment<T> {

    /**
     * Created anew on each Facebook share and null until then, so onActivityResult forwards to it
     * only after a Facebook share has been started.
     */
    public FacebookSdkHelper facebookHelper;

    /**
     * Set by authorizeTwitter; until then it is null and Twitter results are not forwarded.
     * getTwitterAuthClient reads it from inside the login callback.
     */
    public TwitterAuthClient twitterAuthClient;

    public Object busSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();

            // Re-enters the fragment's own onActivityResult, which passes the result on to the
            // Facebook and Twitter clients.
            onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * One row of the share list: the label shown and the drawable used as its icon.
     */
    public class SocialShareOption {
        public String text;
        public int iconRes;

        public SocialShareOption(String text, int iconRes) {
            this.text = text;
            this.iconRes = iconRes;
        }
    }

    /**
     * Binds SocialShareOption rows to the item_info_flight_share_list_item layout; the click
     * switch in onViewCreated keys on the row order in this list.
     */
    public class SocialItemAdapter extends ControlAdapter<SocialShareOption> {
        public List<SocialShareOption> items;

        public SocialItemAdapter(Context context, List<SocialShareOption> items) {
            super(context, R.layout.item_info_flight_share_list_item, items);
            this.items = items;
        }

        @Override
        public ViewHolder createViewHolder(int i, View view) {
            return new SocialItemHolder(view);
        }

        @Override
        public View viewController(int i, View view, ViewHolder viewHolder, ViewGroup viewGroup) {
            // Text and icon are both set from the option at this position, so a reused row view is
            // fully overwritten.
            SocialShareOption item = items.get(i);
            SocialItemHolder holder = (SocialItemHolder) viewHolder;
            holder.getTextView(holder).setText(item.text);
            holder.getIconView(holder).setImageResource(item.iconRes);
            return view;
        }

        public class SocialItemHolder extends ViewHolder {
            public TextView textView;

            /**
             * Returns the field of the holder passed in, not of this instance; the caller passes
             * the holder itself.
             */
            public TextView getTextView(SocialItemHolder holder) {
                return holder.textView;
            }

            public ImageView iconView;

            public ImageView getIconView(SocialItemHolder holder) {
                return holder.iconView;
            }

            /**
             * Looks up the text and icon views once per row view, so viewController does not
             * search the layout on every bind.
             */
            public SocialItemHolder(View view) {
                textView = (TextView) view.findViewById(R.id.itemInfoFlightSharedText);
                iconView = (ImageView) view.findViewById(R.id.itemInfoFlightSharedIcon);
            }
        }
    }

    /**
     * Passes the share title string and the share layout to the base fragment.
     */
    public BaseShareFragment() {
        setArguments(R.string.flight_info_fragment_share_title, R.layout.fragment_info_flight_share);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each client is checked for null because only the ones the user has already started
        // exist; the same result is offered to both.
        if (facebookHelper != null) {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (twitterAuthClient != null) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the subscriber active for
        // the whole fragment lifetime, including while a login screen is in front.
        BusProvider.register(busSubscriber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(busSubscriber);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.socSharedList);

        // The order of these five entries is the position order used by the click switch below, so
        // moving an entry here means moving its case too.
        List<SocialShareOption> socialShareOptions = new ArrayList<SocialShareOption>();
        socialShareOptions.add(new SocialShareOption("Facebook", R.drawable.btn_share_facebook));
        socialShareOptions.add(new SocialShareOption("Twitter", R.drawable.btn_share_twitter));
        socialShareOptions.add(new SocialShareOption("Email", R.drawable.btn_share_mail));
        socialShareOptions.add(new SocialShareOption("SMS", R.drawable.btn_share_sms));
        socialShareOptions.add(new SocialShareOption("Other", R.drawable.btn_share_other));

        SocialItemAdapter adapter = new SocialItemAdapter(view.getContext(), socialShareOptions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the host activity is still loading, every target is refused with a toast,
                // since the messages are built from the loaded flight.
                if (getInnerActivity() != null && getInnerActivity().isLoading()) {
                    Toast.makeText(FlightHero.getInstance(), getResources().getString(R.string.loading_message), Toast.LENGTH_LONG).show();
                    return;
                }
                // Facebook, Twitter and email (positions 0 to 2) need the network and show the
                // offline toast without it; SMS and the system chooser (3 and 4) start without
                // that check.
                switch (position) {
                    case 0:
                        if (WebData.isNetworkAvailable()) {
                            startFacebookShare(BaseShareFragment.this);
                        } else {
                            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        if (WebData.isNetworkAvailable()) {
                            startTwitterShare(BaseShareFragment.this, getContext());
                        } else {
                            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 2:
                        if (WebData.isNetworkAvailable()) {
                            startEmailShare(BaseShareFragment.this);
                        } else {
                            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 3:
                        startSmsShare(BaseShareFragment.this);
                        break;
                    case 4:
                        startDefaultShare(BaseShareFragment.this);
                        break;
                }
            }
        });
    }

    /**
     * Static entry points that take the fragment explicitly; each one calls the matching instance
     * method.
     */
    public static void startFacebookShare(BaseShareFragment<?> fragment) {
        fragment.shareFacebook();
    }

    public static void startTwitterShare(BaseShareFragment<?> fragment, Context context) {
        fragment.authorizeTwitter(context);
    }

    public static void startEmailShare(BaseShareFragment<?> fragment) {
        fragment.shareEmail();
    }

    public static void startSmsShare(BaseShareFragment<?> fragment) {
        fragment.shareSms();
    }

    public static void startDefaultShare(BaseShareFragment<?> fragment) {
        fragment.shareDefault();
    }

    /**
     * Twitter path: set up the Twitter kit, then tweet at once if a session exists, or log in
     * first. After a login, the token, secret and user id are copied into the signed-in user (or
     * into a new UserItem if there is none) and the email is requested. The user is then sent to
     * DataLoader.authSocial with "twitter", whether the email request succeeds or fails.
     */
    public final void authorizeTwitter(final Context context) {
        String twitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
        String twitterConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";

        TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
        // Fabric is initialized on every call, before getSessionManager is used below.
        Fabric.with(getContext(), new Twitter(authConfig));

        // A new auth client replaces any earlier one, so onActivityResult forwards the login
        // result to the client that started this login.
        twitterAuthClient = new TwitterAuthClient();
        TwitterSession session = Twitter.getSessionManager().getActiveSession();

        // With no active session, the login runs through the activity, and its outcome arrives via
        // onActivityResult.
        if (session == null) {
            twitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
                @Override
                public void failure(TwitterException e) {
                    e.printStackTrace();
                    Toast.makeText(FlightHero.getInstance(), "Tweet fail",
                            Toast.LENGTH_SHORT).show();

                }

                @Override
                public void success(Result<TwitterSession> result) {
                    UserItem user = new UserItem();
                    // Reuses the global user so its other fields are kept and the Twitter
                    // credentials are added to them; a fresh UserItem is used only when no user is
                    // set.
                    if (GlobalUser.getInstance().getUserItem() != null) {
                        user = GlobalUser.getInstance().getUserItem();
                    }
                    user.twaccesstoken = result.data.getAuthToken().token;
                    user.twaccesstokenSecret = result.data.getAuthToken().secret;
                    // The numeric user id is stored as a string.
                    user.twId = "" + result.data.getUserId();

                    // Copied into a final local so the anonymous email callbacks can use it.
                    final UserItem finalUser = user;
                    BaseShareFragment.getTwitterAuthClient(BaseShareFragment.this).requestEmail(result.data, new Callback<String>() {
                        @Override
                        public void failure(TwitterException e) {
                            // Without an email, the user is still sent with the Twitter
                            // credentials alone; the authSocial result is ignored in both
                            // branches.
                            DataLoader.authSocial(context, finalUser, "twitter", new DataLoader.AsyncCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean item) {

                                }
                            }, 0);

                        }

                        @Override
                        public void success(Result<String> result) {
                            finalUser.email = result.data;
                            DataLoader.authSocial(context, finalUser, "twitter", new DataLoader.AsyncCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean item) {

                                }
                            }, 0);
                        }
                    });
                    // Called right after the email request is issued, not from its callbacks, so
                    // the tweet does not wait for the email lookup or for authSocial.
                    shareTweet();
                }
            });
        } else {
            shareTweet();
        }
    }

    /**
     * Static accessor used from inside the anonymous login callback to reach the outer fragment's
     * auth client.
     */
    public static TwitterAuthClient getTwitterAuthClient(
            BaseShareFragment<?> baseShareFragment) {
        return baseShareFragment.twitterAuthClient;
    }

    /**
     * Posts the flight message as a tweet under the active session. It uses the same pieces as the
     * other targets, replaces entries 2 and 7 with hashtags of the departure and arrival airport
     * codes, and appends a hashtag of the app name. It needs an active session and the host's
     * loaded flight.
     */
    public void shareTweet() {
        String[] messageTitles = getResources().getStringArray(R.array.MessageTiles);
        FlightItem flightItem = getInnerActivity().getInitObject();
        String[] messageElems = getDefaultElems(messageTitles);
        // Overwrites the array in place: for departure JFK and arrival LAX, entries 2 and 7 become
        // "#JFK" and "#LAX".
        messageElems[2] = "#" + flightItem.airportDep.code;
        messageElems[7] = "#" + flightItem.airportArr.code;
        Twitter.getInstance();
        TwitterSession session = Twitter.getSessionManager().getActiveSession();

        StatusesService statusesService = Twitter.getApiClient(session).getStatusesService();
        // The nine nulls leave every optional status field unset, so only the text is sent.
        statusesService.update(getDefaultMessage(messageTitles, messageElems).append(" #" + getString(R.string.app_name)).toString(),
                null, null, null, null, null, null, null, null, new Callback<Tweet>() {
                    @Override
                    public void failure(TwitterException e) {
                        // A failure whose message starts with "403" is reported as a repeated
                        // tweet; any other failure shows the generic failure toast.
                        if (e.getLocalizedMessage().startsWith("403")) {
                            Toast.makeText(FlightHero.getInstance(), "You have already sent this message", Toast.LENGTH_SHORT).show();
                        } else {
                            e.printStackTrace();
                            Toast.makeText(FlightHero.getInstance(), "Tweet fail",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void success(Result<Tweet> result) {
                        // On success, a centered toast confirms the post and a twitter share event
                        // is sent to analytics.
                        Toast publishedToast = Toast.makeText(FlightHero.getInstance(), "Tweet published",
                                Toast.LENGTH_SHORT);
                        publishedToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        publishedToast.show();
                        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("Social public_actions", "share", "twitter", null);
                    }

                });


    }

    /**
     * Email path: the subclass gives the subject as the pair's name and the body as its value.
     */
    public final void shareEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        BasicNameValuePair emailSubAndText = getEmailDetails();
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubAndText.getName());
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailSubAndText.getValue());

        // When no app can take the intent, ActivityNotFoundException is caught and a toast is
        // shown instead.
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.share_email_chooser)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(FlightHero.getInstance(), getString(R.string.share_email_exception), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Subject (name) and body (value) for the email share.
     */
    public abstract BasicNameValuePair getEmailDetails();

    /**
     * Message pieces for getDefaultMessage, indexed 0 to 9, so the array needs at least ten
     * entries; shareTweet writes into entries 2 and 7 of the returned array.
     */
    public abstract String[] getDefaultElems(String[] messageTitles);

    /**
     * Facebook path: builds the message with the app-name hashtag and hands it to a new
     * FacebookSdkHelper, whose result later arrives via onActivityResult.
     */
    public final void shareFacebook() {
        final String[] messageTitles = getResources().getStringArray(R.array.MessageTiles);

        facebookHelper = new FacebookSdkHelper();
        String message = getDefaultMessage(messageTitles, getDefaultElems(messageTitles)).append(" #" + getString(R.string.app_name)).toString();
        facebookHelper.share(this, facebookHelper.getShareModel(message));
    }

    /**
     * SMS path: opens the messaging app with the plain message and no hashtag; any exception while
     * building or starting the intent ends in a failure toast.
     */
    public final void shareSms() {
        try {
            String[] messageTitles = getResources().getStringArray(R.array.MessageTiles);

            // "smsto:" with nothing after it leaves the recipient empty for the user to fill in.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            smsIntent.putExtra("sms_body", getDefaultMessage(messageTitles, getDefaultElems(messageTitles)).toString());

            startActivity(smsIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(FlightHero.getInstance(), "SMS fail", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * System chooser path: plain text with the app name as subject and no hashtag appended.
     */
    public final void shareDefault() {
        String[] messageTitles = getResources().getStringArray(R.array.MessageTiles);

        String message = getDefaultMessage(messageTitles, getDefaultElems(messageTitles)).toString();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");

        startActivity(Intent.createChooser(intent, getString(R.string.share_def_chooser)));
    }

    /**
     * Joins the titles and pieces into one line: messageTitles[0], piece 0 and optional piece 1,
     * then 2 [3]4 -> optional 5 [6] -> 7 [8]9. For title T and pieces AB123, "", JFK, 10:00, "",
     * "", "", LAX, 13:00, "", the result is "T AB123: JFK [10:00] -> LAX [13:00]". Pieces 4 and 9
     * follow the closing bracket with no space.
     */
    public final StringBuilder getDefaultMessage(String[] messageTitles, String[] messageElems) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(messageTitles[0]);
        stringBuilder.append(" ");
        stringBuilder.append(messageElems[0]);
        // Piece 1 is added after " - " only when it is non-empty, so an empty value leaves no
        // dangling dash.
        if (!TextUtils.isEmpty(messageElems[1])) {
            stringBuilder.append(" - ");
            stringBuilder.append(messageElems[1]);
        }
        stringBuilder.append(": ");

        stringBuilder.append(messageElems[2]);
        stringBuilder.append(" [");
        stringBuilder.append(messageElems[3]);
        stringBuilder.append("]");
        stringBuilder.append(messageElems[4]);

        stringBuilder.append(" -> ");

        // The middle stop is written only when pieces 5 and 6 are both non-empty; if either is
        // empty, the whole segment, including its second arrow, is dropped.
        if (!TextUtils.isEmpty(messageElems[5]) && !TextUtils.isEmpty(messageElems[6])) {
            stringBuilder.append(messageElems[5]);
            stringBuilder.append(" [");
            stringBuilder.append(messageElems[6]);
            stringBuilder.append("]");

            stringBuilder.append(" -> ");
        }
        stringBuilder.append(messageElems[7]);
        stringBuilder.append(" [");
        stringBuilder.append(messageElems[8]);
        stringBuilder.append("]");
        stringBuilder.append(messageElems[9]);

        return stringBuilder;
    }
}
