/*
 * Settings screen that turns TripIt synchronisation on and off and controls its two sync options
 * and a manual import. onCreate sets the title and creates the TripitSession, and then initUI
 * binds the views, fills the labels, draws the state once and attaches the click handlers. The
 * master switch stores "TripitSynchronisation" as 0 or 1 in SettingsDataHelper. When it is
 * switched on without an authorized session, a login dialog runs first, and its success hands the
 * session tokens to DataLoader.authSocial. updateUI rebuilds every control from the stored flag,
 * session authorization and network availability, so each handler calls it after changing the
 * flag.
 */
package com.ik.flightherolib.information.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.externalservices.AuthException;
import com.ik.flightherolib.externalservices.AuthListener;
import com.ik.flightherolib.externalservices.tripit.SyncTripItHelper;
import com.ik.flightherolib.externalservices.tripit.TripItDialog;
import com.ik.flightherolib.externalservices.tripit.TripitSession;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.views.ProSwitch;
import com.ik.flightherolib.webdata.WebData;

public class SettingsTripitActivity extends BaseFragmentActivity {
    public ProSwitch tripitSwitch;
    public ProSwitch syncSwitch;
    public ProSwitch sharedSwitch;
    public TextView syncText;
    public TextView sharedText;
    public View syncItem;
    public View sharedItem;
    public TextView tripitValue;
    /**
     * Created in onCreate before initUI; the login callbacks and updateUI read and refresh its
     * tokens, so it must exist before the first updateUI call.
     */
    public TripitSession session;
    public View tripitImport;
    public View warning;
    public TextView tripImportText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tripit, true, false);
        AnalyticsHelper.getAnalyticsEngine().activityStart(this);
        String title = getResources().getString(R.string.settings);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A caller-supplied "TITLE_TEXT" extra replaces the default settings title; without
            // extras the default stays.
            title = extras.getString("TITLE_TEXT", title);
        }
        setTitle(title);

        // Must come before initUI, because updateUI dereferences the session on its first run.
        session = new TripitSession(this);

        initUI();
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The fields are assigned first because applyLabels and updateUI read them; the listeners are
     * attached after the first updateUI, so setting the initial checked states fires none of them.
     */
    public final void initUI() {
        tripitSwitch = (ProSwitch) findViewById(R.id.sw_tripit);
        syncSwitch = (ProSwitch) findViewById(R.id.sw_sync);
        sharedSwitch = (ProSwitch) findViewById(R.id.sw_shared);
        syncText = (TextView) findViewById(R.id.tv_sync);
        sharedText = (TextView) findViewById(R.id.tv_shared);
        syncItem = findViewById(R.id.item_sync);
        sharedItem = findViewById(R.id.item_shared);
        tripImportText = (TextView) findViewById(R.id.tv_trip_import);
        tripitImport = findViewById(R.id.tripit_import);
        tripitValue = (TextView) findViewById(R.id.value_tripit);
        warning = findViewById(R.id.warn);

        applyLabels();
        updateUI();

        tripitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored 0 means synchronisation is currently off, so this click is a request to
                // turn it on.
                if (SettingsDataHelper.getData("TripitSynchronisation") == 0) {
                    // The tokens are reset before the authorization check, so the branch below
                    // decides on the session state after the reset.
                    session.resetAccessToken();
                    if (!session.isAuthorized()) {
                        TripItDialog loginDialog = new TripItDialog(SettingsTripitActivity.this, true, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the login keeps the flag at 0, and the refresh
                                // returns the switch to unchecked.
                                SettingsDataHelper.saveSettingsData("TripitSynchronisation", 0);
                                updateUI();
                            }
                        });

                        loginDialog.setAuthListener(new AuthListener() {
                            @Override
                            public void onConnect() {
                                // The flag is saved before the server call returns, so the
                                // updateUI at the end of onConnect already sees synchronisation as
                                // on.
                                SettingsDataHelper.saveSettingsData("TripitSynchronisation", 1);
                                // Reuses the signed-in user's item when one exists; otherwise a
                                // blank UserItem carries only the TripIt tokens to the server.
                                UserItem user = new UserItem();

                                if (GlobalUser.getInstance().getUserItem() != null) {
                                    user = GlobalUser.getInstance().getUserItem();
                                }
                                user.tripitAccesstoken = session.getAccessToken();
                                user.tripitAccesstokenSecret = session.getTokenSecret();
                                // Captured now, so the sync decision in onResult uses the login
                                // state from the moment of connection.
                                final boolean loggedIn = GlobalUser.getInstance().isLoggedIn();
                                DataLoader.authSocial(SettingsTripitActivity.this, user, "tripit", new DataLoader.AsyncCallback() {

                                    @Override
                                    public void onResult(Object data) {
                                        SettingsDataHelper.saveSettingsData("TripitSynchronisation", 1);
                                        if (loggedIn) {
                                            // The full sync starts 1000 ms after the server
                                            // accepts the tokens, and only for a user who was
                                            // logged in at connect time.
                                            new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    SyncTripItHelper.getInstance().syncAll();
                                                }
                                            }, 1000L);
                                        }
                                    }
                                }, 0);
                                updateUI();
                            }

                            @Override
                            public void onError(AuthException error) {
                                // The application context keeps the toast independent of this
                                // activity's lifecycle; the flag goes back to 0 so the switch
                                // shows off.
                                Toast.makeText(FlightHero.getInstance(), error.getMessage(SettingsTripitActivity.this), Toast.LENGTH_LONG).show();
                                SettingsDataHelper.saveSettingsData("TripitSynchronisation", 0);
                                updateUI();
                            }
                        });
                        loginDialog.show();
                    } else {
                        // With the session already authorized after the reset, no dialog is
                        // needed: the flag is turned on and a full sync starts at once.
                        SettingsDataHelper.saveSettingsData("TripitSynchronisation", 1);
                        SyncTripItHelper.getInstance().syncAll();
                        updateUI();
                    }

                } else {
                    // Turning off only stores 0; the session tokens are left as they are.
                    SettingsDataHelper.saveSettingsData("TripitSynchronisation", 0);

                    updateUI();
                }
            }
        });

        syncSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click has already toggled the switch, so isChecked gives the new state to
                // store as 1 or 0 before a full sync runs with it.
                SettingsDataHelper.saveSettingsData("Synchronize completed flights", syncSwitch.isChecked() ? 1 : 0);

                SyncTripItHelper.getInstance().syncAll();

            }
        });

        sharedSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveSettingsData("Sync shared trips", sharedSwitch.isChecked() ? 1 : 0);
                SyncTripItHelper.getInstance().syncAll();
            }
        });

        tripitImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress view inside the import row is handed to the helper.
                SyncTripItHelper.getInstance().importFromTripIt(tripitImport.findViewById(R.id.progressTripitGet));
            }
        });
    }

    public final void updateUI() {
        // Restore the session from the user's stored tokens when sync is on but the session is empty
        if (SettingsDataHelper.isTripItSyncEnabled() && !session.isAuthorized()) {
            // The session is refilled from the tokens held on the global user item; this reads
            // getUserItem() without the null check that onConnect applies.
            session.storeAccessToken(GlobalUser.getInstance().getUserItem().tripitAccesstoken, GlobalUser.getInstance().getUserItem().tripitAccesstokenSecret);
        }

        // Both conditions are required; for example an authorized session with a stored 0 leaves
        // every TripIt control off.
        boolean enabled = session.isAuthorized() && SettingsDataHelper.isTripItSyncEnabled();

        if (enabled) {
            // Even when authorized and switched on, no network turns the whole screen off: the
            // master switch unchecked, options disabled, and import and warning hidden.
            enabled = WebData.isNetworkAvailable();
        } else {
            tripitSwitch.setChecked(false);
        }
        tripitSwitch.setChecked(enabled);
        syncSwitch.setEnabled(enabled);
        sharedSwitch.setEnabled(enabled);
        syncItem.setEnabled(enabled);
        sharedItem.setEnabled(enabled);

        tripitImport.setVisibility(enabled ? View.VISIBLE : View.GONE);
        warning.setVisibility(enabled ? View.VISIBLE : View.GONE);

        // The option switches show their stored value only while TripIt is enabled; otherwise they
        // appear unchecked whatever is stored.
        syncSwitch.setChecked(enabled && SettingsDataHelper.getData("Synchronize completed flights") > 0);
        sharedSwitch.setChecked(enabled && SettingsDataHelper.getData("Sync shared trips") > 0);

        tripitValue.setText(enabled ? R.string.switch_text_on : R.string.switch_text_off);
    }

    /**
     * Fills the static row labels from string arrays; tripit_pref must hold at least four entries
     * and settings_loc at least twenty-one.
     */
    public final void applyLabels() {
        String[] items = getResources().getStringArray(R.array.tripit_pref);
        TextView textView = (TextView) findViewById(R.id.value_delete);
        textView.setText(items[0]);

        syncText.setText(items[1]);
        sharedText.setText(getResources().getString(R.string.tp_shared));

        textView = (TextView) findViewById(R.id.value_del_compl);
        textView.setText(items[2]);

        textView = (TextView) findViewById(R.id.value_assoc);
        textView.setText(items[3]);

        tripImportText.setText(getResources().getStringArray(R.array.settings_loc)[20]);
    }
}
