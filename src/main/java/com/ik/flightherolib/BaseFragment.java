/*
 * Base fragment that gives subclasses default back and refresh handlers that return false, a
 * keyboard hider, and the last options menu it was given. On detach it hands its arguments, tagged
 * with the concrete class name under CLASS_NAME, to the host activity if that activity implements
 * FragmentActivityBinder.
 */
package com.ik.flightherolib;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ik.flightherolib.interfaces.FragmentActivityBinder;

abstract public class BaseFragment extends Fragment {

    public static final String CLASS_NAME = "CLASS_NAME";
    public static final String ADDITIONAL_KEY = "ADDITIONAL_KEY";

    public Menu menu;

    /**
     * Returns null when the fragment is not attached or when the host does not implement
     * FragmentActivityBinder.
     */
    public FragmentActivityBinder getFragmentActivityBinder() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentActivityBinder) {
            return (FragmentActivityBinder) activity;
        }
        return null;
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean onRefresh() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        this.menu = menu;
    }

    public void hideKeyboard(EditText textEdit) {
        // Requires an attached fragment, since getActivity returns null otherwise.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    public void onDetach() {
        FragmentActivityBinder dataReceiver = getFragmentActivityBinder();
        if (dataReceiver != null) {
            // Without arguments, the host receives null and no class name.
            Bundle bundle = getArguments();
            if (bundle != null && getClass().getName() != null) {
                bundle.putString(CLASS_NAME, getClass().getName());
            }
            dataReceiver.onFragmentResult(bundle);
        }
        super.onDetach();
    }
}
