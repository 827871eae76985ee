package com.brisanor.android.lcmn.stores;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.Title;
import com.brisanor.android.lcmn.models.database.TitleDao;

import java.util.List;

/**
 * Store for Title rows, matched by their server record id. Its DAO comes from the library database
 * session owned by LibraryPersistentStore.
 */
public class TitleStore extends AbstractEntity {

    private TitleDao mTitleDao;

    public TitleStore(IAbstractEntityProvider provider) {
        super(provider);
    }

    public void clean() {
        getTitleDao().deleteAll();
    }

    /**
     * Returns the title with this record id, or null when none is stored.
     */
    public Title getRecordWithId(Long recordId) {
        List<Title> titles = getTitleDao().queryBuilder().where(TitleDao.Properties.RecordId.eq(recordId)).limit(1).build().list();
        if (titles != null && titles.size() > 0) {
            return titles.get(0);
        }
        return null;
    }

    private TitleDao getTitleDao() {
        if (mTitleDao == null) {
            mTitleDao = LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession().getTitleDao();
        }
        return mTitleDao;
    }
}
