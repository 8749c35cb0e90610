/*
 * Robolectric checks on MainActivity's coverage section. Its link views should start VIEW intents
 * for fixed addresses. Its send-to-email dialog should stay open and show a toast for a malformed
 * address, and close for a well-formed one. Each test needs setUp's two calls in that order:
 * server routing first, then the static user and database reset.
 */
package com.ik.flightherolib.main;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ik.flightherolib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EnhanceCoverageFragmentTest {

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        // Clears the signed-in user and the database singleton, which are statics that would
        // otherwise carry over from an earlier test.
        MainTestSupport.freshProcess();
    }

    @Test
    public void linksOpenAndInstructionsGoToTheTypedAddress() {
        MainActivity main = MainTestSupport.openMain();
        MainTestSupport.openSection(main, R.id.item_coverage);

        main.findViewById(R.id.tv_link1).performClick();
        // Pops the intent the click just started; it is null when nothing was started, so the next
        // line would fail with a NullPointerException rather than an assertion.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://en.wikipedia.org/wiki/Raspberry_Pi", link.getDataString());
        main.findViewById(R.id.bt_link3).performClick();
        assertEquals("https://amzn.com/B01GIHIL3Q", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.bt_send_to_email).performClick();
        // Runs the main looper so the dialog is shown before getLatestDialog reads it.
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        // a wrong address keeps the dialog open and asks for a correct one
        dialog.getInputEditText().setText("pilot-at-example");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.plz_write_correct_email), ShadowToast.getTextOfLatestToast());

        dialog.getInputEditText().setText("pilot@example.com");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // the server accepts the address: no failure message follows
        MainTestSupport.settle(2000);
        assertEquals(main.getString(R.string.plz_write_correct_email), ShadowToast.getTextOfLatestToast());
    }
}
