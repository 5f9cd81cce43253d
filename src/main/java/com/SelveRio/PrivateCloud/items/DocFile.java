/*
 * Node for a Word document, setting its mime type to application/msword and its icon.
 */
package com.SelveRio.PrivateCloud.items;

import com.SelveRio.PrivateCloud.R;

public class DocFile extends Node {
    public DocFile(String path) {
        super(path);
        setMimeType("application/msword");
        setIcon(R.drawable.icon_doc_file);
    }
}
