package com.SelveRio.PrivateCloud.items;

import com.SelveRio.PrivateCloud.R;

/**
 * Image node, with the wildcard image mime type.
 */
public class ImageFile extends Node {
    public ImageFile(String path) {
        super(path);
        setMimeType("image/*");
        setIcon(R.drawable.icon_image_file);
    }
}
