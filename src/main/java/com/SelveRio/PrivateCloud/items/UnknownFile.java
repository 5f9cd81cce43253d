/*
 * Node for a file of unknown type, with the wildcard mime type and the generic file icon.
 */
package com.SelveRio.PrivateCloud.items;

import com.SelveRio.PrivateCloud.R;

public class UnknownFile extends Node {
    public UnknownFile(String path) {
        super(path);
        setMimeType("*/*");
        setIcon(R.drawable.icon_file);
    }
}
