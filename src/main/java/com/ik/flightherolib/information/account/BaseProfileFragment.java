/*
 * Base class for the tabs of a profile pager. Each subclass inflates the layout resource passed
 * through its arguments. If that layout contains a SwipeRefreshLayout with id refresh, a
 * pull-to-refresh gesture hides the spinner and calls the subclass's refreshData;
 * startLoadIndicator and stopLoadIndicator control the spinner explicitly. The shown user comes
 * from the hosting BaseProfileActivity unless resetUser has stored a snapshot.
 */
package com.ik.flightherolib.information.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.UserItem;

public abstract class BaseProfileFragment extends BaseFragment {

    public static final String LAYOUT_RES = "layout_res";

    public int layoutRes;

    public SwipeRefreshLayout mSwipeRefreshLayout;

    public UserItem cachedUser;

    public int getLayoutRes() {
        return layoutRes;
    }

    /**
     * Returns null when the fragment is detached or hosted by any other activity type, so callers
     * must handle null.
     */
    public BaseProfileActivity getParentActivity(){
        if (getActivity() == null || !(getActivity() instanceof BaseProfileActivity))
            return null;

        return (BaseProfileActivity) getActivity();
    }

    /**
     * A user stored by resetUser takes priority. Without one, the activity's current user is
     * returned, and null is returned when there is no profile activity.
     */
    public UserItem getUser(){

        if (getParentActivity() == null) return null;

        if (cachedUser == null)
           return getParentActivity().getUserItem();

        return cachedUser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // The current layoutRes is the fallback, so a value set through setLayoutRes survives
            // when the arguments lack the key.
            this.layoutRes = bundle.getInt(LAYOUT_RES, this.layoutRes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // layoutRes must be a valid layout by this point, set through setArguments(int) or
        // setLayoutRes; otherwise inflation fails.
        return inflater.inflate(layoutRes, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);

        if (mSwipeRefreshLayout != null) {
            // Configure the refreshing colors
            mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(),
                    R.color.deep_sky_blue));

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Turns off the spinner shown by the gesture; a subclass can show it again
                    // through startLoadIndicator while refreshData loads.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    refreshData();
                }
            });
        }

    }

    public abstract void refreshData();

    /**
     * Saves the activity's current user so that getUser keeps returning it; it does nothing while
     * no profile activity is attached.
     */
    public void resetUser(){
        if (getParentActivity() == null) return;

        cachedUser = getParentActivity().getUserItem();
    }

    /**
     * Wraps the layout id in a new Bundle, replacing any arguments set earlier; onCreate reads it
     * back.
     */
    public void setArguments(int layoutRes) {
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_RES, layoutRes);

        setArguments(bundle);

    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * Does nothing when the layout has no refresh view or the spinner is already showing;
     * stopLoadIndicator mirrors this.
     */
    public void startLoadIndicator() {
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    public void stopLoadIndicator() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }



}
