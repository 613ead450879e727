/*
 * Adapts any parameter map to Volley's string-valued form body by copying it at construction into
 * its own map, which getParams returns.
 */
package com.obvanix.pd.password;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A form POST (application/x-www-form-urlencoded) whose body is the given map.
 */
class PostFormRequest extends StringRequest {
    private final Map<String, String> params = new HashMap<>();

    PostFormRequest(String url, Map<String, ?> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Null values become empty strings and others pass through String.valueOf, so an
                // Integer 5 is sent as "5".
                this.params.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        // Replies are not stored in Volley's cache.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
