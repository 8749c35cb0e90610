/*
 * Signs a user in with email and password. The sign-in button checks the network first, then
 * disables both buttons and checks the email format and that the password is not empty. It then
 * passes a user item and whoCall to the data loader's email authentication. whoCall comes from the
 * arguments set by newInstance. After a login that succeeds, it travels in an AuthorizationEvent
 * posted on the bus, and then the hosting activity finishes. The forgot-password button swaps in
 * the restore screen, and the soft keyboard is hidden on pause.
 */
package com.ik.flightherolib.info.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.info.BaseSignFragment;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.webdata.WebData;

import java.util.TimerTask;

public class SignInFragment extends BaseSignFragment {
    public static final String TAG = SignInFragment.class.getName();
    public EditText emailEdit;
    public EditText passwordEdit;
    public ProgressBar progressBar;
    public Button signInButton;
    public Button forgotPasswordButton;
    /**
     * Caller identifier read from the arguments in onCreate and passed unchanged to authentication
     * and to the authorization event; it stays 0 when there are no arguments.
     */
    public int whoCall;

    public SignInFragment() {
        super(R.layout.fragment_signin);
    }

    public static SignInFragment newInstance(int whoCall) {
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putInt("WHO_CALL", whoCall);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            this.whoCall = b.getInt("WHO_CALL");
        }
        // Sets the activity title here, so it changes as soon as the fragment is created, before
        // its view exists.
        getActivity().setTitle(getResources().getString(R.string.login_email));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_indeterminante);
        initUI(view);
        // Must follow initUI, which assigns emailEdit.
        emailEdit.clearFocus();
    }

    @Override
    public void onPause() {
        // Hides the keyboard for whichever view has focus, so it does not stay open after this
        // screen pauses; both null checks avoid calls when the fragment is detached or nothing has
        // focus.
        if (getActivity() != null) {
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void initUI(final View view) {

        emailEdit = (EditText) view.findViewById(R.id.email_edt);
        passwordEdit = (EditText) view.findViewById(R.id.password_edt);
        signInButton = (Button) view.findViewById(R.id.sign_in_btn);
        forgotPasswordButton = (Button) view.findViewById(R.id.fgt_pass);

        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress bar is shown before any check; every failure branch below hides it
                // again.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                // Without a network the buttons were never disabled, so only the progress bar is
                // hidden in that branch.
                if (WebData.isNetworkAvailable()) {
                    disableButtons();
                    if (FlightHeroUtils.isValidEmail(emailEdit.getText().toString()) &&
                            !passwordEdit.getText().toString().isEmpty()) {

                        // The stored global user item is reused and changed in place when present;
                        // a new item is made only when none exists.
                        UserItem userItem = GlobalUser.getInstance().getUserItem();
                        if (userItem == null) {
                            userItem = new UserItem();
                        }

                        userItem.email = emailEdit.getText().toString();
                        userItem.password = passwordEdit.getText().toString();

                        DataLoader.authEmail(getContext(), userItem, new DataLoader.AsyncCallback<Boolean>() {
                            @Override
                            public void onResult(final Boolean success) {
                                // The callback can come after the fragment has detached; it then
                                // returns without touching any view.
                                final Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                // View updates are moved to the UI thread, because the callback is
                                // not assumed to run on it.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success) {
                                            // The event is posted and the activity finished only
                                            // when the global user also reports being logged in.
                                            if (GlobalUser.getInstance().isLoggedIn()) {
                                                BusProvider.post(new AuthorizationEvent(true, whoCall));
                                                progressBar.setVisibility(View.GONE);
                                                activity.finish();
                                            }
                                        } else {
                                            progressBar.setVisibility(View.GONE);
                                            enableButtons();
                                        }
                                    }
                                });
                            }
                        }, whoCall);
                    } else {
                        FlightHero.showToast(getResources().getString(R.string.complete_fields), false);
                        progressBar.setVisibility(View.GONE);
                        enableButtons();
                    }
                } else {
                    FlightHero.showToast(getResources().getString(R.string.inet_off), true);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(RestorePasswordFragment.newInstance(), true);
            }
        });
    }

    /**
     * Goes through runOnUiThread so it can be called from any thread; the TimerTask is used only
     * as a Runnable and is never scheduled.
     */
    public final void enableButtons() {
        getActivity().runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                signInButton.setEnabled(true);
                forgotPasswordButton.setEnabled(true);
            }
        });
    }

    /**
     * Same threading as enableButtons; called before validation, so each failure path must call
     * enableButtons to unlock the screen.
     */
    public final void disableButtons() {
        getActivity().runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                signInButton.setEnabled(false);
                forgotPasswordButton.setEnabled(false);
            }
        });
    }
}
