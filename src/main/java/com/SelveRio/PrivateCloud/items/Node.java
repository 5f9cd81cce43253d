/*
 * Abstract list row for a file or folder that is itself a LinearLayout inflated from item_node.
 * The path constructor derives name and parentPath and then inflates the row, after which
 * subclasses call setIcon and setMimeType. Setting the size, modification time or version rebuilds
 * the description line. A checkbox image whose tag holds a Boolean tracks selection and is shown
 * only in edit mode.
 */
package com.SelveRio.PrivateCloud.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class Node extends LinearLayout {
    /**
     * Null until setModified is called; setDescription treats null or a zero time as absent.
     */
    private Date modified;
    
    /**
     * File / folder name.
     */
    private String name = "";

    /**
     * Absolute path of file / folder.
     */
    private String path = "";

    /**
     * Absolute path of file / folder parent.
     */
    private String parentPath = "";
    private String version = "";
    private Long contentLength = 0L;

    /**
     * Node icon resource id.
     */
    protected int icon = R.drawable.icon_file;

    /**
     * Mime type of file / folder.
     */
    private String MimeType = "*/*";

    /**
     * Private, so subclasses must use the path constructor, which builds the row view.
     */
    private Node() {
        super(App.instance().getApplicationContext());
    }

    protected LinearLayout view;
    protected TextView viewName;
    private TextView viewDescription;
    private ImageView viewSelected;
    private ImageView viewIcon;

    /**
     * @param bytes
     *            get a byte count, package it to human read-able
     * @param si
     *            true: 1000 false: 1024
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
                + (si ? "" : "i");
        return String.format(Locale.getDefault(), "%.1f %sB", bytes
                / Math.pow(unit, exp), pre);
    }

    /**
     * For example, "/a/b/" gives name b and "/a/c.txt" gives name c.txt, and in both cases
     * parentPath is "/a/", the text before the last occurrence of the name. setView runs last so
     * the label can show the derived name.
     */
    public Node(String path) {
        super(App.instance().getApplicationContext());

        // A folder path ends with "/", so strip it before taking the last segment as name
        if (!path.equals("") && path.substring(path.length() - 1).equals("/")) {
            String trimPath = path.substring(0, path.length() - 1);
            name = trimPath
                    .substring(trimPath.lastIndexOf('/') + 1);
        } else {
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        this.path = path;
        parentPath = path.substring(0, path.lastIndexOf(getName()));
        setView();
    }

    public Long getContentLength() {
        return contentLength;
    }

    public int getIcon() {
        return icon;
    }

    public ImageView getIconView() {
        return viewIcon;
    }

    public String getMIMEType() {
        return MimeType;
    }

    public Date getModified() {
        return modified;
    }

    public String getName() {
        return name;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getPath() {
        return path;
    }

    public String getVersion() {
        return version;
    }

    public LinearLayout getView() {
        return view;
    }

    /**
     * Reads the Boolean tag that setView, selected and unselected keep on the checkbox image.
     */
    public boolean isSelected() {
        return (Boolean) viewSelected.getTag();
    }

    public void selected() {
        viewSelected.setTag(true);
        viewSelected.setImageResource(R.drawable.icon_checkbox_yes);
    }

    /**
     * Each setter for a description field refreshes the text at once, so these values can be set
     * in any order.
     */
    public void setContentLength(Long contentLength) {
        this.contentLength = contentLength;
        setDescription();
    }

    /**
     * Leaving edit mode clears the selection first, so hidden rows never stay selected.
     */
    public void setEditMode(boolean mode) {
        if (mode) {
            viewSelected.setVisibility(View.VISIBLE);
        } else {
            unselected();
            viewSelected.setVisibility(View.GONE);
        }
    }

    public void setModified(Date modified) {
        this.modified = modified;
        setDescription();
    }

    public void setVersion(String version) {
        this.version = version;
        setDescription();
    }

    public void toggleSelected() {
        if (isSelected()) {
            unselected();
        } else {
            selected();
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public void unselected() {
        viewSelected.setTag(false);
        viewSelected.setImageResource(R.drawable.icon_checkbox_no);
    }

    protected String getMimeType() {
        return MimeType;
    }

    /**
     * Joins the date, the size in SI units and the version with commas, skipping any that are
     * unset, and hides the text view when nothing is left. For example, a 1500-byte node with no
     * date or version shows 1.5 kB.
     */
    protected void setDescription() {
        String description = "";
        if (getModified() != null && getModified().getTime() > 0) {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy/MM/dd HH:mm:ss");
            description += formatter.format(getModified());
        }
        if (getContentLength() > 0) {
            String size = humanReadableByteCount(getContentLength(), true);
            description += (description.equals("") ? size : ", " + size);
        }
        if (getVersion().length() > 0) {
            description += (description.equals("") ? getVersion() : ", "
                    + getVersion());
        }
        if (description.length() > 0) {
            viewDescription.setText(description);
            viewDescription.setVisibility(VISIBLE);
        } else {
            viewDescription.setVisibility(GONE);
        }
    }

    protected void setIcon(int icon) {
        this.icon = icon;
        viewIcon.setImageResource(icon);
    }

    protected void setMimeType(String mimeType) {
        MimeType = mimeType;
    }

    /**
     * Changes only the stored and shown name; path and parentPath keep the values set by the
     * constructor.
     */
    protected void setName(String name) {
        this.name = name;
        viewName.setText(name);
    }
    
    protected void setView() {
        LayoutInflater inflater = (LayoutInflater) App.instance()
                .getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root attaches item_node to the node itself, so view is this same
        // object.
        view = (LinearLayout) inflater.inflate(R.layout.item_node, this);
        viewName = (TextView) view.findViewById(R.id.name);
        viewDescription = (TextView) view.findViewById(R.id.description);
        viewSelected = (ImageView) view.findViewById(R.id.selected);
        viewIcon = (ImageView) view.findViewById(R.id.node_icon);
        // Sets the checkbox tag to false so isSelected has a Boolean to read from the start.
        unselected();

        viewName.setText(getName());
    }
}
