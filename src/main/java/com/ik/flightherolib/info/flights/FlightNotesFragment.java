/*
 * Notes tab for a flight. newInstance stores the layout and an object type of 3 in the fragment
 * arguments, and onCreate copies that type into the inherited objType, so the value is restored
 * whenever the fragment is recreated from its arguments.
 */
package com.ik.flightherolib.info.flights;

import android.os.Bundle;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.BaseNotesFragment;
import com.ik.flightherolib.information.flight.FlightInformationActivity;

public class FlightNotesFragment extends BaseNotesFragment<FlightInformationActivity> {

  public static FlightNotesFragment newInstance() {
    FlightNotesFragment fragment = new FlightNotesFragment();
    fragment.setArguments(R.layout.fragment_info_notes);
    // Stored in the arguments rather than in a field, because Android keeps fragment arguments
    // across recreation.
    fragment.getArguments().putInt("obj_type", 3);

    return fragment;
  }

  /**
   * Set obj type from args.
   * 
   * @param savedInstanceState
   *          {@link Bundle}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      objType = bundle.getInt("obj_type");
    }
  }
}
