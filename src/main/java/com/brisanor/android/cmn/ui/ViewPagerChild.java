package com.brisanor.android.cmn.ui;

/**
 * Contract between a pager host and its pages. The host tells each page whether it lies in the
 * visible rect (load or free its content) and whether it is the settled page (start or stop its
 * media).
 */
public interface ViewPagerChild {

    /**
     * @return true when the settled state changed
     */
    boolean setSettled(boolean settled);

    /**
     * @return true when the visible state changed
     */
    boolean setIsVisibleRect(boolean inRect);

    /**
     * Frees the content so the page can be reused for other data.
     */
    void clear();
}
