package com.brisanor.android.cmn.models.publication;

import com.brisanor.android.cmn.parsers.IEntry;

import java.io.File;

/**
 * Where a page's own data lies: the absolute path of the page image drawn under its elements.
 */
public class DataPathVO implements IEntry {

    public String src;

    public DataPathVO(String src) {
        this.src = src;
    }

    /**
     * Null when the page has no image.
     */
    public File getFile() {
        if (src == null) return null;
        return new File(src);
    }
}
