/*
 * Keeps one GET and one PUT request object per URL in static concurrent maps, so other code can
 * look up the request made for a URL. The create methods return the cached request unless there is
 * none or it was aborted, in which case a new one replaces it. The get methods never create
 * anything.
 */
package com.SelveRio.PrivateCloud.factories;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;

public class HttpRequestFactory {
    /**
     * Keyed by the exact URL string, so URLs that differ only in form get separate entries.
     */
    static public ConcurrentHashMap<String, HttpGet> gets = new ConcurrentHashMap<String, HttpGet>();
    static public ConcurrentHashMap<String, HttpPut> puts = new ConcurrentHashMap<String, HttpPut>();

    public static HttpGet createHttpGet(String url) {
        HttpGet httpGet;

        // An aborted request cannot be sent again, so it is replaced by a fresh one under the same
        // key.
        if (!gets.containsKey(url) || gets.get(url).isAborted()) {
            httpGet = new HttpGet(url);

            gets.put(url, httpGet);
        } else
            httpGet = gets.get(url);

        return httpGet;
    }

    public static HttpPut createHttpPut(String url) {
        HttpPut httpPut;

        if (!puts.containsKey(url) || puts.get(url).isAborted()) {
            httpPut = new HttpPut(url);

            puts.put(url, httpPut);
        } else
            httpPut = puts.get(url);

        return httpPut;
    }

    /**
     * Returns null both when no request was cached for the URL and when the cached one has been
     * aborted.
     */
    public static HttpGet getHttpGet(String url) {
        HttpGet httpGet = null;

        if (gets.containsKey(url) && !gets.get(url).isAborted())
            httpGet = gets.get(url);

        return httpGet;
    }


    public static HttpPut getHttpPut(String url) {
        HttpPut httpPut = null;

        if (puts.containsKey(url) && !puts.get(url).isAborted())
            httpPut = puts.get(url);

        return httpPut;
    }
}
