/*
 * Row for going back to the parent, showing a localized label and the up icon in place of the name
 * taken from its path.
 */
package com.SelveRio.PrivateCloud.items;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;

public class BackNode extends Node {
    public BackNode(String path) {
        super(path);
        setName(App.instance().getString(R.string.backToParent));
        setIcon(R.drawable.icon_back_up);
    }
}
