/*
 * Bus event carrying the selected CurrencyItem, stored exactly as passed in.
 */
package com.ik.flightherolib.bus;

import com.ik.flightherolib.objects.CurrencyItem;

public class CurrencySelectEvent {
    public CurrencyItem item;

    public CurrencySelectEvent(CurrencyItem item) {
        this.item = item;
    }
}
