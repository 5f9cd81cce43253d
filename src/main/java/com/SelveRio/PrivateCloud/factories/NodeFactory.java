/*
 * Turns a path into a typed Node by its text alone. A trailing slash makes a Folder; otherwise the
 * lower-cased extension picks an audio, video, image, document, spreadsheet, slide, PDF, text or
 * unknown file class. The DavResource and File overloads both go through the path overload, then
 * copy the size and modified time. Back-navigation and partition nodes are built separately.
 */
package com.SelveRio.PrivateCloud.factories;

import com.SelveRio.PrivateCloud.items.AudioFileP;
import com.SelveRio.PrivateCloud.items.BackNode;
import com.SelveRio.PrivateCloud.items.DocFile;
import com.SelveRio.PrivateCloud.items.ExcelFile;
import com.SelveRio.PrivateCloud.items.Folder;
import com.SelveRio.PrivateCloud.items.ImageFile;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.items.Partition;
import com.SelveRio.PrivateCloud.items.PdfFile;
import com.SelveRio.PrivateCloud.items.PptFile;
import com.SelveRio.PrivateCloud.items.TextFile;
import com.SelveRio.PrivateCloud.items.UnknownFile;
import com.SelveRio.PrivateCloud.items.VideoFile;
import com.googlecode.sardine.DavResource;

import java.io.File;
import java.util.Date;

public class NodeFactory {
    /**
     * The type comes from the resource's path alone, then its metadata is copied onto the node.
     */
    public static Node create(DavResource davResource) {
        Node node = create(davResource.getPath());

        // The modified date is set first, so a length that fails to parse keeps it. A null length
        // fails to parse as well.
        node.setModified(davResource.getModified());
        try {
            node.setContentLength(Long.parseLong(davResource.getContentLength()));
        } catch (NumberFormatException e) {
            // -1 marks an unknown content length.
            node.setContentLength(-1L);
        }

        return node;
    }

    public static Node create(File file) {
        // For a directory, the slash appended here is what makes the path overload return a
        // Folder.
        Node node = create(
                file.isDirectory() ?
                        file.getAbsolutePath() + "/" :
                        file.getAbsolutePath());

        node.setContentLength(file.length());
        node.setModified(new Date(file.lastModified()));

        return node;
    }

    public static Node create(String path) {
        Node node;

        // Takes the text after the last dot and lower-cases it: "/a/Movie.MKV" gives "mkv". With
        // no dot, lastIndexOf is -1, so ext becomes the whole path, e.g. "/a/readme", which
        // matches no list and gives UnknownFile. A dot in a folder name, as in "/a.b/c", gives
        // "b/c", which also gives UnknownFile.
        String ext = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();

        // The trailing-slash test comes before any extension test, so "/a/song.mp3/" is a Folder.
        // An empty path throws StringIndexOutOfBoundsException here from substring(-1).
        if (path.substring(path.length() - 1).equals("/"))
            node = new Folder(path);
        else if (ext.equals("m4a") ||
                ext.equals("mp3") ||
                ext.equals("mid") ||
                ext.equals("xmf") ||
                ext.equals("ogg") ||
                ext.equals("wav"))
            node = new AudioFileP(path);
        else if (ext.equals("3g2") ||
                ext.equals("3gp") ||
                ext.equals("3gp2") ||
                ext.equals("3gpp") ||
                ext.equals("amv") ||
                ext.equals("asf") ||
                ext.equals("avi") ||
                ext.equals("divx") ||
                ext.equals("drc") ||
                ext.equals("dv") ||
                ext.equals("f4v") ||
                ext.equals("flv") ||
                ext.equals("gvi") ||
                ext.equals("gxf") ||
                ext.equals("iso") ||
                ext.equals("m1v") ||
                ext.equals("m2v") ||
                ext.equals("m2t") ||
                ext.equals("m2ts") ||
                ext.equals("m4v") ||
                ext.equals("mkv") ||
                ext.equals("mov") ||
                ext.equals("mp2") ||
                ext.equals("mp2v") ||
                ext.equals("mp4") ||
                ext.equals("mp4v") ||
                ext.equals("mpe") ||
                ext.equals("mpeg") ||
                ext.equals("mpeg1") ||
                ext.equals("mpeg2") ||
                ext.equals("mpeg4") ||
                ext.equals("mpg") ||
                ext.equals("mpv2") ||
                ext.equals("mts") ||
                ext.equals("mtv") ||
                ext.equals("mxf") ||
                ext.equals("mxg") ||
                ext.equals("nsv") ||
                ext.equals("nuv") ||
                ext.equals("ogm") ||
                ext.equals("ogv") ||
                ext.equals("ogx") ||
                ext.equals("ps") ||
                ext.equals("rec") ||
                ext.equals("rm") ||
                ext.equals("rmvb") ||
                ext.equals("tod") ||
                ext.equals("ts") ||
                ext.equals("tts") ||
                ext.equals("vob") ||
                ext.equals("vro") ||
                ext.equals("webm") ||
                ext.equals("wm") ||
                ext.equals("wmv") ||
                ext.equals("wtv") ||
                ext.equals("xesc"))
            node = new VideoFile(path);
        else if (ext.equals("jpg") ||
                ext.equals("gif") ||
                ext.equals("png") ||
                ext.equals("jpeg") ||
                ext.equals("bmp"))
            node = new ImageFile(path);
        else if (ext.equals("doc") || ext.equals("docx"))
            node = new DocFile(path);
        else if (ext.equals("xls") || ext.equals("xlsx"))
            node = new ExcelFile(path);
        else if (ext.equals("ppt") || ext.equals("pptx"))
            node = new PptFile(path);
        else if (ext.equals("pdf"))
            node = new PdfFile(path);
        else if (ext.equals("txt"))
            node = new TextFile(path);
        else
            node = new UnknownFile(path);

        return node;
    }

    /**
     * Adds a trailing slash to a non-empty path, so "/a/b" and "/a/b/" give the same BackNode
     * path. An empty path is left as it is, which also avoids the substring(-1) that an empty
     * string would hit.
     */
    public static Node createBackNode(String path) {
        if (!path.equals("")) {
            if (!path.substring(path.length() - 1).equals("/"))
                path = path + "/";
        }

        return new BackNode(path);
    }

    /**
     * Uses only the resource's path. Unlike create(DavResource), it copies no length or date and
     * chooses no type from the extension.
     */
    public static Node createPartitionNode(DavResource currentNode) {
        return new Partition(currentNode.getPath());
    }

}
