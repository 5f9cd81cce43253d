package com.googlecode.sardine;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for the old com.googlecode.sardine WebDAV client API, with only the calls the app makes.
 * SardineFactory hands each call on to the served com.github.sardine client.
 */
public interface Sardine {
    List<DavResource> list(String url) throws IOException;

    InputStream get(String url) throws IOException;

    void put(String url, InputStream data) throws IOException;

    void delete(String url) throws IOException;

    void createDirectory(String url) throws IOException;

    void move(String sourceUrl, String destinationUrl) throws IOException;
}
