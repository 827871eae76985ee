package com.brisanor.android.cmn.models.interactivity;

import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.parsers.IEntry;

/**
 * Web content shown in a frame of the page. A local url is the absolute path of a folder holding
 * index.html; an external one is loaded as it is.
 */
public class WebViewVO extends PageElementVO implements IEntry {

    public String url;
    public boolean external;
    public FrameVO frameVO;

    public WebViewVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }

    @Override
    public FrameVO getFrameVO() {
        return this.frameVO;
    }
}
