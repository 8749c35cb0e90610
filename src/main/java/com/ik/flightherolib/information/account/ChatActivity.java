/*
 * Hosts a single chat screen: it reads the chat partner from the "user" extra, places a
 * ChatFragment for that user in the content container, and makes the toolbar's navigation icon act
 * as Back.
 */
package com.ik.flightherolib.information.account;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.UserItem;

public class ChatActivity extends BaseFragmentActivity {

    public UserItem chatUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty_activity);

        Bundle bundle = getIntent().getExtras();
        // With no extras, no fragment is added and the container stays empty.
        if (bundle != null) {
            chatUser = bundle.getParcelable("user");

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // replace rather than add, so the container holds at most one chat fragment.
            ft.replace(R.id.content, ChatFragment.newInstance(chatUser));
            ft.commit();
        }
    }

    @Override
    public void onPrepareToolBar(Toolbar tb) {
        super.onPrepareToolBar(tb);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.onBackPressed();
            }
        });
    }
}
