package com.SelveRio.PrivateCloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.SelveRio.PrivateCloud.factories.NodeFactory;
import com.SelveRio.PrivateCloud.items.AudioFileP;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.items.VideoFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaUtil {
    public static final int mediaTypeUnknown = 0;
    public static final int mediaTypeVideo = 1;
    public static final int mediaTypeAudio = 2;
    /** Playlists: a stream whose media type is only known once it plays. */
    public static final int mediaTypeUnknowStream = 3;

    /**
     * The type follows the file name's extension, as NodeFactory reads it.
     */
    public static int getMediaType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".m3u") || lower.endsWith(".m3u8") || lower.endsWith(".pls"))
            return mediaTypeUnknowStream;
        Node node = NodeFactory.create(name);
        if (node instanceof VideoFile)
            return mediaTypeVideo;
        if (node instanceof AudioFileP)
            return mediaTypeAudio;
        return mediaTypeUnknown;
    }

    public static void CopyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
    }

    /**
     * Returns null when the file is missing or is no image.
     */
    public static Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }
}
