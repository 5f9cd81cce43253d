/*
 * Node for a slide deck, setting mime type application/vnd.ms-powerpoint and its icon.
 */
package com.SelveRio.PrivateCloud.items;

import com.SelveRio.PrivateCloud.R;

public class PptFile extends Node {
    public PptFile(String path) {
        super(path);
        setMimeType("application/vnd.ms-powerpoint");
        setIcon(R.drawable.icon_ppt_file);
    }
}
