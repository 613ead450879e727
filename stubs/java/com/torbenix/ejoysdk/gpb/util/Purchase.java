/*
 * Stand-in for the in-app billing helper's Purchase: the purchase JSON (packageName, productId).
 */
package com.torbenix.ejoysdk.gpb.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String json;

    public Purchase(String json) {
        this.json = json;
    }

    private String field(String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getPackageName() {
        return field("packageName");
    }

    public String getSku() {
        return field("productId");
    }

    /**
     * Gives an empty signature; the helper's real Purchase returns the store's signature.
     */
    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        return json;
    }
}
