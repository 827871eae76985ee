package com.brisanor.android.cmn.models.interactivity;

import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ScopeVO;
import com.brisanor.android.cmn.parsers.IEntry;

/**
 * A sound of the publication, played while the settled page lies in its scope.
 */
public class SoundVO extends PageElementVO implements IEntry {

    /**
     * Absolute path of the sound file.
     */
    public String src;
    public boolean loop;
    public ScopeVO scopeVO;

    public SoundVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }

    /**
     * A sound has no place on a page.
     */
    @Override
    public FrameVO getFrameVO() {
        return null;
    }
}
