package com.seltavo;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ik.flightherolib.R;
import com.ik.flightherolib.main.CurrencyFragment;
import com.ik.flightherolib.main.MainActivity;
import com.ik.flightherolib.main.MainTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Pull to refresh on the currency screen of the main activity, through its attacher. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PullToRefreshTest {

    private MainActivity main;
    private PullToRefreshLayout layout;
    private View progress;

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        main = MainTestSupport.openMain();
        CurrencyFragment currency = MainTestSupport.openSection(main, R.id.item_currency);
        layout = currency.getView().findViewById(R.id.ptr_layout);
        progress = currency.getView().findViewById(android.R.id.progress);
        // A fixed 480×800 size makes x=240 the horizontal centre, and both drags, which end at
        // y=60 and y=520, stay inside the 800 px height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        // Whatever the opening load left, the rate request of a reload shows the progress again.
        progress.setVisibility(View.GONE);
    }

    /** A finger going down from y=20 to y=20+distance over the layout. */
    private void pull(float distance) {
        // Every event shares the down time t. The ten moves are stamped t+10 to t+100 and the
        // release t+120.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 20, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps: for a distance of 500, the moves reach y = 70, 120, … 520, where
            // the finger is released.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 240, 20 + distance * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 240, 20 + distance, 0));
    }

    @Test
    public void pullReloadsTheRateAndHidesTheHeaderAfterwards() {
        PullToRefreshAttacher attacher = main.getPullToRefreshAttach();

        pull(500);

        assertTrue(attacher.isRefreshing());
        assertEquals(View.VISIBLE, attacher.getHeaderView().getVisibility());
        assertEquals("the rate is requested again", View.VISIBLE, progress.getVisibility());

        // Advances the main looper by 1.5 s; the refresh must have ended and the header be hidden
        // by then.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(attacher.isRefreshing());
        assertEquals(View.GONE, attacher.getHeaderView().getVisibility());
    }

    @Test
    public void shortDragOrDisabledAttacherDoesNotRefresh() {
        PullToRefreshAttacher attacher = main.getPullToRefreshAttach();

        // A 40 px drag, from y=20 to 60, must not start a refresh, so the header and the progress
        // view both stay GONE.
        pull(40);
        assertFalse(attacher.isRefreshing());
        assertEquals(View.GONE, attacher.getHeaderView().getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        // Once disabled, the attacher must ignore even the 500 px drag that refreshed in the other
        // test.
        attacher.setEnabled(false);
        pull(500);
        assertFalse(attacher.isRefreshing());
        assertEquals(View.GONE, progress.getVisibility());
    }
}
