/*
 * Robolectric tests of the currency converter section of MainActivity, started from a fresh
 * process state with the local server running. The first test checks that USD is the default
 * source and that its rate line loads. It then picks GBP through CurrencySearchActivity and
 * converts decimal amounts typed into either field, and the rate line has to stay the same
 * whichever field is converting. The second test types amounts key by key and checks that a
 * decimal comma is kept as typed.
 */
package com.ik.flightherolib.main;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.CurrencySearchActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.views.ClearsEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CurrencyFragmentTest {

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        MainTestSupport.freshProcess();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void convertsWithTheChosenCurrency() {
        MainActivity main = MainTestSupport.openMain();
        CurrencyFragment fragment = MainTestSupport.openSection(main, R.id.item_currency);
        final View view = fragment.getView();
        assertEquals("USD", text(view, R.id.currency_from_v));
        // The rate arrives asynchronously. The line takes the form "1 USD = ..." once it has
        // loaded.
        waitFor("USD converted", () -> text(view, R.id.currency_exhange).startsWith("1 USD = "));

        // Tapping the target currency starts CurrencySearchActivity. Robolectric only records that
        // intent, so the test builds the activity from it itself.
        view.findViewById(R.id.currency_to).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(CurrencySearchActivity.class.getName(), pick.getComponent().getClassName());
        CurrencySearchActivity search = Robolectric.buildActivity(CurrencySearchActivity.class, pick).setup().get();
        idle();
        MenuItem item = search.getToolbar().getMenu().findItem(R.id.menu_search);
        ((ClearsEditText) MenuItemCompat.getActionView(item).findViewById(R.id.search_edit)).getEditText().setText("Pound");
        final RecyclerView list = search.findViewById(R.id.listview);
        // Search results arrive asynchronously and rows exist only after layout, so each poll lays
        // the list out again and checks the row codes. When it finds GBP, it clicks that row and
        // ends the wait.
        waitFor("pound found", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView code = list.getChildAt(i).findViewById(R.id.text_name);
                if (code != null && "GBP".equals(code.getText().toString())) {
                    list.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
        // Picking a currency closes the search screen at once.
        assertTrue(search.isFinishing());
        waitFor("converted to GBP", () -> "GBP".equals(text(view, R.id.currency_to_v))
                && text(view, R.id.currency_exhange).contains(" GBP"));
        // The converted amount may be shown with a decimal comma, so the comma is swapped for a
        // point before parsing, and the amount must be positive.
        assertTrue(Double.parseDouble(text(view, R.id.currency_value_to).replace(',', '.')) > 0);

        // Decimal amounts in either field; the rate line stays from→to whichever field converts.
        EditText from = view.findViewById(R.id.currency_value_from);
        EditText to = view.findViewById(R.id.currency_value_to);
        from.requestFocus();
        // A leading point is turned into "0,5" in the field, and the amount is still converted.
        from.setText(".5");
        assertEquals("0,5", from.getText().toString());
        // The expected figures, 0.40 for half a dollar and 0.63 for half a pound, follow from the
        // rates the local server returns.
        waitFor("half a dollar", () -> text(view, R.id.currency_value_to).equals("0.40"));
        String line = text(view, R.id.currency_exhange);
        to.requestFocus();
        to.setText(".5");
        waitFor("half a pound", () -> text(view, R.id.currency_value_from).equals("0.63"));
        assertEquals(line, text(view, R.id.currency_exhange));
    }

    @Test
    public void amountsAreTypedWithADecimalComma() {
        MainActivity main = MainTestSupport.openMain();
        CurrencyFragment fragment = MainTestSupport.openSection(main, R.id.item_currency);
        EditText from = fragment.getView().findViewById(R.id.currency_value_from);
        from.requestFocus();
        for (String amount : new String[]{"0,5", "12,5"}) {
            from.setText("");
            // Appending one character at a time works like key presses, so any filter on the field
            // sees every step, for example "1", "12", "12," and then "12,5".
            for (char key : amount.toCharArray()) {
                from.getText().append(key);
            }
            assertEquals(amount, from.getText().toString());
        }
    }
}
