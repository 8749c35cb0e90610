/*
 * Creates the airline notes tab with the notes layout and object type 1, which onCreate copies
 * into the inherited objType.
 */
package com.ik.flightherolib.info.airlines;

import android.os.Bundle;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.BaseNotesFragment;
import com.ik.flightherolib.information.airline.AirlineInformationActivity;

/**
 * Notes tab of the airline screen: the user's notes of object type 1 for this airline.
 */
public class AirlineNotesFragment extends BaseNotesFragment<AirlineInformationActivity> {

  public static AirlineNotesFragment newInstance() {
    AirlineNotesFragment fragment = new AirlineNotesFragment();
    fragment.setArguments(R.layout.fragment_info_notes);
    // Type 1 marks the notes as airline notes; the airport tab uses 2.
    fragment.getArguments().putInt("obj_type", 1);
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
