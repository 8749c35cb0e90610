/*
 * Binds one search field inside a given root view: it finds the view under R.id.search_text and a
 * clear button, shows a hint, and keeps the entered text in the text field. When that view is an
 * AutoCompleteTextView, each edit updates text, filters an inner adapter of recent strings and
 * toggles the clear button, while choosing a suggestion or pressing Done drops focus and calls the
 * finish-input listener. check and updateHintColor turn the hint red while the text is empty, and
 * setText pushes a value in from outside. The clear button gets a click action only when a reset
 * listener is given, and that listener receives this object.
 */
package com.ik.flightherolib.search;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.views.MyAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class ItemSearchFlight {

  public final int hintRes;
  public OnResetListener resetListener;
  public TextView hintView;
  public ImageButton clearButton;
  /**
   * Mirrors the field's content and starts empty, so check fails and isEnabled is false until text
   * is typed or setText is called.
   */
  public String text = "";
  public View rootView;
  public RecentAdapter recentAdapter;
  public MyAutoCompleteTextView editText;
  public OnFinishInputListener finishInputListener;
  /**
   * Holds a color resource id, not a resolved color; updateHintColor resolves it each time it is
   * applied.
   */
  public int defaultColor;

  /**
   * initViews runs last so the listeners it installs see hintRes, rootView and resetListener
   * already set.
   */
  public ItemSearchFlight(int hintRes, View rootView, OnResetListener resetListener, int color) {
    this.hintRes = hintRes;
    this.resetListener = resetListener;
    this.rootView = rootView;
    this.defaultColor = color;
    initViews();
  }

  public ItemSearchFlight(int hintRes, View rootView, OnResetListener resetListener) {
    // Without an explicit color the normal hint uses the silver color resource.
    this(hintRes, rootView, resetListener, R.color.silver);
  }

  public ItemSearchFlight(int hintRes, View rootView) {
    this(hintRes, rootView, null);
  }

  /**
   * With a null rootView nothing is bound and every view field stays null. The watcher, adapter
   * and dropdown listeners are set up only when search_text is an AutoCompleteTextView; otherwise
   * it serves only as a hint and text view.
   */
  public final void initViews() {
    if (rootView != null) {
      hintView = rootView.findViewById(R.id.search_text);
      if (rootView.findViewById(R.id.search_text) instanceof AutoCompleteTextView) {
        editText = rootView.findViewById(R.id.search_text);
        editText.clearFocus();
        // The watcher uses recentAdapter and clearButton, which are assigned further down this
        // method, so it relies on no text change firing before they exist.
        editText.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          @Override
          public void afterTextChanged(Editable s) {
            text = s.toString();
            // Each edit re-filters the suggestions; typing "lon" keeps only stored items that
            // contain "lon" in any case.
            recentAdapter.getFilter().filter(s);
            // Without a reset listener the clear button stays hidden, since it would have no click
            // action.
            if (resetListener != null) {
              clearButton.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
            }
          }
        });
        recentAdapter = new RecentAdapter(rootView.getContext());
        editText.setAdapter(recentAdapter);
        editText.setThreshold(0);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
            if (action == EditorInfo.IME_ACTION_DONE) {
              editText.clearFocus();
              if (finishInputListener != null) finishInputListener.onFinishInput();
              return true;
            }
            return false;
          }
        });
        editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            editText.clearFocus();
            if (finishInputListener != null) finishInputListener.onFinishInput();
          }
        });
        // Gaining focus opens the suggestion list directly instead of waiting for typing.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
              if (text.length() > 0) {
                editText.setSelection(text.length() - 1);
              }
              editText.showDropDown();
            }
          }
        });
      }
      hintView.setHint(FlightHero.getInstance().getResources().getString(hintRes));
      clearButton = rootView.findViewById(R.id.search_clear);
      // Hidden at first; the watcher or setText shows it once there is text and a reset listener
      // exists.
      clearButton.setVisibility(View.GONE);
      if (resetListener != null) {
        clearButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            resetListener.onReset(ItemSearchFlight.this);
          }
        });
      }
    }
  }

  /**
   * With text "" the hint turns rose_madder and false is returned; with "JFK" it returns to
   * defaultColor and true is returned.
   */
  public boolean check() {
    if (TextUtils.isEmpty(text)) {
      updateHintColor(true);
      return false;
    } else {
      updateHintColor(false);
      return true;
    }
  }

  public AutoCompleteTextView getEditText() {
    return editText;
  }

  public String getText() {
    return text;
  }

  public boolean isEnabled() {
    return !TextUtils.isEmpty(text);
  }

  public final void updateHintColor(boolean error) {
    hintView.setHintTextColor(
        ContextCompat.getColor(FlightHero.getInstance(), error ? R.color.rose_madder : defaultColor));
  }

  public void setInputType(int inputType) {
    if (editText != null) {
      editText.setInputType(inputType);
    }
  }

  /**
   * Replaces any filters already set on the field with this single length limit.
   */
  public void setMaxLength(int length) {
    if (editText != null) {
      InputFilter[] FilterArray = new InputFilter[1];
      FilterArray[0] = new InputFilter.LengthFilter(length);
      editText.setFilters(FilterArray);
    }
  }

  public void setOnClickListener(View.OnClickListener listener) {
    if (rootView != null) {
      rootView.setOnClickListener(listener);
    }
  }

  /**
   * The listener is stored only in autocomplete mode, the only mode in which Done or a suggestion
   * click calls it.
   */
  public void setOnFinishInputListener(OnFinishInputListener finishInputListener) {
    if (editText != null) {
      this.finishInputListener = finishInputListener;
    }
  }

  public void setRecentItems(List<String> items) {
    if (editText != null && recentAdapter != null) {
      recentAdapter.setItems(items);
    }
  }

  /**
   * In autocomplete mode hintView is the same view as editText, so setting its text also runs the
   * watcher and re-filters the suggestions. The hint color is reset because a value has been
   * supplied.
   */
  public void setText(String text) {
    this.text = text;
    hintView.setText(text);
    if (resetListener != null) {
      clearButton.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
    }
    updateHintColor(false);
  }

  public void setVisibility(int visibility) {
    rootView.setVisibility(visibility);
  }

  public interface OnResetListener {
    void onReset(ItemSearchFlight item);
  }

  public interface OnFinishInputListener {
    void onFinishInput();
  }

  /**
   * Keeps the full list of recent strings in allItems and shows a filtered subset through the
   * ArrayAdapter's own list, which the filter rebuilds.
   */
  public class RecentAdapter extends ArrayAdapter<String> {

    public List<String> allItems = new ArrayList<>();
    public List<String> filteredItems = new ArrayList<>();

    public RecentAdapter(@NonNull Context context) {
      // Starts with an empty list, using the same row layout and text id as getView.
      super(context, R.layout.item_dropdown_list, R.id.text, new ArrayList<String>());
    }

    /**
     * The strings are added to the displayed list and replace the stored full list that later
     * filtering searches.
     */
    public void setItems(@NonNull List<String> items) {
      addAll(items);
      allItems.clear();
      allItems.addAll(items);
      filteredItems.clear();
    }

    @Override
    public Filter getFilter() {
      return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A row is inflated only when no recycled view is passed in.
      if (convertView == null) {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = vi.inflate(R.layout.item_dropdown_list, parent, false);
      }
      convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey50));
      String name = getItem(position);
      if (name == null) return convertView;
      TextView tv = (TextView) convertView.findViewById(R.id.text);
      if (tv != null) tv.setText(name);
      return convertView;
    }

    public Filter filter = new Filter() {
      @Override
      public CharSequence convertResultToString(Object resultValue) {
        return (String) resultValue;
      }

      @Override
      public FilterResults performFiltering(CharSequence constraint) {
        if (constraint != null) {
          filteredItems = new ArrayList<>();
          if (!TextUtils.isEmpty(constraint.toString())) {
            for (String item : allItems) {
              if (item.toLowerCase().contains(constraint.toString().toLowerCase())) {
                filteredItems.add(item);
              }
            }
          } else {
            filteredItems.addAll(allItems);
          }
          FilterResults filterResults = new FilterResults();
          filterResults.values = filteredItems;
          filterResults.count = filteredItems.size();
          return filterResults;
        } else return new FilterResults();
      }

      @Override
      public void publishResults(CharSequence constraint, FilterResults results) {
        if (results != null) {
          List<String> filteredList = (ArrayList<String>) results.values;
          if (filteredList != null) {
            clear();
            for (String resultItem : filteredList) {
              add(resultItem);
              notifyDataSetChanged();
            }
          }
        }
      }
    };
  }
}
