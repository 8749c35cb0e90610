/*
 * Lets a logged-in user change their password. The change button requires both entries to be at
 * least six characters, and the old one must match the password held on the global user item
 * before DataLoader.changePassword is called. A true result shows a toast and goes back. The
 * forgot button swaps a restore-password fragment into the content area. The title comes from the
 * TITLE_TEXT extra, or the settings string if absent, and the soft keyboard is forced open on
 * start and hidden when leaving.
 */
package com.ik.flightherolib.information.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.info.account.RestorePasswordFragment;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.rest.DataLoader;

public class SettingsChangePassActivity extends BaseFragmentActivity {

    public EditText oldPassField;
    public EditText newPassField;
    public Button changeButton;
    public Button forgotButton;

    public final void initUI() {
        oldPassField = (EditText) findViewById(R.id.old_pass);
        newPassField = (EditText) findViewById(R.id.new_pass);
        changeButton = (Button) findViewById(R.id.bt_change);
        forgotButton = (Button) findViewById(R.id.bt_forgot);
        // Focuses the old-password field and forces the soft keyboard open; SHOW_FORCED keeps it
        // up until it is hidden explicitly.
        oldPassField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(oldPassField, 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields need at least 6 characters. For example, a 5-character entry such as
                // "abc12" in either field shows the min_pass toast and sends nothing.
                if (oldPassField.getText() != null && oldPassField.getText().length() >= 6 &&
                        newPassField.getText() != null && newPassField.getText().length() >= 6) {
                    // The old password is checked locally against the stored user item, so a
                    // mismatch shows a toast without any network request.
                    if (oldPassField.getText().toString().equals(GlobalUser.getInstance().getUserItem().password)) {
                        DataLoader.changePassword(oldPassField.getText().toString(), newPassField.getText().toString(), new DataLoader.AsyncCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean changed) {
                                // Only a true result closes the screen; false leaves the form open
                                // with no message.
                                if (changed) {
                                    FlightHero.showToast(getResources().getString(R.string.pass_changed), false);
                                    onBackPressed();
                                }
                            }
                        });
                    } else
                        FlightHero.showToast("Wrong old password", false);
                } else FlightHero.showToast(getResources().getString(R.string.min_pass), false);
            }
        });
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addToBackStack means back pops the restore fragment and returns to this form
                // instead of closing the activity.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, RestorePasswordFragment.newInstance()).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard forced open in initUI before going back; getCurrentFocus can be null,
        // so that case is skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pass_change, true, false);
        AnalyticsHelper.getAnalyticsEngine().activityStart(this);
        String title = getResources().getString(R.string.settings);
        Bundle bundle = getIntent().getExtras();
        // Without extras the default settings title is kept.
        if (bundle != null)
            title = bundle.getString(SettingsActivityNew.TITLE_TEXT, title);
        setTitle(title);
        initUI();
    }

    @Override
    public void onPrepareToolBar(Toolbar mToolbar) {
        super.onPrepareToolBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Static accessors that return the given activity's password fields.
     */
    public static EditText getOldPassField(SettingsChangePassActivity activity) {
        return activity.oldPassField;
    }

    public static EditText getNewPassField(SettingsChangePassActivity activity) {
        return activity.newPassField;
    }
}
