/*
 * Base fragment that inflates the layout given to its constructor, clears the options menu, and
 * puts other fragments into R.id.fragment_content, with an optional back stack entry.
 */
package com.ik.flightherolib.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ik.flightherolib.R;

public abstract class BaseSignFragment extends Fragment {
    public final int layoutRes;

    /**
     * The layout resource is fixed per subclass and used in onCreateView.
     */
    public BaseSignFragment(int layoutRes) {
        this.layoutRes = layoutRes;
    }


    /**
     * Replace removes what is in the container first; with isBackStack, Back restores it.
     */
    public void replaceFragment(Fragment fragment, boolean isBackStack) {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.fragment_content, fragment);
        if (isBackStack) {
            trans.addToBackStack(null);
        }
        trans.commit();
    }

    /**
     * Add places the new fragment over the current one without removing it.
     */
    public void addFragment(Fragment fragment, boolean isBackStack) {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.add(R.id.fragment_content, fragment);
        if (isBackStack) {
            trans.addToBackStack(null);
        }
        trans.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs; that method clears every item, so none show while
        // this fragment is active.
        setHasOptionsMenu(true);
    }

    public void setTitle(int titleRes) {
        getActivity().setTitle(titleRes);
    }
    public void setTitle(CharSequence title) {
        getActivity().setTitle(title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false because the fragment manager attaches the view itself.
        return inflater.inflate(layoutRes, container, false);
    }

    /**
     * By default it returns false; subclasses override it.
     */
    public boolean onBackPressed() {
        return false;
    }
}
