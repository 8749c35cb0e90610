/*
 * Hosts LeaderBoardFragment inside a toolbar activity, and makes the toolbar's navigation button
 * act as back.
 */
package com.ik.flightherolib.information.account;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.main.LeaderBoardFragment;

public class LeaderBoardActivity extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two flags go to the base class's own setContentView variant.
        setContentView(R.layout.activity_leaderboard, false, true);

        try {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.fragment_content, new LeaderBoardFragment());
            // Allowing state loss keeps the commit from throwing if state was already saved. An
            // IllegalStateException is only printed.
            fragmentTransaction.commitAllowingStateLoss();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
