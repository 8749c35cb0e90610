/*
 * Hosts the authorization fragment and closes itself once an authorization event reports a
 * logged-in user. It also reposts every activity result on the event bus. The WHO_CALL extra is
 * passed to the fragment; when it marks the welcome screen, the toolbar's close icon is removed. A
 * back-stack listener shows a back arrow while fragments are stacked and restores the root icon
 * when the stack empties. The bus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.ik.flightherolib.information.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.squareup.otto.Subscribe;

public class AuthorizeActivity extends BaseFragmentActivity {
    public static final String WHO_CALL = "WHO_CALL";
    public int whoCall;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity handles no request code itself; reposting lets subscribers on the bus react
        // to the result.
        BusProvider.post(new ActivityResultEvent(requestCode, resultCode, data));
    }

    @Subscribe
    public void onAuthorise(AuthorizationEvent event) {
        // Both checks must pass, so an authorized event is ignored while the global user does not
        // report being logged in.
        if (event.isAuthorized && GlobalUser.getInstance().isLoggedIn()){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize, false, false);
        BusProvider.register(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extra, getInt returns 0, and with no bundle whoCall keeps its default of 0.
            whoCall = bundle.getInt(WHO_CALL);
            if(whoCall == AuthorizationEvent.FROM_WELCOME){
                getToolbar().setNavigationIcon(null);
            }
        }

        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.auth_fragment, AuthorizeFragment.newInstance(whoCall)).commit();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0){
                    getToolbar().setNavigationIcon(R.drawable.icn_white_back1);
                }else{
                    // At the root, callers from the welcome screen get no navigation icon and
                    // everyone else gets close; the title is cleared either way.
                    getToolbar().setNavigationIcon(whoCall == AuthorizationEvent.FROM_WELCOME ? null : getResources().getDrawable(R.drawable.icn_white_close));
                    setTitle("");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }


    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icn_white_close);
        // Navigation clicks go through onBackPressed, so the back arrow pops a stacked fragment
        // and the close icon finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
