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

    @Override
    public SoundVO clone() {
        // scopeVO is shared with the original.
        SoundVO soundVO = new SoundVO(this.uid, this.id, this.zOrder, this.title, this.icon, this.interactive);
        soundVO.src = this.src;
        soundVO.loop = this.loop;
        soundVO.scopeVO = this.scopeVO;
        return soundVO;
    }

    /**
     * Equality rests on uid alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SoundVO))
            return false;
        return ((SoundVO) obj).uid == this.uid;
    }

    @Override
    public int hashCode() {
        return uid;
    }
}
