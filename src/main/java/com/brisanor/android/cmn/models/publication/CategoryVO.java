package com.brisanor.android.cmn.models.publication;

import com.brisanor.android.cmn.parsers.IEntry;

/**
 * A named section of the publication. Pages point to their category.
 */
public class CategoryVO implements IEntry {

    public String title;

    public CategoryVO(String title) {
        this.title = title;
    }

    /**
     * Categories are equal when their titles match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CategoryVO) {
            String otherTitle = ((CategoryVO) o).title;
            return (title == null) ? otherTitle == null : title.equals(otherTitle);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (title == null) ? 0 : title.hashCode();
    }
}
