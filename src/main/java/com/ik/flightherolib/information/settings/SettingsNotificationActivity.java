/*
 * Shows and edits push-notification preferences stored through SettingsDataHelper: a master
 * switch, a delivery-type dialog kept as a bit mask under "Notification", and six switches for
 * single events. onCreate sets the layout and title, then initUI binds the views, fills the fixed
 * labels, runs updateUI once and only then attaches listeners. Each change is saved at once. The
 * master switch and the dialog's Save also re-run updateUI, which enables, disables and re-checks
 * the rows from stored values. The time, status and terminal/gate rows depend on the master switch
 * alone. The message, friend and review rows also need a logged-in GlobalUser.
 */
package com.ik.flightherolib.information.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.views.ProSwitch;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class SettingsNotificationActivity extends BaseFragmentActivity {

    /**
     * Row containers. soundItem opens the delivery-type dialog. The others are enabled or disabled
     * by updateUI together with their switches.
     */
    public View soundItem, timeItem, statusItem, termGateItem, messageItem, friendItem, reviewItem;
    /**
     * notifySwitch is the master switch. Each of the others saves its own "Push Notification ..."
     * key as 1 or 0.
     */
    public ProSwitch notifySwitch, timeSwitch, statusSwitch, termGateSwitch, messageSwitch, friendSwitch, reviewSwitch;
    /**
     * Row titles, set once by populateLabels and never changed afterwards.
     */
    public TextView typeText, timeText, statusText, termGateText, messageText, friendText, reviewText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notification, true, false);
        AnalyticsHelper.getAnalyticsEngine().activityStart(this);
        String tempTitle = getResources().getString(R.string.settings);
        Bundle extras = getIntent().getExtras();
        // Uses the "TITLE_TEXT" extra when present; otherwise the settings string, both when there
        // are no extras and when the key is absent.
        setTitle(extras != null ? extras.getString("TITLE_TEXT", tempTitle) : tempTitle);
        // Must follow setContentView, since initUI looks up every view in that layout.
        initUI();
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        // Makes the toolbar's navigation icon act like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void initUI() {
        notifySwitch = (ProSwitch) findViewById(R.id.sw_notify);
        soundItem = findViewById(R.id.notify_sound);

        timeItem = findViewById(R.id.item_time);
        statusItem = findViewById(R.id.item_status);
        termGateItem = findViewById(R.id.item_term_gate);
        messageItem = findViewById(R.id.item_message);
        friendItem = findViewById(R.id.item_friend);
        reviewItem = findViewById(R.id.item_review);

        timeSwitch = (ProSwitch) findViewById(R.id.sw_time);
        statusSwitch = (ProSwitch) findViewById(R.id.sw_status);
        termGateSwitch = (ProSwitch) findViewById(R.id.sw_term_gate);
        messageSwitch = (ProSwitch) findViewById(R.id.sw_message);
        friendSwitch = (ProSwitch) findViewById(R.id.sw_friend);
        reviewSwitch = (ProSwitch) findViewById(R.id.sw_review);

        typeText = (TextView) findViewById(R.id.tv_type);
        timeText = (TextView) findViewById(R.id.tv_time);
        statusText = (TextView) findViewById(R.id.tv_status);
        termGateText = (TextView) findViewById(R.id.tv_term_gate);
        messageText = (TextView) findViewById(R.id.tv_message);
        friendText = (TextView) findViewById(R.id.tv_friend);
        reviewText = (TextView) findViewById(R.id.tv_review);

        // Labels and the first sync run before any listener is attached, so the setChecked calls
        // in updateUI happen with no handlers in place yet.
        populateLabels();
        updateUI();
        notifySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean checked) {
                // Stores 1 or 0 for the master switch, then refreshUI re-enables or disables the
                // dependent rows and re-checks them from their stored values.
                SettingsDataHelper.saveSettingsData("Push Notification", checked ? 1 : 0);
                refreshUI(SettingsNotificationActivity.this);
            }
        });

        soundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bits 2, 4, 8 and 16 mark the on, off, vibration and sound options
                int noty = SettingsDataHelper.getSharedSettings().getInt("Notification", 0);
                // Indexes 0 to 3 of this array label On, Off, Vibration and Sound.
                // updateSettingsValues reads the same array in the same order for its summary.
                String[] labels = getResources().getStringArray(R.array.notif);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_notify_sound, null, false);
                CheckBox switchOff = (CheckBox) view.findViewById(R.id.sw_off);
                CheckBox switchOn = (CheckBox) view.findViewById(R.id.sw_on);
                CheckBox switchVibration = (CheckBox) view.findViewById(R.id.sw_vibro);
                CheckBox switchSound = (CheckBox) view.findViewById(R.id.sw_sound);
                switchOn.setText(labels[0]);
                switchOff.setText(labels[1]);
                switchVibration.setText(labels[2]);
                switchSound.setText(labels[3]);
                // Each checkbox starts from its own bit. For example, a stored value of 24 (8 +
                // 16) checks Vibration and Sound and leaves On and Off clear.
                if ((noty & 2) == 2) {
                    switchOn.setChecked(true);
                }
                if ((noty & 4) == 4) {
                    switchOff.setChecked(true);
                }
                if ((noty & 8) == 8) {
                    switchVibration.setChecked(true);
                }
                if ((noty & 16) == 16) {
                    switchSound.setChecked(true);
                }
                // On excludes the rest: checking it clears Off, Vibration and Sound, and
                // unchecking it checks all three.
                switchOn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchOff.setChecked(!switchOn.isChecked());
                        switchVibration.setChecked(!switchOn.isChecked());
                        switchSound.setChecked(!switchOn.isChecked());
                    }
                });
                // Off is the opposite of On: checking it clears On and checks Vibration and Sound,
                // and unchecking it clears those two and checks On.
                switchOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchOn.setChecked(!switchOff.isChecked());
                        switchVibration.setChecked(switchOff.isChecked());
                        switchSound.setChecked(switchOff.isChecked());
                    }
                });
                // Picking Vibration implies the Off mode, so Off is forced on and On cleared.
                // Unchecking Vibration leaves the other boxes as they are.
                switchVibration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (switchVibration.isChecked()) {
                            switchOff.setChecked(true);
                            switchOn.setChecked(false);
                        }
                    }
                });

                // Same rule as Vibration: checking Sound forces Off on and clears On.
                switchSound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (switchSound.isChecked()) {
                            switchOff.setChecked(true);
                            switchOn.setChecked(false);
                        }
                    }
                });

                // The checkboxes live only in this inflated dialog view. Nothing is written to
                // settings until Save is pressed.
                new MaterialDialog.Builder(SettingsNotificationActivity.this)
                        .title(R.string.type)
                        .customView(view, true)
                        .positiveText(R.string.save)
                        .negativeText(R.string.cancel)
                        .onAny(new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Any other button, such as Cancel, leaves the stored mask as it
                                // was.
                                if (which == DialogAction.POSITIVE) {
                                    // Collects the indexes of the checked boxes, 0 to 3. The saved
                                    // value is read back in this class as bits 2, 4, 8 and 16 for
                                    // those indexes.
                                    List<Integer> vals = new ArrayList<>();
                                    if (switchOn.isChecked()) {
                                        vals.add(0);
                                    }
                                    if (switchOff.isChecked()) {
                                        vals.add(1);
                                    }
                                    if (switchVibration.isChecked()) {
                                        vals.add(2);
                                    }
                                    if (switchSound.isChecked()) {
                                        vals.add(3);
                                    }
                                    SettingsDataHelper.saveSettingsData("Notification", SettingsUtils.getBytewiseValue(vals.toArray(new Integer[vals.size()])));

                                    // Other bus listeners learn that the delivery type changed;
                                    // here the summary line is refreshed and the dependent
                                    // switches are set again from the master and login state.
                                    BusProvider.INSTANCE.post(new SettingsEvent("Notification"));
                                    refreshUI(SettingsNotificationActivity.this);
                                }
                            }
                        })
                        .theme(Theme.LIGHT)
                        .show();
            }
        });
        // The event switches save on click and do not refresh the screen, because no other row
        // depends on them.
        timeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveSettingsData("Push Notification time changed", timeSwitch.isChecked() ? 1 : 0);
            }
        });
        statusSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveSettingsData("Push Notification status changed", statusSwitch.isChecked() ? 1 : 0);
            }
        });
        termGateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveSettingsData("Push Notification terminal or gate changed", termGateSwitch.isChecked() ? 1 : 0);
            }
        });
        messageSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveSettingsData("Push Notification message", messageSwitch.isChecked() ? 1 : 0);
            }
        });
        friendSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveSettingsData("Push Notification friends", friendSwitch.isChecked() ? 1 : 0);
            }
        });
        reviewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDataHelper.saveSettingsData("Push Notification review", reviewSwitch.isChecked() ? 1 : 0);
                // Logs the switch state and the value read back right after the save, to show
                // whether they agree.
                L.log("swReview.isChecked()", reviewSwitch.isChecked());
                L.log("SettingsDataHelper.getData(SettingsDataHelper.PH_REVIEW) > 0", SettingsDataHelper.getData("Push Notification review"));
            }
        });
    }

    /**
     * Writes the On/Off text for the master switch and the delivery-type summary, then checks each
     * switch from its raw stored value. This ignores the master switch and login state; updateUI
     * applies those afterwards.
     */
    public final void updateSettingsValues() {
        setViewText(R.id.value_notify, getResources().getString(SettingsDataHelper.getData("Push Notification") > 0 ?
                R.string.switch_text_on :
                R.string.switch_text_off));

        SharedPreferences sharedSettings = SettingsDataHelper.getSharedSettings();
        // A missing key reads as 0, which sets no bit and gives an empty summary.
        int notificationType = sharedSettings.getInt("Notification", 0);
        String[] values = getResources().getStringArray(R.array.notif);
        String summary = "";
        // Builds "label + " for each set bit. For example, 24 gives values[2] + " + " + values[3]
        // + " + " before trimming.
        summary += (notificationType & 2) == 2 ? values[0] + " + " : "";
        summary += (notificationType & 4) == 4 ? values[1] + " + " : "";
        summary += (notificationType & 8) == 8 ? values[2] + " + " : "";
        summary += (notificationType & 16) == 16 ? values[3] + " + " : "";
        // Drops the trailing separator, so 24 ends as values[2] + " + " + values[3]. An empty
        // summary is left unchanged.
        if (summary.endsWith(" + ")) {
            summary = summary.substring(0, summary.length() - " + ".length());
        }

        setViewText(R.id.value_type, summary);

        notifySwitch.setChecked(SettingsDataHelper.getData("Push Notification") > 0);
        timeSwitch.setChecked(SettingsDataHelper.getData("Push Notification time changed") > 0);
        statusSwitch.setChecked(SettingsDataHelper.getData("Push Notification status changed") > 0);
        termGateSwitch.setChecked(SettingsDataHelper.getData("Push Notification terminal or gate changed") > 0);
        messageSwitch.setChecked(SettingsDataHelper.getData("Push Notification message") > 0);
        friendSwitch.setChecked(SettingsDataHelper.getData("Push Notification friends") > 0);
        reviewSwitch.setChecked(SettingsDataHelper.getData("Push Notification review") > 0);
    }

    /**
     * Enables or disables each row from the master value and login state, then shows disabled rows
     * as unchecked.
     */
    public final void updateUI() {
        boolean notificationStatus = SettingsDataHelper.getData("Push Notification") > 0;
        boolean logged = GlobalUser.getInstance().isLoggedIn();
        // The message, friend and review rows need both a logged-in user and the master switch on.
        boolean loggedAndStatus = logged && notificationStatus;
        // Called first so that the gated setChecked calls below override the raw checked states it
        // sets.
        updateSettingsValues();
        soundItem.setEnabled(notificationStatus);

        timeSwitch.setEnabled(notificationStatus);
        statusSwitch.setEnabled(notificationStatus);
        termGateSwitch.setEnabled(notificationStatus);
        messageSwitch.setEnabled(loggedAndStatus);
        friendSwitch.setEnabled(loggedAndStatus);
        reviewSwitch.setEnabled(loggedAndStatus);

        timeItem.setEnabled(notificationStatus);
        statusItem.setEnabled(notificationStatus);
        termGateItem.setEnabled(notificationStatus);
        messageItem.setEnabled(loggedAndStatus);
        friendItem.setEnabled(loggedAndStatus);
        reviewItem.setEnabled(loggedAndStatus);

        // A disabled row shows unchecked even when its stored value is 1. The stored value is left
        // alone, so turning the master switch back on shows the row checked again.
        timeSwitch.setChecked(notificationStatus && SettingsDataHelper.getData("Push Notification time changed") > 0);
        statusSwitch.setChecked(notificationStatus && SettingsDataHelper.getData("Push Notification status changed") > 0);
        termGateSwitch.setChecked(notificationStatus && SettingsDataHelper.getData("Push Notification terminal or gate changed") > 0);
        messageSwitch.setChecked(loggedAndStatus && SettingsDataHelper.getData("Push Notification message") > 0);
        friendSwitch.setChecked(loggedAndStatus && SettingsDataHelper.getData("Push Notification friends") > 0);
        reviewSwitch.setChecked(loggedAndStatus && SettingsDataHelper.getData("Push Notification review") > 0);
    }

    /**
     * Sets the fixed titles and the summary lines of the event rows. Only entries 1 to 3 of each
     * string array are used.
     */
    public final void populateLabels() {
        String[] notify = getResources().getStringArray(R.array.settings_gcm);
        String[] userNotify = getResources().getStringArray(R.array.settings_user_gcm);
        typeText.setText(getResources().getString(R.string.type));
        timeText.setText(getResources().getString(R.string.time));
        statusText.setText(getResources().getString(R.string.status));
        termGateText.setText(getResources().getString(R.string.term_or_gate));
        messageText.setText(getResources().getString(R.string.messages_title));
        friendText.setText(getResources().getString(R.string.friends));
        reviewText.setText(getResources().getString(R.string.reviews));

        setViewText(R.id.value_time, notify[1]);
        setViewText(R.id.value_status, notify[2]);
        setViewText(R.id.value_term_gate, notify[3]);

        setViewText(R.id.value_message, userNotify[1]);
        setViewText(R.id.value_friend, userNotify[2]);
        setViewText(R.id.value_review, userNotify[3]);
    }

    /**
     * Skips null text. Any id passed in must name a TextView in the current layout.
     */
    public final void setViewText(int id, String text) {
        if (text != null) {
            ((TextView) findViewById(id)).setText(text);
        }
    }

    /**
     * Static wrappers that let the anonymous listeners, or any other caller, refresh a given
     * instance.
     */
    public static void refreshUI(SettingsNotificationActivity act) {
        act.updateUI();
    }

    public static void refreshSettingsValues(SettingsNotificationActivity act) {
        act.updateSettingsValues();
    }

    /**
     * Static accessors to the event switches of a given instance. They are null until initUI has
     * run.
     */
    public static ProSwitch getTimeSwitch(SettingsNotificationActivity act) {
        return act.timeSwitch;
    }

    public static ProSwitch getStatusSwitch(SettingsNotificationActivity act) {
        return act.statusSwitch;
    }

    public static ProSwitch getTermGateSwitch(SettingsNotificationActivity act) {
        return act.termGateSwitch;
    }

    public static ProSwitch getMessageSwitch(SettingsNotificationActivity act) {
        return act.messageSwitch;
    }

    public static ProSwitch getFriendSwitch(SettingsNotificationActivity act) {
        return act.friendSwitch;
    }

    public static ProSwitch getReviewSwitch(SettingsNotificationActivity act) {
        return act.reviewSwitch;
    }
}
