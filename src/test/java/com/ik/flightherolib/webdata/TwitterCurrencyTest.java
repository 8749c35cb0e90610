package com.ik.flightherolib.webdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ik.flightherolib.rest.FinanceRest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** An airport's Twitter timeline, and currency conversion as the currency tab and old screens ask. */
@RunWith(RobolectricTestRunner.class)
public class TwitterCurrencyTest {

    @Before
    public void setUp() {
        WebTestSupport.standIn();
    }

    @Test
    public void timelineOfTheAskedAccount() {
        ArrayList<Tweet> tweets = ParseTwitter.jsonToTwitter(ParseTwitter.getTwitterStream("JFKairport"));
        assertEquals(20, tweets.size());
        for (Tweet tweet : tweets) {
            assertEquals("JFKairport", tweet.user.screenName);
            assertTrue(tweet.text.contains("@JFKairport"));
        }
    }

    @Test
    public void conversionRateForTheChosenCurrencies() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the preferences named after the package removes any rate stored by an earlier
        // test, so this first call has to reach the server.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        float eurToGbp = FinanceRest.getCurrency(context, "EUR", "GBP").toBlocking().value();
        // The expected value is a cross rate, the GBP figure divided by the EUR figure: 0.79 /
        // 0.92 ≈ 0.8587, within 0.001.
        assertEquals(0.79f / 0.92f, eurToGbp, 0.001f);
        // Cached: the same answer without the server.
        WebTestSupport.noStandIn();
        // A delta of 0 demands the identical float, and with noStandIn a fetch would fail, so only
        // the stored value can pass.
        assertEquals(eurToGbp, FinanceRest.getCurrency(context, "EUR", "GBP").toBlocking().value(), 0f);
    }

    @Test
    public void yahooRatesAndAFailedRateRequest() {
        Context context = RuntimeEnvironment.getApplication();
        // Both the in-memory rateCache and the "WebDataCurrencyYahoo" preferences are emptied so
        // getCache has to fetch the rates again.
        WebDataCurrencyYahoo.rateCache.clear();
        context.getSharedPreferences("WebDataCurrencyYahoo", Context.MODE_PRIVATE).edit().clear().commit();
        WebDataCurrencyYahoo.getCache(context);
        // Again a cross rate: 151.4 / 0.92 ≈ 164.57 yen per euro, checked to 0.01.
        assertEquals(151.4 / 0.92, WebDataCurrencyYahoo.getExhange("EUR", "JPY"), 0.01);
        // BYR is not among the fetched rates: like any rate missing from the cache, it counts as 0
        assertEquals(0, WebDataCurrencyYahoo.getExhange("USD", "BYR"), 0);

        WebTestSupport.noStandIn();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        // With the server unreachable and the stored rate gone, getCurrency yields -1 instead of
        // an error, and the Twitter fetch yields null.
        assertEquals(-1f, FinanceRest.getCurrency(context, "USD", "EUR").toBlocking().value(), 0f);
        assertNull(ParseTwitter.getTwitterStream("JFKairport"));
    }
}
