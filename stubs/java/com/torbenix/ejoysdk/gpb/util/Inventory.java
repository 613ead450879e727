package com.torbenix.ejoysdk.gpb.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory { // SKELETON
    public List<String> getAllOwnedSkus(String itemType) { return new ArrayList<>(); }
    public Purchase getPurchase(String sku) { return null; }
}
