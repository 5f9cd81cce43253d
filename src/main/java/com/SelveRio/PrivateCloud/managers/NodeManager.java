/*
 * Defines the operations a file browser needs from a storage back end: the current and root nodes
 * and a back node, listing, creating, checking, renaming and deleting nodes, path encoding, and
 * get and put of TransferItems with a PropertyChangeListener. DeviceNodeManager implements it over
 * the local file system, and subclasses share NodeComparator for ordering listings.
 */
package com.SelveRio.PrivateCloud.managers;

import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.items.TransferItem;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

public abstract class NodeManager {
    public abstract void check(Node path);
    public abstract void create(Node path) throws IOException;
    public abstract Node createBackNode();
    public abstract Node createNode(Node currentNode, String node);
    public abstract void delete(Node node);
    public abstract void delete(ArrayList<Node> nodes);
    public abstract String encodePath(String path);
    public abstract File get(Node node) throws IOException;
    public abstract File get(String path) throws IOException;
    public abstract void get(TransferItem transferItem, PropertyChangeListener listener) throws IOException;
    public abstract Node getCurrentNode();
    public abstract String getFullPath(Node currentNode);
    public abstract Node getRootNode();
    public abstract Boolean isRoot();
    public abstract ArrayList<Node> list(String path);
    public abstract void put(TransferItem transferItem, PropertyChangeListener listener) throws IOException;
    public abstract void rename(Node source, Node dest) throws Exception;

    /**
     * Orders nodes by name ignoring case, so apple sorts before Banana. As an inner class it needs
     * an enclosing NodeManager, which subclasses such as DeviceNodeManager supply when they create
     * it.
     */
    protected class NodeComparator implements Comparator<Node> {
        @Override
        public int compare(Node file1, Node file2) {
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    }
}
