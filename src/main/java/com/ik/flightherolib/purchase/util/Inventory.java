/*
 * Holds the outcome of one inventory query as two maps keyed by SKU, one for listing details and
 * one for owned purchases; the add methods fill them and the getters read them.
 */
package com.ik.flightherolib.purchase.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the listing details of the asked SKUs and the owned purchases.
 */
public class Inventory {
    public Map<String, SkuDetails> skuMap = new HashMap<>();
    public Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        purchaseMap.remove(sku);
    }

    /**
     * Filters owned purchases by item type, returning their SKUs in HashMap iteration order, which
     * has no fixed sequence.
     */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase p : purchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    public void addSkuDetails(SkuDetails d) {
        skuMap.put(d.getSku(), d);
    }

    /**
     * A purchase with a SKU already present replaces the earlier one.
     */
    public void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
