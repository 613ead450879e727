/*
 * Stand-in for the in-app billing helper's Inventory: what the Play Store says the user owns.
 * No Play Store is here, so nothing is owned: the inventory is empty.
 */
package com.torbenix.ejoysdk.gpb.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    public List<String> getAllOwnedSkus(String itemType) {
        return new ArrayList<>();
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
