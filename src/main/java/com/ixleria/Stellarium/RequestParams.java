/*
 * Collects query parameters for ApiService calls. A repeated key replaces the earlier value.
 */
package com.ixleria.Stellarium;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> mMap = new HashMap<>();

    public void addParams(String key, String value) {
        // A null value, such as no uid before the first login, is left out: Retrofit fails a
        // request whose map holds a null.
        if (value != null) mMap.put(key, value);
    }

    /**
     * Returns the live map rather than a copy, so later addParams calls show up in it.
     */
    public Map<String, String> getMap() {
        return mMap;
    }
}
