/*
 * Creates the airport notes tab with the notes layout and object type 2, which onCreate copies
 * into the inherited objType.
 */
package com.ik.flightherolib.info.airports;

import android.os.Bundle;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.BaseNotesFragment;
import com.ik.flightherolib.information.airport.AirportInformationActivity;

/**
 * Notes tab of the airport screen: the user's notes of object type 2 for this airport.
 */
public class AirportNotesFragment extends BaseNotesFragment<AirportInformationActivity> {

  public static AirportNotesFragment newInstance() {
    AirportNotesFragment fragment = new AirportNotesFragment();
    fragment.setArguments(R.layout.fragment_info_notes);
    // Type 2 marks the notes as airport notes; the airline tab uses 1.
    fragment.getArguments().putInt("obj_type", 2);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    // Without arguments, objType keeps its inherited value.
    if (bundle != null) {
      objType = bundle.getInt("obj_type");
    }
  }
}
