package com.SelveRio.PrivateCloud.utils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it and reports the running total, as a Long, to its listeners as
 * the property "progress".
 */
public class ProgressInputStream extends FilterInputStream {
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private long progress;

    /**
     * @param progress the count to start from
     */
    public ProgressInputStream(InputStream in, long progress) {
        super(in);
        this.progress = progress;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1)
            advance(1);
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        if (count > 0)
            advance(count);
        return count;
    }

    private void advance(long count) {
        long old = progress;
        progress += count;
        propertyChangeSupport.firePropertyChange("progress", Long.valueOf(old), Long.valueOf(progress));
    }
}
