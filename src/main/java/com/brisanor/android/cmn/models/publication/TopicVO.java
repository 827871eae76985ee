package com.brisanor.android.cmn.models.publication;

import com.brisanor.android.cmn.parsers.IEntry;

/**
 * An entry of the table of contents: a title and thumbnail leading to a page.
 */
public class TopicVO implements IEntry {

    public String title;
    /**
     * Title of the category the topic belongs to, shown above its title.
     */
    public String category;
    public ThumbVO thumbVO;
    /**
     * Zero-based index of the page the topic opens.
     */
    public int page;

    public TopicVO(String title, String category, ThumbVO thumbVO, int page) {
        this.title = title;
        this.category = category;
        this.thumbVO = thumbVO;
        this.page = page;
    }
}
