/*
 * Implements NodeManager over the phone's local file system using java.io.File. The current
 * directory is kept in App.devicePath: list sets it after a successful listing, getCurrentNode and
 * createBackNode read it, and isRoot compares it with App.deviceRootPath. Changing operations
 * first check that a file exists and is writable, throwing NullPointerException or
 * SecurityException otherwise. A single instance is created lazily by instance().
 */
package com.SelveRio.PrivateCloud.managers;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.factories.NodeFactory;
import com.SelveRio.PrivateCloud.items.Folder;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.items.TransferItem;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class DeviceNodeManager extends NodeManager {
    private static DeviceNodeManager manager;

    public static DeviceNodeManager instance() {
        if (manager == null) {
            manager = new DeviceNodeManager();
        }
        return manager;
    }

    @Override
    public void check(Node node) {
        check(new File(node.getPath()));
    }

    @Override
    public void create(Node node) {
        create(new File(node.getPath()));
    }

    @Override
    public Node createBackNode() {
        // The back node points at the parent of App.devicePath. At the file system root getParent
        // returns null, and that null is passed to NodeFactory.
        File backPath = new File(getCurrentNode().getPath());
        return NodeFactory.createBackNode(backPath.getParent());
    }

    @Override
    public Node createNode(Node currentNode, String node) {
        // Returns null, after logging, when building the child node fails.
        Node child_node = null;
        try {
            File currentFile = new File(currentNode.getPath());

            File file = new File(currentFile, node);

            child_node = NodeFactory.create(file);
        } catch (Exception e) {
            App.printStackTrace(e);
        }
        return child_node;
    }

    @Override
    public void delete(ArrayList<Node> nodes) {
        try {
            // Every node is checked before any is deleted, so a missing or read-only top-level
            // node aborts the batch with nothing removed. A failing check inside a folder can
            // still stop it partway.
            for (Node node: nodes)
                this.check(node);
            for (Node node: nodes)
                this.deleteRecursive(new File(node.getPath()));
        } catch (Exception e) {
            App.printStackTrace(e);
        }
    }

    @Override
    public void delete(Node node) {
        // Unlike the list version, exceptions from the checks reach the caller.
        this.deleteRecursive(new File(node.getPath()));
    }

    @Override
    public String encodePath(String path) {
        // Local paths are used as they are and returned unchanged.
        return path;
    }

    @Override
    public File get(Node node) throws IOException {
        return new File(node.getPath());
    }

    @Override
    public File get(String path) throws IOException {
        return new File(path);
    }

    @Override
    public void get(TransferItem transferItem, PropertyChangeListener listener) throws IOException {
    }

    @Override
    public Node getCurrentNode() {
        return NodeFactory.create(new File(App.devicePath));
    }

    @Override
    public String getFullPath(Node currentNode) {
        return currentNode.getPath();
    }

    @Override
    public Node getRootNode() {
        return NodeFactory.create(App.deviceRootPath);
    }

    @Override
    public Boolean isRoot() {
        // This is an exact string comparison, so the same folder written with a trailing slash
        // does not count as root.
        if (App.devicePath.equals(App.deviceRootPath))
            return true;
        return false;
    }

    @Override
    public ArrayList<Node> list(String path) {
        ArrayList<Node> folders = new ArrayList<Node>();
        ArrayList<Node> files = new ArrayList<Node>();

        try {
            // listFiles returns null for a path that is not a readable directory. The resulting
            // NullPointerException is caught below, and an empty list is returned with
            // App.devicePath unchanged.
            for (File file : (new File(path)).listFiles()) {
                // Names starting with a dot are treated as hidden and skipped.
                if (file.getName().charAt(0)!='.') {
                    if (App.deviceRootPath.equals(path)) {
                        // at the root only readable directories are listed
                        if (file.listFiles()!=null) {
                            Node node = NodeFactory.create(file);
                            if (node instanceof Folder)
                                folders.add(node);
                            else
                                files.add(node);
                        }
                    } else {
                        Node node = NodeFactory.create(file);
                        if (node instanceof Folder)
                            folders.add(node);
                        else
                            files.add(node);
                    }
                }
            }
            // Folders and files are each sorted by name ignoring case, then the files are
            // appended, so every folder comes before every file.
            Collections.sort(folders, new NodeComparator());
            Collections.sort(files, new NodeComparator());
            for (Node file:files)
                folders.add(file);

            // Recorded only once the listing has succeeded.
            App.devicePath = path;
            return folders;
        } catch (Exception e) {
            App.printStackTrace(e);
        }
        return folders;
    }

    @Override
    public void put(TransferItem transferItem, PropertyChangeListener listener) throws IOException {
    }

    @Override
    public void rename(Node sourceNode, Node destNode) throws Exception {
        try {
            File source = new File(sourceNode.getPath());

            File dest = new File(destNode.getPath());

            // Every failure here, including an existing destination, is logged rather than
            // rethrown, so callers never see it.
            if (dest.exists())
                throw new Exception("new FileName is exist.");
            this.check(source);
            source.renameTo(dest);
        } catch (Exception e) {
            App.printStackTrace(e);
        }
    }

    /**
     * A missing file raises NullPointerException and a read-only one raises SecurityException.
     */
    private void check(File file) throws NullPointerException, SecurityException {
        if (!file.exists())
            throw new NullPointerException();
        if (!file.canWrite())
            throw new SecurityException();
    }

    /**
     * mkdir creates only the last directory. A missing parent makes it fail with a
     * RuntimeException, as does a name that already exists.
     */
    private void create(File newFile) {
        if (newFile.exists())
            throw new RuntimeException();
        if (!newFile.mkdir())
            throw new RuntimeException();
    }

    /**
     * Depth-first: children are removed before their folder so the folder is empty when deleted.
     * Each entry is checked first, and a failing check stops the walk with earlier entries already
     * gone.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        check(fileOrDirectory);
        fileOrDirectory.delete();
    }
}
