/*
 * Lets the user edit either their full name or their nickname on the shared GlobalUser record,
 * then sends the change to the server. The EDIT_MODE int extra, read once at creation, picks which
 * label and starting text are shown and which branch the save action runs. Saving first writes the
 * new value into the user item, then calls DataLoader.updateUser. On success it caches the user
 * and closes with RESULT_OK; on failure it restores the old values and stays open. Back, the
 * toolbar close icon and the home item all close through onBackPressed, so the soft keyboard is
 * hidden first.
 */
package com.ik.flightherolib.information.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.rest.DataLoader;

@SuppressWarnings("ConstantConditions")
public class ChangeNameActivity extends BaseFragmentActivity {

    /**
     * Intent extra key read in onCreate; its int value is compared against CHANGE_NAME and
     * CHANGE_NICK.
     */
    public static String EDIT_MODE = "edit_mode";
    public static int CHANGE_NAME = 0;
    public static int CHANGE_NICK = 1;

    /**
     * Stays CHANGE_NAME when there are no extras or no EDIT_MODE entry; any value other than the
     * two constants shows the nickname label and text, and the save action then takes neither
     * branch.
     */
    public int editMode = CHANGE_NAME;

    public EditText nameInput;

    @Override
    public void onBackPressed() {

        // Uses the input field's window token so the keyboard is closed together with the screen.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_name_fragment, true, false);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            editMode = b.getInt(EDIT_MODE, CHANGE_NAME);
        }

        nameInput = (EditText) findViewById(R.id.user_name);

        TextView tv = (TextView) findViewById(R.id.tv);
        tv.setText(editMode == CHANGE_NAME ? getResources().getString(R.string.full_name) : getResources().getString(R.string.nickname));
        // Name mode prefills "name surname" joined by one space, which the save action later
        // splits on whitespace.
        nameInput.setText(editMode == CHANGE_NAME ? GlobalUser.getInstance().getUserItem().name + " " + GlobalUser.getInstance().getUserItem().surname : GlobalUser.getInstance().getUserItem().nickName);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameInput, 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            String name = nameInput.getText().toString();
            if (editMode == CHANGE_NAME) {
                // Trims, then splits on the first run of whitespace into at most two parts: "John
                // Ronald Smith" gives name "John" and surname "Ronald Smith"; blank input gives
                // one empty string.
                String[] nameData = name.trim().split("\\s+", 2);
                // The old values are kept so that a rejected input and a failed server update can
                // both restore the user item.
                final String oldName = GlobalUser.getInstance().getUserItem().name;
                final String oldSurname = GlobalUser.getInstance().getUserItem().surname;

                // The first part must have at least two characters; "J Smith" shows the enter-name
                // toast and changes nothing.
                if (nameData.length > 0 && nameData[0] != null && nameData[0].length() >= 2) {
                    GlobalUser.getInstance().getUserItem().name = nameData[0];
                } else {
                    FlightHero.showToast(getResources().getString(R.string.enter_name), false);
                    return false;
                }
                // The surname must exist and have two or more characters; name was already
                // overwritten above, so it is reset to oldName before returning, leaving the user
                // item as it was.
                if (nameData.length > 1 && nameData[1].length() >= 2) {
                    GlobalUser.getInstance().getUserItem().surname = nameData[1];
                } else {
                    GlobalUser.getInstance().getUserItem().name = oldName;
                    FlightHero.showToast(getResources().getString(R.string.enter_surname), false);
                    return false;
                }

                // The shared user item already holds the new values when sent; the callback
                // decides whether they stay.
                DataLoader.updateUser(GlobalUser.getInstance().getUserItem(), new DataLoader.AsyncCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean success) {
                        if (success) {
                            GlobalUser.getInstance().cacheUser(GlobalUser.getInstance().getUserItem());
                        } else {
                            // On failure both fields go back to their old values, and the activity
                            // stays open with no result set.
                            GlobalUser.getInstance().getUserItem().name = oldName;
                            GlobalUser.getInstance().getUserItem().surname = oldSurname;
                            return;
                        }

                        // Reached only on success: reports RESULT_OK and closes through
                        // onBackPressed, which also hides the keyboard.
                        setResult(RESULT_OK, new Intent());
                        ChangeNameActivity.this.onBackPressed();
                    }
                });
            } else if (editMode == CHANGE_NICK) {
                // Rejects input made only of spaces; the nickname itself is stored untrimmed, with
                // its spaces.
                if (TextUtils.isEmpty(name.replace(" ", ""))) {
                    FlightHero.showToast(getResources().getString(R.string.enter_surname), false);
                    return false;
                }
                final String oldNick = GlobalUser.getInstance().getUserItem().nickName;
                // Written before the request, as in the name branch, and put back to oldNick in
                // the callback if the update fails.
                GlobalUser.getInstance().getUserItem().nickName = name;
                DataLoader.updateUser(GlobalUser.getInstance().getUserItem(), new DataLoader.AsyncCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean success) {
                        if (success) {
                            GlobalUser.getInstance().cacheUser(GlobalUser.getInstance().getUserItem());
                        } else {
                            GlobalUser.getInstance().getUserItem().nickName = oldNick;
                            return;
                        }

                        setResult(RESULT_OK, new Intent());
                        ChangeNameActivity.this.onBackPressed();
                    }
                });
            }
        } else if (item.getItemId() == android.R.id.home) {

            // The home item closes with RESULT_CANCELED.
            setResult(RESULT_CANCELED, new Intent());
            this.onBackPressed();
        }

        // Returns false for every item, handled or not.
        return false;
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        // The close icon also goes through onBackPressed, so the keyboard is hidden; no result is
        // set on this path.
        toolbar.setNavigationIcon(R.drawable.icn_white_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeNameActivity.this.onBackPressed();
            }
        });
    }
}
