/*
 * Shows a bottom sheet that shares one item, read from the "ITEM" argument, through Facebook,
 * Twitter, email, SMS or the system share chooser. Subclasses supply the message text through the
 * abstract hooks, and each share method builds its text from them. The Facebook and Twitter
 * helpers are created only when their option is chosen. Activity results reach those helpers
 * either directly or through bus events, which this fragment listens for from dialog creation
 * until onDestroy.
 */
package com.ik.flightherolib.information;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.objects.BaseObject;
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

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The type parameter lets subclasses read item as their own BaseObject type without casting it
 * again.
 */
public  abstract class BaseShareBottomSheet<T extends BaseObject> extends BottomSheetDialogFragment {
    public static final String TAG = "BaseShareBottomSheet";

    /**
     * Null when the arguments are missing or hold no "ITEM" value; in that case the share list is
     * never filled.
     */
    public T item;

    public BottomSheetBehavior<View> behavior;

    /**
     * Both helpers stay null until their share option is first used, which is why onActivityResult
     * checks each one for null before forwarding.
     */
    public FacebookSdkHelper facebookHelper;
    public TwitterAuthClient twitterClient;

    public class ShareOption {
        public String label;
        public int iconRes;

        public ShareOption(String label, int iconRes) {
            super();
            this.label = label;
            this.iconRes = iconRes;
        }
    }

    /**
     * Keeps its own reference to the option list so viewController can look up the option by
     * position.
     */
    public class ShareAdapter extends ControlAdapter<ShareOption> {
        public List<ShareOption> items;

        public ShareAdapter(Context context, List<ShareOption> objects) {
            super(context, R.layout.item_info_flight_share_list_item, objects);
            items = objects;
        }

        public class ShareViewHolder extends ViewHolder {

            public TextView text;
            public ImageView icon;

            public ShareViewHolder(View v) {
                text = (TextView) v.findViewById(R.id.itemInfoFlightSharedText);
                icon = (ImageView) v.findViewById(R.id.itemInfoFlightSharedIcon);
            }
        }

        @Override
        public ViewHolder createViewHolder(int position, View v) {
            return new ShareViewHolder(v);
        }

        @Override
        public View viewController(int position, View v, ViewHolder holder, ViewGroup parent) {
            ShareOption item = items.get(position);

            ShareViewHolder shareHolder = (ShareViewHolder) holder;
            shareHolder.text.setText(item.label);
            shareHolder.icon.setImageResource(item.iconRes);

            return v;
        }
    }

