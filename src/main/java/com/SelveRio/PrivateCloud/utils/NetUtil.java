package com.SelveRio.PrivateCloud.utils;

import com.SelveRio.PrivateCloud.factories.HttpRequestFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * GET requests to the device. The request comes from HttpRequestFactory, so a caller can abort it
 * by its URL.
 */
public class NetUtil {
    public static InputStream doRequest(String url) throws IOException {
        return doRequest(url, 5000);
    }

    /**
     * Returns the body of the answer; an error status throws IOException.
     */
    public static InputStream doRequest(String url, int timeout) throws IOException {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpGet get = HttpRequestFactory.createHttpGet(encodeUrl(url));
        HttpResponse response = new DefaultHttpClient(params).execute(get);
        if (response.getStatusLine().getStatusCode() >= 300) {
            get.abort();
            throw new IOException(url + ": " + response.getStatusLine());
        }
        return response.getEntity().getContent();
    }

    /**
     * A URL that does not parse as a URI, such as one with raw spaces, is encoded; any other is
     * kept as it is. A '#' belongs to the query (an SSID's '&' is sent as "$#38"), so it is
     * encoded rather than cut off as a fragment.
     */
    public static String encodeUrl(String url) throws IOException {
        try {
            URI uri = new URI(url);
            if (uri.getRawFragment() == null)
                return uri.toString();
        } catch (URISyntaxException e) {
        }
        URL u = new URL(url);
        String query = u.getRef() == null ? u.getQuery() : u.getQuery() + "#" + u.getRef();
        try {
            return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), query, null).toString();
        } catch (URISyntaxException e2) {
            throw new IOException(e2);
        }
    }
}
