/*
 * Runs a four-page introduction in a pager with swiping turned off, so only the Next button moves
 * forward. The current page is committed to the app's SharedPreferences under "welcome_page" on
 * every selection and restored when the dialog is built, which lets a later dialog resume there.
 * Skip, or Next on the last page, sets "no_longer_offer" and resets the page to 0. The last Next
 * also starts authorization for a signed-out user before closing.
 */
package com.ik.flightherolib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.views.ViewPagerExt;

public class WelcomeDialog extends Dialog {

	public Button nextButton;
	public ViewPagerExt pager;
	/**
	 * Set to true as soon as the dialog is constructed, and nothing here resets it.
	 */
	public boolean isShow = false;

	public class InfoPagerAdapter extends PagerAdapter {

		public int[] layoutIds = new int[]{
				R.layout.infodialog1,
				R.layout.infodialog2,
				R.layout.infodialog3,
				R.layout.infodialog4
		};

		 public InfoPagerAdapter() {
	        // Runs when the dialog constructor builds the adapter, after the constructor's own
	        // setContentView. The content is therefore inflated a second time, and the later
	        // findViewById calls see this copy.
	        setContentView(R.layout.infodialog_main);
		}

		@Override
		public int getCount() {
			return layoutIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position){
			View v = getLayoutInflater().inflate(layoutIds[position], null);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int pos, Object view) {
			container.removeView((View)view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	public WelcomeDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		isShow = true;
		setContentView(R.layout.infodialog_main);
		final InfoPagerAdapter adapter = new InfoPagerAdapter();
		pager = (ViewPagerExt) findViewById(R.id.info_pager);
		Button skipButton = (Button) findViewById(R.id.bt_skip);
		nextButton = (Button) findViewById(R.id.bt_next);
		pager.setSwipeEnabled(false);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int position) {
				// On the last index, count minus one, the button shows the closing label, and
				// every other page shows the next label.
				if(position == adapter.getCount()-1){
					nextButton.setText(getContext().getResources().getString(R.string.welcome_msg_btn));
				}else{
					nextButton.setText(getContext().getResources().getString(R.string.next));
				}

				// commit writes synchronously, so the saved page is on disk before the handler
				// returns.
				FlightHero.getInstance().
						getSharedPreferences(FlightHero.getInstance().getPackageName(), Context.MODE_PRIVATE).
						edit().
						putInt("welcome_page", position).
						commit();
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		int currPage = FlightHero.getInstance().
				getSharedPreferences(FlightHero.getInstance().getPackageName(), Context.MODE_PRIVATE).
				getInt("welcome_page", 0);
		// Resumes at the saved page, or at 0 when none is stored.
		pager.setCurrentItem(currPage);
		adapter.notifyDataSetChanged();
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = FlightHero.getInstance().
						getSharedPreferences(FlightHero.getInstance().getPackageName(), Context.MODE_PRIVATE).
						edit();
				editor.putBoolean("no_longer_offer", true);
				editor.putInt("welcome_page", 0);
				editor.commit();
				dismiss();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With four pages, indexes 0–2 advance by one and index 3 finishes.
				if(pager.getCurrentItem() < adapter.getCount() - 1){
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}else{
                    if(!GlobalUser.getInstance().isLoggedIn()){
                        ActionsController.startAuthorize(getContext(), AuthorizationEvent.FROM_WELCOME);
                    }
					SharedPreferences.Editor editor = FlightHero.getInstance().
							getSharedPreferences(FlightHero.getInstance().getPackageName(), Context.MODE_PRIVATE).
							edit();
					editor.putBoolean("no_longer_offer", true);
					editor.putInt("welcome_page", 0);
					editor.commit();
					// Closing is delayed by 200 ms on the button's handler, after authorization
					// has been started.
					nextButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					}, 200);
				}
			}
		});
	}
}
