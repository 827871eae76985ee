package com.brisanor.android.cmn.models.interactivity;

import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.parsers.IEntry;

/**
 * A tappable frame of the page. It opens url in the browser, or, when url is null, jumps to the
 * zero-based page.
 */
public class LinkVO extends PageElementVO implements IEntry {

    public String url;
    /**
     * -1 for a hyperlink.
     */
    public int page = -1;
    public FrameVO frameVO;

    public LinkVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }

    public boolean isPageLink() {
        return url == null && page >= 0;
    }

    @Override
    public FrameVO getFrameVO() {
        return this.frameVO;
    }
}
