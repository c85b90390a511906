/*
 * Builds a URL query string by appending UTF-8 encoded name=value pairs joined with "&".
 */
package com.telnerel.data;

import android.util.Log;

import java.net.URLEncoder;

public class QueryParams {

    private static final String TAG = "QueryParams";

    private String query = "";

    public QueryParams() { }
    
    public QueryParams(String name, String value) {
        encode(name,value);
    }

    public void add(String name, String value) {
        // A pair with a null name or value is skipped entirely.
        if (name == null || value == null) return;

        try {
            // For example, add("a","1") then add("b","x y") gives "a=1&b=x+y".
            if (query != "") query += "&";
            encode(name,value);

        } catch (Exception e) {  }
    }

    private void encode(String name, String value) {
        try {
            query += URLEncoder.encode(name,"UTF-8");
            query += "=";
            query += URLEncoder.encode(value,"UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Error encoding: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public String getQuery() {
        return query;
    }

    public String toString() {
        return getQuery();
    }

}
