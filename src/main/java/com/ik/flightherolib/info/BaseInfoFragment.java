/*
 * Base for the info-screen fragments. Each one gets its title and layout resources as arguments,
 * sets the activity title, and inflates that layout. The host activity must implement
 * BaseInfoMediator: onAttach casts the context to it, asks it for the items shown in a title-bar
 * dropdown, and forwards ACTION_CHANGE_ITEM picks back to it. Arguments must be set before
 * onCreate reads them.
 */
package com.ik.flightherolib.info;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.titlemenu.FragmentListActionProvider;
import com.ik.flightherolib.titlemenu.TitleMenuAction;
import com.ik.flightherolib.titlemenu.TitleMenuActionListener;
import com.ik.flightherolib.webdata.WebData;

import java.util.List;

/**
 * Base fragment for displaying airport/flight related information
 */
public abstract class BaseInfoFragment<T extends AbstractInfoActivity<?>> extends BaseFragment
                                                                          implements TitleMenuActionListener {

	/**
	 * Bundle keys shared by both setArguments overloads and onCreate.
	 */
	public static final String TITLE_RES = "TITLE_RES";
	public static final String LAYOUT_RES = "LAYOUT_RES";

	public BaseInfoMediator mediator;
	public FragmentListActionProvider actionProvider;

	public int titleRes;
	public int layoutRes;

	/**
	 * Shows a message and goes back when the network is unavailable
	 */
	public boolean checkCredentials() {
		if (!WebData.isNetworkAvailable()) {
			Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
			if (!onBackPressed() && getActivity() != null) {
				getActivity().onBackPressed();
			}
			return false;
		}
		return true;
	}

	@Override
	public boolean onBackPressed(){
		return false;
	}


	/**
	 * An unchecked cast, so the host activity must really be of type T or callers will fail with
	 * ClassCastException.
	 */
	public T getInnerActivity() {
		return (T) getActivity();
	}

	/**
	 * @return layout resource argument to display on the fragment
	 */
	public int getLayoutRes() {
		return layoutRes;
	}

	/**
	 * @return title resource argument for titlebar
	 */
	public int getTitleRes() {
		return titleRes;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void onAttach(Context context) {
	    super.onAttach(context);

		// Throws ClassCastException if the host does not implement BaseInfoMediator.
		mediator = (BaseInfoMediator) context;

	    //Create title menu action provider
	    actionProvider = new FragmentListActionProvider(context);
	    // The dropdown items are fetched once, at attach time; later changes on the mediator are
	    // not picked up here.
	    actionProvider.setItems(mediator.getItemsList(this));
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// retrieve passed arguments
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Each missing key falls back to the current field value, so setTitleRes or
			// setLayoutRes called before onCreate still takes effect.
			titleRes = bundle.getInt(TITLE_RES, titleRes);
			layoutRes = bundle.getInt(LAYOUT_RES, layoutRes);
		}
		setHasOptionsMenu(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The dropdown menu is added only when the mediator returned at least one item.
		if(!actionProvider.getItems().isEmpty()) {
			inflater.inflate(R.menu.menu_dropdown, menu);
			actionProvider.setListener(this);
			MenuItem item = menu.findItem(R.id.menu_flights_dropdown_list);
			MenuItemCompat.setActionProvider(item, actionProvider);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getActivity().setTitle(titleRes);
		return inflater.inflate(layoutRes, container, false);
	}

	/**
	 * Inflates layouts with the host activity's inflater.
	 */
	@NonNull
	@Override
	public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
		// Returns the host activity's inflater instead of creating one, so it needs the fragment
		// to be attached.
		return getActivity().getLayoutInflater();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMenuActionReceived(TitleMenuAction action) {

		switch (action) {
		case ACTION_CHANGE_ITEM:
			// The action's "item" parameter must be a BaseInfoItem, or the cast throws.
			mediator.onNewItemSelected((BaseInfoItem) action.getParam("item"));
			break;
		default:
			break;
		}
	}

	/**
	 * Convenience method for passing arguments using object wrapper
	 */
	public void setArguments(BaseInfoInitial initialParam) {
		// Copies both resource ids from the wrapper into a new arguments bundle, replacing any
		// arguments set before.
		Bundle args = new Bundle();
		args.putInt(TITLE_RES, initialParam.getTitleResId());
		args.putInt(LAYOUT_RES, initialParam.getLayoutResId());

		setArguments(args);
	}

	public void setLayoutRes(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	public void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
	}

	/**
	 * Convenience method for passing arguments
	 */
	public void setArguments(int titleRes, int layoutRes) {
		// Stores both ids under the same keys that onCreate reads.
		Bundle args = new Bundle();
		args.putInt(TITLE_RES, titleRes);
		args.putInt(LAYOUT_RES, layoutRes);
		setArguments(args);
	}

	/**
	 * Interface for classes that act as mediators for this type of fragment - choose item event
	 */
	public interface BaseInfoMediator {
		void onNewItemSelected(BaseInfoItem item);

        List<BaseInfoItem> getItemsList(Fragment fragment);
    }

}
