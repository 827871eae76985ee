package com.brisanor.android.cmn.models.interactivity;

import com.brisanor.android.cmn.models.publication.FrameVO;

/**
 * Common part of every page element. uid is unique in the whole publication, id only within its
 * zone; zOrder orders elements inside a zone.
 */
public abstract class PageElementVO {

    public int uid;
    public int id;
    public int zOrder;
    public String title;
    /**
     * The element is marked on the page (links), or shown as an icon until opened (elements that
     * are not on stage).
     */
    public boolean icon;
    /**
     * The element reacts to the user's touches.
     */
    public boolean interactive;

    public PageElementVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        this.uid = uid;
        this.id = id;
        this.zOrder = zOrder;
        this.title = title;
        this.icon = icon;
        this.interactive = interactive;
    }

    /**
     * Place and size of the element on its page, or null for elements with no place (sounds).
     */
    public abstract FrameVO getFrameVO();
}
