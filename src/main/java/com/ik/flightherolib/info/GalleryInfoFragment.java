/*
 * A gallery used inside an info screen that adds a dropdown of items to the options menu. Its
 * factories set only the arguments, with no photo list; onCreateView instead takes the photos from
 * the hosting activity and fills the dropdown from the mediator, and only then hands off to the
 * parent's view setup. The hosting activity must implement both BaseInfoFragment.BaseInfoMediator
 * and ActivityGalleryBinder. Choosing an item in the dropdown is passed back to the mediator.
 */
package com.ik.flightherolib.info;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.titlemenu.FragmentListActionProvider;
import com.ik.flightherolib.titlemenu.TitleMenuAction;
import com.ik.flightherolib.titlemenu.TitleMenuActionListener;
import com.ik.flightherolib.webdata.WebData;

@SuppressLint("ValidFragment")
public class GalleryInfoFragment extends GalleryFragment implements TitleMenuActionListener {
	public FragmentListActionProvider actionProvider;
	public BaseInfoFragment.BaseInfoMediator mediator;

	public static GalleryInfoFragment newInstance(final int position, final int titleResId, final int colorResId) {
		return newInstance(position, titleResId, null, colorResId);
	}

	public static GalleryInfoFragment newInstance(final int position, final int titleResId, String transactionFromScreen, final int colorResId) {
		final GalleryInfoFragment fragment = new GalleryInfoFragment();
		fragment.setArguments(position, FlightHero.getInstance().getString(titleResId), transactionFromScreen, colorResId);
		return fragment;
	}

	public static GalleryInfoFragment newInstance(final int position, final String title, final int colorResId) {
		return newInstance(position, title, null, colorResId);
	}

	public static GalleryInfoFragment newInstance(final int position, final String title, final String transactionFromScreen, final int colorResId) {
		final GalleryInfoFragment fragment = new GalleryInfoFragment();
		fragment.setArguments(position, title, transactionFromScreen, colorResId);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the dropdown never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_dropdown, menu);
		// Relies on actionProvider having been created in onCreateView; this fragment becomes the
		// listener that receives its item actions.
		actionProvider.setListener(this);
		MenuItem menuItem = menu.findItem(R.id.menu_flights_dropdown_list);
		MenuItemCompat.setActionProvider(menuItem, actionProvider);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both casts throw ClassCastException if the hosting activity lacks either interface.
		mediator = (BaseInfoFragment.BaseInfoMediator) getActivity();
		actionProvider = new FragmentListActionProvider(getActivity());
		actionProvider.setItems(mediator.getItemsList(this));
		// Must be set before super.onCreateView, which builds the pager only when photoList is
		// non-null.
		photoList = ((ActivityGalleryBinder) getActivity()).getPhotoList();

		// Only warns; the gallery is still built, and pages whose images cannot load show the
		// failure toast.
		if (!WebData.isNetworkAvailable()) {
			Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onMenuActionReceived(TitleMenuAction menuAction) {
		switch (menuAction) {
		case ACTION_CHANGE_ITEM:
			// Only item changes are forwarded, with the chosen item taken from the action's "item"
			// parameter; other actions are ignored.
			mediator.onNewItemSelected((BaseInfoItem) menuAction.getParam("item"));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
