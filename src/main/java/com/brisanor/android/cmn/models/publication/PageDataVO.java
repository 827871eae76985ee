package com.brisanor.android.cmn.models.publication;

import com.brisanor.android.cmn.parsers.IEntry;

import java.util.ArrayList;

/**
 * Size of a page and its elements. Each zone lists elements of one kind, drawn in zone order, so
 * a later zone lies above an earlier one.
 */
public class PageDataVO implements IEntry {

    public FrameVO frameVO;
    public ArrayList<ArrayList<IEntry>> zones;

    public PageDataVO(FrameVO frameVO, ArrayList<ArrayList<IEntry>> zones) {
        this.frameVO = frameVO;
        this.zones = zones;
    }
}
