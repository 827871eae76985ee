/*
 * Models one page of a publication by title, id, thumbnail, data path and optional page data. It
 * is an Observable that notifies its observers when a non-null text-search result is attached.
 * Equality and hashing use only the id, so two pages with the same id count as the same page in
 * sets and maps.
 */
package com.brisanor.android.cmn.models.publication;

import com.brisanor.android.cmn.adapters.TextSearchAdapter;
import com.brisanor.android.cmn.parsers.IEntry;

import java.util.Observable;

public class PageVO extends Observable implements IEntry {
    public ThumbVO thumbVO;
    public CategoryVO categoryVO;

    public DataPathVO dataPathVO;

    public String title;
    public int id;
    public PageDataVO dataVO;

    private TextSearchAdapter.TextSearchResultVO textSearchLastResultVO;

    public TextSearchAdapter.TextSearchResultVO getTextSearchLastResultVO() {
        return textSearchLastResultVO;
    }

    /**
     * Passing null clears the result without telling anyone. setChanged must come before
     * notifyObservers, or no observer is called.
     */
    public void setTextSearchResultVO(TextSearchAdapter.TextSearchResultVO textSearchResultVO) {
        this.textSearchLastResultVO = textSearchResultVO;
        if (textSearchResultVO != null){
            setChanged();
            notifyObservers();
        }
    }

    public PageVO(String title, int id, ThumbVO thumbVO, DataPathVO dataPathVO){
        this.title = title;
        this.id = id;
        this.thumbVO = thumbVO;
        this.dataPathVO = dataPathVO;
    }

    /**
     * Returns null until dataVO has been assigned.
     */
    public FrameVO getFrameVO() {
        if (this.dataVO == null) return null;
        return this.dataVO.frameVO;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PageVO){
            return ((PageVO) o).id == this.id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
