/*
 * Provides a screen for entering an airline code and flight number as one string such as "BA 123",
 * prefilled from the fragment arguments, with a list of recently used numbers kept in shared
 * preferences as a JSON array. Every keystroke is checked by the watcher methods:
 * beforeTextChanged remembers the old text and afterTextChanged puts it back, with a toast, when
 * the new text breaks the format. The Done key and the done button share one path: a valid entry
 * is saved to history, split into code and number, written back into the arguments bundle, and the
 * fragment pops itself off the back stack. initUI runs from onCreateView and must come before
 * onViewCreated, which focuses the field it creates.
 */
package com.ik.flightherolib.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.FlightNumberAdapter;
import com.ik.flightherolib.utils.Validator;
import com.social.lib.socialsharing.twitter.extpack.winterwell.json.JSONArray;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class SearchFlightNumberFragment extends BaseFragment implements TextWatcher {

  public static final String FLIGHT_NUMBER = "FLIGHT_NUMBER";
  /**
   * Two or three letters or digits, one space, then one to four digits, as in "BA 123" or "U21
   * 4567"; "BA123" fails because it lacks the space.
   */
  public final Pattern pattern = Pattern.compile("[a-zA-Z0-9]{2,3} \\d{1,4}", Pattern.CASE_INSENSITIVE);
  public RecentNumbers history;
  public FlightNumberAdapter adapter;
  public String previousText;
  public EditText numberEdit;

  public String flightNumber = "";
  public String airlineCode = "";

  public static SearchFlightNumberFragment newInstance(String airlineCode, String flightNumber, String key) {
    SearchFlightNumberFragment fragment = new SearchFlightNumberFragment();
    Bundle args = new Bundle();
    args.putString("ADDITIONAL_KEY", key);
    args.putString("AIRLINE_CODE", airlineCode);
    args.putString(FLIGHT_NUMBER, flightNumber);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Measures every row and sets the list's height to their sum plus the dividers between them, so
   * three rows of 48 px with a 1 px divider give 144 + 2 = 146 px. The same row view is passed
   * back in as the recycled view, so layout params set on the first pass carry over to later rows.
   */
  public static void setListViewHeightBasedOnChildren(ListView listView) {
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null) {
      // pre-condition
      return;
    }

    int totalHeight = 0;
    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
    View view = null;
    for (int i = 0; i < listAdapter.getCount(); i++) {
      view = listAdapter.getView(i, view, listView);
      if (i == 0) {
        view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
      }

      view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
      totalHeight += view.getMeasuredHeight();
    }
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
    listView.setLayoutParams(params);
    listView.requestLayout();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    // These keys are the ones newInstance writes and the done button later overwrites in the same
    // bundle.
    Bundle arguments = getArguments();
    if (arguments != null) {
      flightNumber = Validator.getDefaultIfEmpty(arguments.getString(FLIGHT_NUMBER), flightNumber);
      airlineCode = Validator.getDefaultIfEmpty(arguments.getString("AIRLINE_CODE"), airlineCode);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_flight_search_number, container, false);
    initUI(view);
    return view;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    getActivity().setTitle(R.string.flightnumber);
    // Clearing the menu leaves this screen with no options items.
    menu.clear();
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // numberEdit already exists because onCreateView ran initUI; the keyboard is requested so
    // typing can start at once.
    numberEdit.setFocusableInTouchMode(true);
    numberEdit.requestFocus();
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(numberEdit, InputMethodManager.SHOW_IMPLICIT);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // Taken before every change so afterTextChanged can roll back to it.
    previousText = numberEdit.getText().toString();
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    String currentInputText = numberEdit.getText().toString();
    // Only text longer than three characters is checked, so partial input like "BA " can be typed;
    // a three-character code followed by its space, like "BAW ", is also let through.
    // "BA1" passes at 3 characters, while "BA12" is rejected. The restore re-enters this watcher,
    // but the restored text already passed and stops there.
    if (currentInputText.length() > 3 && !currentInputText.matches("[a-zA-Z0-9]{3} ")) {
      if (!pattern.matcher(currentInputText).matches()) {
        numberEdit.setText(previousText);
        // The cursor is placed at the end of the restored text so typing continues from there.
        numberEdit.setSelection(numberEdit.getText().length());
        Toast.makeText(getContext(), R.string.input_format, Toast.LENGTH_LONG).show();
      }
    }
  }

  public final void initUI(View view) {
    history = new RecentNumbers(getActivity());
    // The list adapter is built on the history's numbers list.
    adapter = new FlightNumberAdapter(getActivity(), history.numbers);
    numberEdit = (EditText) view.findViewById(R.id.text_edit);
    numberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    numberEdit.setHint(getResources().getString(R.string.Airline_Cod) + " & " +
        getResources().getString(R.string.flightnumber));
    numberEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI
        | EditorInfo.IME_FLAG_NO_FULLSCREEN);
    // The keyboard's Done key clicks the done button, so both go through the same validation.
    numberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          view.findViewById(R.id.done_button).performClick();
          return true;
        } else return false;
      }
    });
    try {
      // A cursor drawable of 0 makes the cursor follow the text colour
      Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
      f.setAccessible(true);
      f.set(numberEdit, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    numberEdit.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
    // Arguments "AA" and "100" give "AA 100"; if either is empty, trim removes the leftover space.
    String text = (airlineCode + " " + flightNumber).trim();
    numberEdit.setText(text);
    // Caps affect display only; the pattern is case-insensitive, so lowercase input is still
    // accepted.
    numberEdit.setAllCaps(true);
    numberEdit.setSelection(numberEdit.getText().length());
    // The watcher is added after the prefilled text is set, so that initial value is not checked.
    numberEdit.addTextChangedListener(this);

    ListView list = (ListView) view.findViewById(R.id.flight_number_list);
    list.setAdapter(adapter);
    setListViewHeightBasedOnChildren(list);
    list.setFooterDividersEnabled(true);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // History entries are saved only after matching the pattern, so this text normally passes
        // the watcher's check.
        numberEdit.setText(adapter.getNumber(i));
      }
    });
    view.findViewById(R.id.text_clear).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Empty text is never rejected by the watcher, since only text longer than three
        // characters is checked.
        numberEdit.setText("");
      }
    });
    view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String input = numberEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(input) && pattern.matcher(input).matches()) {
          history.saveNumber(input);
          // For "BA 123" the split gives flightNumber "123" and airlineCode "BA".
          flightNumber = Validator.getDefaultIfEmpty(numberEdit.getText().toString().split(" ")[1], flightNumber);
          airlineCode = Validator.getDefaultIfEmpty(numberEdit.getText().toString().split(" ")[0], airlineCode);
          hideKeyboard(numberEdit);
          getArguments().putString(FLIGHT_NUMBER, flightNumber);
          getArguments().putString("AIRLINE_CODE", airlineCode);
          getActivity().getSupportFragmentManager().popBackStack();
        } else if (TextUtils.isEmpty(input)) {
          hideKeyboard(numberEdit);
          getArguments().putString(FLIGHT_NUMBER, flightNumber);
          getArguments().putString("AIRLINE_CODE", airlineCode);
          getActivity().getSupportFragmentManager().popBackStack();

        } else if (!TextUtils.isEmpty(input) && !pattern.matcher(input).matches()) {
          Toast.makeText(getContext(), R.string.input_format, Toast.LENGTH_LONG).show();
        }
      }
    });
  }

  /**
   * Reads and writes a preferences file holding the recent numbers as a JSON array string under
   * "flight_numbers"; numbers is the in-memory list, newest first.
   */
  public class RecentNumbers {

    public final SharedPreferences prefs;
    public List<String> numbers = new ArrayList<>();

    public RecentNumbers(Context context) {
      prefs = context.getSharedPreferences("flighthero_flight_numbers", Context.MODE_PRIVATE);
      String numbersStr = prefs.getString("flight_numbers", null);
      // With no saved value the list stays empty.
      if (!TextUtils.isEmpty(numbersStr)) {
        JSONArray jsonArray = new JSONArray(numbersStr);
        for (int i = 0; i < jsonArray.length(); i++) {
          numbers.add(jsonArray.getString(i));
        }
      }
    }

    // Moves the number to the front and keeps at most five entries
    public void saveNumber(String number) {
      int index = 0;
      // Each removal inside the for-each loop is followed at once by break, so the iterator never
      // advances after the list changes.
      for (String item : numbers) {
        if ((index != numbers.size()) && item.equals(number)) {
          numbers.remove(item);
          break;
        }
        index++;
      }
      numbers.add(0, number);
      // If five numbers are stored and a new one is saved, it goes first and the oldest at the end
      // is dropped.
      if (numbers.size() > 5) numbers.remove(numbers.size() - 1);
      String numbersStr = new JSONArray(numbers).toString();
      // commit writes synchronously, so the history is stored before the screen is popped.
      prefs.edit()
          .putString("flight_numbers", numbersStr)
          .commit();
    }
  }
}
