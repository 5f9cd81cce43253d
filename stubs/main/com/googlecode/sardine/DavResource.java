package com.googlecode.sardine;

import java.util.Date;

/**
 * Stand-in for the old com.googlecode.sardine resource: one entry of a WebDAV listing, read from a
 * served com.github.sardine resource.
 */
public class DavResource {
    private final com.github.sardine.DavResource resource;

    DavResource(com.github.sardine.DavResource resource) {
        this.resource = resource;
    }

    /** The decoded path of the entry; folders end in "/". */
    public String getPath() {
        return resource.getPath();
    }

    /** The size in bytes as text, or "" for a folder, which has none. */
    public String getContentLength() {
        return resource.isDirectory() ? "" : String.valueOf(resource.getContentLength());
    }

    public Date getModified() {
        return resource.getModified();
    }
}
