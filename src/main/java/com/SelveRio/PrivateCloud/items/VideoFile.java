package com.SelveRio.PrivateCloud.items;

import com.SelveRio.PrivateCloud.R;

public class VideoFile extends Node {
    public VideoFile(String path) {
        super(path);
        setMimeType("video/*");
        setIcon(R.drawable.icon_video_file);
    }
}
