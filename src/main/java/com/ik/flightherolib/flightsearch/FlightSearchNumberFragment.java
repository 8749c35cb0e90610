/*
 * Screen for typing a flight number, with the most recently used numbers listed under the field.
 * The text watcher strips a leading zero and limits the field to four characters. The keyboard's
 * Done action and the done button share one click path. It saves a digits-only number into the
 * Numbers history, writes whatever was typed into the arguments under FLIGHT_NUMBER, and pops the
 * back stack. Numbers keeps up to five entries, newest first, as a JSON array in private
 * SharedPreferences, and the adapter shows that list.
 */
package com.ik.flightherolib.flightsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.FlightNumberAdapter;
import com.ik.flightherolib.utils.Validator;
import com.social.lib.socialsharing.twitter.extpack.winterwell.json.JSONArray;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class FlightSearchNumberFragment extends BaseFragment implements
		TextWatcher {
	/**
	 * Argument key for the number passed in through newInstance and written back by the done
	 * button.
	 */
	public static final String FLIGHT_NUMBER = "FLIGHT_NUMBER";

	public FlightNumberAdapter numberAdapter;
	public EditText numberEdit;
	public String number = "";
	public Numbers numbers;
	/**
	 * Used with matches(), so the whole text must be digits: "123" passes, while "12a" and "" do
	 * not.
	 */
	public final Pattern numberPattern = Pattern.compile("(\\d)+",
			Pattern.CASE_INSENSITIVE);

	/**
	 * @param number
	 * @return A new instance of fragment FlightSearchNumberFragment.
	 */
	public static FlightSearchNumberFragment newInstance(String number) {
		return newInstance(number, null);
	}

	/**
	 * @param number
	 * @param additionalKey
	 * @return A new instance of fragment FlightSearchNumberFragment.
	 */
	public static FlightSearchNumberFragment newInstance(String number,
			String additionalKey) {
		FlightSearchNumberFragment fragment = new FlightSearchNumberFragment();
		Bundle args = new Bundle();
		args.putString("ADDITIONAL_KEY", additionalKey);
		args.putString(FLIGHT_NUMBER, number);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		if (args != null) {
			number = Validator.getDefaultIfEmpty(args.getString(FLIGHT_NUMBER),
					number);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_flight_search_number,
				container, false);
		initUI(rootView);
		// Inflate the layout for this fragment
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		getActivity().setTitle(R.string.flightnumber);
		menu.clear();
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	public final void initUI(View root) {
		numbers = new Numbers(getActivity());

		// The adapter is built from the history list that numbers loaded from preferences.
		numberAdapter = new FlightNumberAdapter(getActivity(), numbers.numbers);
		numberEdit = (EditText) root.findViewById(R.id.text_edit);
		numberEdit.setHint(getResources().getString(R.string.flightnumber));
		numberEdit.setImeOptions(EditorInfo.IME_ACTION_DONE
				| EditorInfo.IME_FLAG_NO_FULLSCREEN
				| EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		numberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Done on the keyboard clicks the done button, so both take the same
				// save-and-close path.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					root.findViewById(R.id.done_button).performClick();
					return true;
				}

				return false;
			}
		});

		// Reset the cursor drawable so the cursor uses the text color
		try {
			// The field is a private TextView member. If reading or setting it fails, the
			// exception is caught and printed, and the cursor keeps its default look.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(numberEdit, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		numberEdit.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));

		((InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(numberEdit, 0);

		// The text is set before the watcher is attached, so the initial value is not trimmed by
		// afterTextChanged. The cursor is then moved to the end.
		numberEdit.setText(String.valueOf(number));
		numberEdit.setSelection(numberEdit.getText().length());
		numberEdit.addTextChangedListener(this);

		ListView numberList = (ListView) root
				.findViewById(R.id.flight_number_list);
		numberList.setAdapter(numberAdapter);
		// Sizes the list to show every history row at once instead of scrolling on its own.
		setListViewHeightBasedOnChildren(numberList);
		numberList.setFooterDividersEnabled(true);

		numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a history row replaces the text, and the watcher still applies its
				// trimming to it.
				numberEdit.setText(numberAdapter.getNumber(position));

			}
		});

		root.findViewById(R.id.text_clear).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						numberEdit.setText("");

					}
				});

		root.findViewById(R.id.done_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Every value, even an empty or non-numeric one, goes into the arguments;
						// only a digits-only value enters the history.
						number = numberEdit.getText().toString();

						if ((!TextUtils.isEmpty(number))
								&& numberPattern.matcher(number).matches()) {
							numbers.add(number);
						}
						hideKeyboard(numberEdit);

						// getArguments() is set whenever the fragment came from newInstance, which
						// always attaches a bundle.
						getArguments().putString(FLIGHT_NUMBER, number);
						getActivity().getSupportFragmentManager().popBackStack();

					}
				});
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Focus and an implicit keyboard request are repeated here, once the view exists.
		numberEdit.setFocusableInTouchMode(true);
		numberEdit.requestFocus();

		((InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(numberEdit,
				InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Sums each row's measured height plus one divider between each pair of rows, then fixes the
	 * ListView at that height. For example, three rows of 48 px with a 1 px divider give 144 + 2 =
	 * 146 px. A null adapter leaves the layout unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// The UNSPECIFIED mode lets each row measure at its natural size instead of being held to
		// the list's width.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(
				listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row view is passed back as the convert view, so the adapter may reuse
			// one view for all measurements.
			view = listAdapter.getView(i, view, listView);
			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * setText inside this method fires the watcher again, so leading zeros are stripped one per
	 * pass: "007" becomes "07", then "7". Text longer than four characters is cut to the first
	 * four, e.g. "12345" to "1234", with the cursor at the end. A value like "01234" loses its
	 * zero first and is then exactly four long.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String originalString = numberEdit.getText().toString();
		if (originalString.startsWith("0")) {
			String trimmedString = originalString.substring(1);
			numberEdit.setText(trimmedString);
		} else if (originalString.length() > 4) {
			String trimmedString = originalString.substring(0, 4);
			numberEdit.setText(trimmedString);
			numberEdit.setSelection(4);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		

	}

	/**
	 * Recent-number history, kept newest first as a JSON array string under key "numbers" in the
	 * private "flighthero_numbers" preferences.
	 */
	public static class Numbers {
		public List<String> numbers = new ArrayList<String>();

		public final SharedPreferences prefs;

		public Numbers(Context context) {
			prefs = context.getSharedPreferences(
					"flighthero_numbers", Context.MODE_PRIVATE);
			String data = prefs.getString("numbers", null);
			// Missing or empty stored data leaves the list empty.
			if (!TextUtils.isEmpty(data)) {
				JSONArray jArray = new JSONArray(data);
				for (int i = 0; i < jArray.length(); i++) {
					numbers.add(jArray.getString(i));
				}
			}
		}

		/**
		 * Moves number to the front, removing an earlier copy, and keeps at most five entries.
		 * Adding C to [A, B, C, D, E] gives [C, A, B, D, E]. Adding F then gives [F, C, A, B, D,
		 * E], and E, the oldest, is dropped.
		 */
		public void add(String number) {
			int i = 0;
			for (Iterator<String> itr = numbers.iterator(); itr.hasNext();) {
				String fNumber = itr.next();
				if (i != numbers.size()) {
					if (fNumber.equals(number)) {
						itr.remove();
						break;
					}
				}

				i++;
			}
			numbers.add(0, number);

			// Keep only the five most recent numbers
			if (numbers.size() > 5) {
				numbers.remove(numbers.size() - 1);
			}

			JSONArray jArray = new JSONArray(numbers);
			// The whole list is rewritten each time. commit writes synchronously on the calling
			// thread, here the done button's click handler.
			prefs.edit().putString("numbers", jArray.toString()).commit();
		}
	}

}
