/*
 * Node for plain text, with mime type text/plain and the generic file icon.
 */
package com.SelveRio.PrivateCloud.items;

import com.SelveRio.PrivateCloud.R;

public class TextFile extends Node {
    public TextFile(String path) {
        super(path);
        setMimeType("text/plain");
        setIcon(R.drawable.icon_file);
    }
}
