package com.brisanor.android.cmn.models.publication;

import com.brisanor.android.cmn.parsers.IEntry;

import java.io.File;

/**
 * Thumbnail image of a page or topic. src is an absolute file path ending in .png or .jpg; a .jpg
 * thumb of a topic also has an @2x.jpg variant beside it.
 */
public class ThumbVO implements IEntry {

    public String src;

    public ThumbVO(String src) {
        this.src = src;
    }

    /**
     * Never null, but the file may not exist (a page without a thumb gives an empty path);
     * callers check.
     */
    public File getFile() {
        return new File(src != null ? src : "");
    }
}
