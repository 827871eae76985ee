package com.brisanor.android.cmn.models.publication;

import com.brisanor.android.cmn.models.interactivity.SoundVO;
import com.brisanor.android.cmn.parsers.IEntry;

import java.util.ArrayList;

/**
 * A parsed publication.xml: its pages in reading order, categories, topics and sounds.
 */
public class PublicationVO implements IEntry {

    public String title;
    /**
     * Absolute path of the full-text search database, or null when the publication has none.
     */
    public String textSearchDatabase;

    public ArrayList<PageVO> pages = new ArrayList<PageVO>();
    public ArrayList<IEntry> categories = new ArrayList<IEntry>();
    public ArrayList<IEntry> topics = new ArrayList<IEntry>();
    public ArrayList<SoundVO> sounds = new ArrayList<SoundVO>();

    public PublicationVO(String title) {
        this.title = title;
    }

    /**
     * Null when the index is outside the pages.
     */
    public PageVO getPage(int index) {
        if (index < 0 || index >= pages.size()) return null;
        return pages.get(index);
    }

    /**
     * Index of the first page in the category, or -1.
     */
    public int getFirstPageIndexOfCategory(CategoryVO categoryVO) {
        for (int i = 0; i < pages.size(); i++) {
            if (categoryVO.equals(pages.get(i).categoryVO)) {
                return i;
            }
        }
        return -1;
    }
}