    public final void initUI(View contentView) {
        ListView shareList = (ListView) contentView.findViewById(R.id.socSharedList);

        // The order of this list fixes the click positions used in the switch below: 0 Facebook, 1
        // Twitter, 2 Email, 3 SMS, 4 Other.
        List<ShareOption> shareData = new ArrayList<>();
        shareData.add(new ShareOption("Facebook",   R.drawable.btn_share_facebook));
        shareData.add(new ShareOption("Twitter",    R.drawable.btn_share_twitter));
        shareData.add(new ShareOption("Email",      R.drawable.btn_share_mail));
        shareData.add(new ShareOption("SMS",        R.drawable.btn_share_sms));
        shareData.add(new ShareOption("Other",      R.drawable.btn_share_other));

        final ShareAdapter shareAdapter = new ShareAdapter(contentView.getContext(), shareData);
        shareList.setAdapter(shareAdapter);
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 2 first check for a network connection and show the inet_off
                // toast without one; SMS and Other start with no such check.
                switch (position) {
                    case 0: {
                        if (WebData.isNetworkAvailable()) {
                            shareFacebook();
                        } else {
                            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
                        }
                    } break;

                    case 1: {
                        if (WebData.isNetworkAvailable()) {
                            shareTwitter(getContext());
                        } else {
                            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
                        }
                    } break;

                    case 2: {
                        if (WebData.isNetworkAvailable()) {
                            shareEmail();
                        } else {
                            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
                        }
                    } break;

                    case 3: {
                        shareSms();
                    } break;

                    case 4: {
                        shareDefault();
                    } break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookHelper != null) {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        }
        if(twitterClient != null) {
            twitterClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus activity results are forwarded for
        // as long as this fragment lives.
        BusProvider.register(busListener);

        View contentView = View.inflate(dialog.getContext(), R.layout.layout_flight_share, null);
        dialog.setContentView(contentView);

        Bundle args = getArguments();
        if (args != null) {
            //noinspection unchecked
            item = (T)args.getParcelable("ITEM");
        }

        // initUI runs only when an item was found, so with missing arguments the sheet shows its
        // layout with an empty list.
        if (item != null) {
            initUI(contentView);
        }

        // contentView has a parent only after setContentView has placed it inside the sheet, so
        // this step has to come after that call.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(busListener);
    }

    /**
     * Unpacks each ActivityResultEvent posted on the bus and passes its request code, result code
     * and data to onActivityResult.
     */
    public Object busListener = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event){
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data);
        }
    };

    public BottomSheetBehavior getBehavior() {
        return behavior;
    }

    /**
     * Shows the sheet in the activity's support fragment manager under TAG.
     */
    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Builds the shared post the same way SMS and Other do, then adds a hashtag: a message "M"
     * with app name "A" becomes "M #A".
     */
    public final void shareFacebook() {
        String[] shareWordings = getContext().getResources().getStringArray(R.array.MessageTiles);

        // A new helper is made on each call and kept in the field, so onActivityResult can hand
        // the Facebook result to it.
        facebookHelper = new FacebookSdkHelper ();

        String[] defElems = getDefaultElems(shareWordings);

        StringBuilder msgBuilder = getDefaultMessage(shareWordings, defElems);
        msgBuilder.append(" #" + getString(R.string.app_name));

        final String shareText = msgBuilder.toString();

        // Share via facebook
        facebookHelper.share(BaseShareBottomSheet.this, facebookHelper.getShareModel(shareText));
    }

    /**
     * Sets up the Twitter kit through Fabric on every call. With no active session it first logs
     * in, then tweets; with a session it tweets at once.
     */
    public final void shareTwitter(final Context context) {
        // Twitter
        TwitterAuthConfig authConfig = new TwitterAuthConfig ("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

        Twitter twitterKit = new Twitter(authConfig);
        Fabric.with (getContext(), twitterKit);
        twitterClient = new TwitterAuthClient();

        if (Twitter.getSessionManager().getActiveSession() == null) {
            twitterClient.authorize(getActivity(), new Callback<TwitterSession>() {
                @Override
                public void failure(TwitterException e) {
                    e.printStackTrace();
                    Toast.makeText(FlightHero.getInstance(), "Tweet fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(Result<TwitterSession> result) {
                    // Reuses the signed-in user when there is one, so the Twitter token, secret
                    // and id are added to that user rather than to a new one.
                    final UserItem userItem;
                    if(GlobalUser.getInstance().getUserItem() != null)
                        userItem = GlobalUser.getInstance().getUserItem();
                    else
                        userItem = new UserItem();

                    userItem.twaccesstoken = result.data.getAuthToken().token;
                    userItem.twaccesstokenSecret = result.data.getAuthToken().secret;
                    userItem.twId = "" + result.data.getUserId();

                    // Both outcomes send the user to authSocial with provider "twitter"; on
                    // success the email is added first, and on failure the user is sent without
                    // one.
                    twitterClient.requestEmail(result.data, new Callback<String>() {
                        @Override
                        public void failure(TwitterException e) {
                            // Authorize without an e-mail address
                            DataLoader.authSocial(context, userItem, "twitter",
                                    new DataLoader.AsyncCallback<Boolean>() {
                                        @Override
                                        public void onResult(Boolean data) {

                                        }
                                    }, 0);
                        }

                        @Override
                        public void success(Result<String> result) {
                            userItem.email = result.data;
                            DataLoader.authSocial(context, userItem, "twitter",
                                    new DataLoader.AsyncCallback<Boolean>() {
                                        @Override
                                        public void onResult(Boolean data) {

                                        }
                                    }, 0);
                        }
                    });

                    // Called right after the email request starts, so the tweet does not wait for
                    // the email lookup or for authSocial to finish.
                    shareTweet();
                }
            });
        } else {
            shareTweet();
        }
    }

    /**
     * The subject and body come from the subclass's getEmailDetails, name first and value second.
     * A missing email app is caught and reported with a toast.
     */
    public final void shareEmail() {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // "message/rfc822" limits the chooser to apps that handle email rather than every app that
        // can send text.
        emailIntent.setType("message/rfc822");

        final BasicNameValuePair emailDetails = getEmailDetails();

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailDetails.getName());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailDetails.getValue());
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.share_email_chooser)));
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(FlightHero.getInstance(), getString(R.string.share_email_exception), Toast.LENGTH_SHORT).show();
        }
    }

    public final void shareSms() {
        try {
            String[] shareWordings = getResources().getStringArray(R.array.MessageTiles);
            String[] defElems = getDefaultElems(shareWordings);
            StringBuilder message = getDefaultMessage(shareWordings, defElems);
            // "smsto:" with no number opens the SMS app with only the body filled in. Any
            // exception here is printed and reported to the user with a toast.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            smsIntent.putExtra("sms_body", message.toString());
            startActivity(smsIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(FlightHero.getInstance(), "SMS fail", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares plain text through the system chooser, using the app name as subject. Unlike
     * shareEmail and shareSms, it catches no exceptions from startActivity.
     */
    public final void shareDefault() {
        String[] shareWordings = getResources().getStringArray(R.array.MessageTiles);
        String[] defElems = getDefaultElems(shareWordings);
        StringBuilder message = getDefaultMessage(shareWordings, defElems);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message.toString());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.share_def_chooser)));
    }

    /**
     * Subclasses fill these hooks. getDefaultElems gets the MessageTiles strings, and its result
     * goes with them into getDefaultMessage, which Facebook, SMS and Other all use for the message
     * body.
     */
    public abstract void shareTweet();
    public abstract String[] getDefaultElems(String[] shareWordings);
    public abstract StringBuilder getDefaultMessage(String[] shareWordings, String[] defElems);
    public abstract BasicNameValuePair getEmailDetails();
}
