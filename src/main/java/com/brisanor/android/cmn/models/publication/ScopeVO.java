/*
 * Describes a scope as a Type plus either a page range or a category title, depending on which
 * constructor is used. Fields a constructor does not set keep their defaults: from and to stay -1,
 * and categoryTitle holds the text of NONE.
 */
package com.brisanor.android.cmn.models.publication;

public class ScopeVO {
    public static enum Type {
        NONE,
        PAGE,
        PAGE_RANGE,
        CATEGORY,
        PROJECT
    }
    public Type type = Type.NONE;

    public int from = -1;
    public int to = -1;

    public String categoryTitle = Type.NONE.toString();

    public ScopeVO(Type type) {
        this.type = type;
    }
    public ScopeVO(Type type, int from, int to) {
        this.type = type;
        this.from = from;
        this.to = to;
    }
    public ScopeVO(Type type, String categoryTitle) {
        this.type = type;
        this.categoryTitle = categoryTitle;
    }

    /**
     * Maps labels to types ignoring case, so "Page Range" gives PAGE_RANGE. Unknown text gives
     * NONE, and null throws NullPointerException. Unlike the enum's own valueOf, it matches labels
     * with spaces rather than constant names.
     */
    public static Type valueOf(String typeString) {
        if (typeString.equalsIgnoreCase("page"))
            return Type.PAGE;
        if (typeString.equalsIgnoreCase("page range"))
            return Type.PAGE_RANGE;
        if (typeString.equalsIgnoreCase("category"))
            return Type.CATEGORY;
        if (typeString.equalsIgnoreCase("project"))
            return Type.PROJECT;

        return Type.NONE;
    }
}
