/*
 * Looks up currency exchange rates from a web service and caches them in memory for a day.
 * getExhange first asks getFromCache, which answers same-currency pairs with 1 and otherwise
 * checks the direct pair, then the reversed pair. Only when neither is fresh does it request the
 * rate through WebData.requestGet and store it. The static cache is shared by every caller for the
 * life of the process.
 */
package com.ik.flightherolib.webdata;

import android.text.TextUtils;

import com.ik.flightherolib.utils.L;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDataCurrency extends WebData {
  public static class CachedRate {
            public CachedRate(double rate) {
                          this.rate = rate;
                          timestamp = System.currentTimeMillis();
                  }
              
              // a cached rate stays valid for one day
              public boolean isFresh() {
                          // The value is the number of milliseconds in 24 hours. A rate stored 23
                          // hours ago is fresh, but one stored 25 hours ago is not. Stale entries
                          // stay in the map and are simply ignored.
                          return System.currentTimeMillis() - timestamp < 86400000L;
                  }
              
              public long timestamp;
            public double rate;
    };
  
  public static class CurrencyPair {
            public CurrencyPair(String from, String to) {
                          this.from = from;
                          this.to = to;
                  }
              
              @Override
              public boolean equals(Object o) {
                          // Two pairs are equal only when both codes match in order, so USD→EUR
                          // and EUR→USD are different keys.
                          return o instanceof CurrencyPair && from.equals(((CurrencyPair)o).from) && to.equals(((CurrencyPair)o).to);
                  }
              
              @Override
              public int hashCode() {
                          // Hashes the concatenated codes, for example "USD"+"EUR" gives "USDEUR".
                          // This stays consistent with equals, because equal pairs always
                          // concatenate to the same text.
                          return (from+to).hashCode();
                  }
              
              public String from;
            public String to;
    };
  
  public static final Map<CurrencyPair, CachedRate> rateCache = new HashMap<CurrencyPair, CachedRate>();
  
  
  
  /**
   * @param from
   * @param to
   * @return the exchange rate, or -1 on error
   */
  public static double getExhange(String from, String to) {
    // -1 is the error sentinel returned for empty codes, an empty reply, or JSON without a numeric
    // "rate".
    if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) return -1;
    double rate = getFromCache(from, to);
    if (rate != -1) {
      return rate;
    }
    
    String url = String.format("http://rate-exchange.appspot.com/currency?from=%s&to=%s",
        from,
        to);
     String response = requestGet(url);
     
     // WebData.requestGet returns "" when offline or on failure, so those cases end here.
     if (TextUtils.isEmpty(response)) return -1; 

    try {
      JSONObject json = new JSONObject(response);
      rate = json.getDouble("rate");
      
      // Only the pair as requested is stored. The reverse direction is later derived from it by
      // getFromCache.
      rateCache.put(new CurrencyPair(from, to), new CachedRate(rate));
      
      return rate;
    } catch (JSONException e) {
      L.logE(e);
      return -1;
    }
  }
  
  
  public static double getFromCache(String from, String to) {
      if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) return -1;

    if (from.equals(to)) return 1.;
    
    CurrencyPair pair = new CurrencyPair(from, to);
    if (rateCache.containsKey(pair)) {
      CachedRate rate = rateCache.get(pair);
      if (rate.isFresh()) return rate.rate;
      
    }
    
    CurrencyPair invertedPair = new CurrencyPair(to, from);
    if (rateCache.containsKey(invertedPair)) {
      CachedRate rate = rateCache.get(invertedPair);
      // A fresh reversed entry is inverted; for example, a cached EUR→USD rate of 1.25 answers
      // USD→EUR with 0.8.
      if (rate.isFresh()) return 1./ rate.rate;
    }
    
    return -1;
  }
}
