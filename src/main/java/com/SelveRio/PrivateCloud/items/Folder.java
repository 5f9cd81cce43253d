package com.SelveRio.PrivateCloud.items;

import com.SelveRio.PrivateCloud.R;

public class Folder extends Node {
    public Folder(String path) {
        super(path);
        setIcon(R.drawable.icon_folder);
    }
}
