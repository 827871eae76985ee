package com.brisanor.android.cmn.models.interactivity;

import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ImageVO;
import com.brisanor.android.cmn.models.publication.SizeVO;
import com.brisanor.android.cmn.parsers.IEntry;

import java.util.ArrayList;

/**
 * A frame of the page through which a larger content is scrolled. The content is made of images
 * placed by their frames in content coordinates.
 */
public class ScrollViewVO extends PageElementVO implements IEntry {

    public static final String DIRECTION_HORIZONTAL = "horizontal";
    public static final String DIRECTION_VERTICAL = "vertical";
    public static final String DIRECTION_BOTH = "both";

    public boolean bounces;
    /**
     * One of the DIRECTION_* values; anything else scrolls in no direction.
     */
    public String direction;
    public SizeVO contentSizeVO;
    public FrameVO frameVO;
    public ArrayList<ImageVO> images;

    public ScrollViewVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }

    @Override
    public FrameVO getFrameVO() {
        return this.frameVO;
    }
}
