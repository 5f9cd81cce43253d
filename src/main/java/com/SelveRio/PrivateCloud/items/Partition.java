package com.SelveRio.PrivateCloud.items;

import com.SelveRio.PrivateCloud.R;

public class Partition extends Folder {
    public Partition(String path) {
        super(path);
        setIcon(R.drawable.icon_partition);
    }
}
