/*
 * Base for search controllers that bind an EditText to a RecyclerView adapter. Each text change
 * cancels the current task and runs the subclass's search on a background AsyncTask, whose result
 * is handed to the adapter before the list scrolls to the top. A single asyncTask field holds
 * whichever task is current, and subclasses also store their own tasks there so that stopTask
 * cancels them. isActionViewExpanded decides whether expand and collapse do their work.
 */
package com.ik.flightherolib.phantoms.search;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.adapters.ControlAdapterNew;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.utils.UiUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class BaseSearchPhantom<T extends BaseObject> {

    public boolean isActionViewExpanded = false;
    public final RecyclerView      mListView;
    public final ControlAdapterNew<T> mControlAdapter;
    /**
     * Holds the task most recently started here or by a subclass, and stopTask cancels and clears
     * it.
     */
    public AsyncTask asyncTask;
    public EditText editText;
    public TextView hintText;

    public final Pattern wordPattern = Pattern.compile("(\\w)+", Pattern.CASE_INSENSITIVE);
    public final InputFilter wordFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Accepts an insertion only when the whole inserted text is one or more word
            // characters, and anything else, such as a space or "-", is replaced by nothing. A
            // deletion has an empty source and fails the match, but replacing it with an empty
            // string still lets the deletion through.
            if (wordPattern.matcher(source).matches()) {
                return null;
            }
            return "";
        }
    };

    public BaseSearchPhantom(RecyclerView listView, ControlAdapterNew<T> controlAdapter) {
        mListView = listView;
        mControlAdapter = controlAdapter;
    }

    /**
     * Clears every group name, so no headers are shown, when the list has fewer than 5 items or
     * when every item has a non-empty group with a distinct first letter. For example, 6 items
     * grouped A to F are cleared, while 6 items where two groups start with A keep their names.
     */
    public void checkGroupNames(List<T> objectList) {
        Set<String> firstLetters = new HashSet<>();
        if (objectList.size() < 5) {
            for (T t : objectList) {
                t.groupName = "";
            }
        } else {
            for (T t : objectList) {
                if (!TextUtils.isEmpty(t.groupName)) {
                    firstLetters.add("" + t.groupName.charAt(0));
                }
            }

            if (firstLetters.size() == objectList.size()) {
                for (T t : objectList) {
                    t.groupName = "";
                }
            }
        }
    }

    public boolean isCacheEmpty() {
        return true;
    }

    /**
     * stopTask runs even when collapsed, but the keyboard is hidden and the flag cleared only
     * while expanded.
     */
    public void collapse() {
        stopTask();
        if (isShowing()) {
            UiUtils.hideSoftInput(editText);
            isActionViewExpanded = false;
        }
    }

    public void expand() {
        // Calls made while already expanded do nothing, so refresh and the focus request happen
        // once per expansion.
        if (!isShowing()) {
            isActionViewExpanded = true;
            refresh();

            if (editText != null) {
                // Focus and the soft keyboard are requested in a posted Runnable, so they run on a
                // later pass of the view's message queue rather than inside this call.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.requestFocus();
                        UiUtils.showSoftInput(editText);
                    }
                });
            }
        }
    }

    public String getSearchText() {
        // The text is trimmed, so whitespace-only input is searched as an empty query.
        return (editText == null) ? "" : editText.getEditableText().toString().trim();
    }

    public boolean isShowing() {
        return isActionViewExpanded;
    }

    public void refresh() {
        stopTask();
        SearchTask currentSearchTask = new SearchTask();
        String query = getSearchText();

        // execute uses AsyncTask's default serial executor, unlike NearestAirportsTask, which runs
        // on THREAD_POOL_EXECUTOR.
        asyncTask = currentSearchTask.execute(query);
    }

    public class SearchTask extends AsyncTask<String, Void, List<T>> {

        @Override
        public List<T> doInBackground(String... params) {
            // Runs the subclass search off the main thread with the single query string passed to
            // execute.
            return search(params[0]);
        }

        @Override
        public void onPostExecute(List<T> searchResultsList) {
            super.onPostExecute(searchResultsList);
            // AsyncTask skips onPostExecute for a cancelled task, so a search replaced by stopTask
            // never overwrites newer results.
            mControlAdapter.setItemsList(searchResultsList);
            mControlAdapter.notifyAllSectionsDataSetChanged();
            mListView.scrollToPosition(0);
        }
    }

    public abstract List<T> search(String query);

    public void setInputFilters(EditText editText, InputFilter[] filters) {
        editText.setFilters(filters);
    }

    public void setActionView(EditText editText, boolean isCacheEmpty) {
        setActionView(editText, null, isCacheEmpty);
    }

    public void setActionView(EditText editText, TextView hintText, boolean isCacheEmpty) {
        // Qualified with the class name because the parameters shadow the fields.
        BaseSearchPhantom.this.editText = editText;
        BaseSearchPhantom.this.hintText = hintText;
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setSelected(true);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                String buffer = editText.getText().toString();
                // Caps input at 70 characters by cutting longer text to its first 70 and moving
                // the cursor to the end. setText fires this watcher again, but the second pass is
                // already within the limit.
                if (buffer.length() > 70) {
                    String text = buffer.substring(0, 70);
                    editText.setText(text);
                    editText.setSelection(70);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every edit restarts the search, which cancels the previous one.
                refresh();
            }
        });
        if (!isCacheEmpty) {
            // setFilters replaces any filters already on the EditText with wordFilter alone.
            setInputFilters(editText, new InputFilter[]{wordFilter});
        }
    }

    /**
     * Prefers the separate hint view, and the hint is dropped when neither view is bound.
     */
    public void setHint(CharSequence hint) {
        if (hintText != null) {
            hintText.setText(hint);
        } else if (editText != null) {
            editText.setHint(hint);
        }
    }

    public void setText(CharSequence text) {
        if (editText != null) {
            editText.setText(text);
            editText.setSelection(editText.getText().length());
        }
    }

    public void stopTask() {
        if (asyncTask != null) {
            // cancel(true) may interrupt the running background thread, and clearing the field
            // makes a second stopTask do nothing.
            asyncTask.cancel(true);
            asyncTask = null;
        }
    }
}
