/*
 * Viewer version of TitleStore that reads and writes titles through the library database's
 * writable session, adding titles without overwriting ones already stored and returning the first
 * stored title.
 */
package com.brisanor.android.ve.stores;

import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.lcmn.models.database.Title;
import com.brisanor.android.lcmn.models.database.TitleDao;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.lcmn.stores.TitleStore;
import com.brisanor.android.ve.managers.ViewerCpgManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Extends {@link TitleStore} in the viewer application.
 * 
 */
public class ViewerTitleStore extends TitleStore {

	public ViewerTitleStore(IAbstractEntityProvider provider) {
		super(provider);
	}

	// Inserts only titles whose record id is not stored yet.
	public void addTitles(final List<Title> titles) {
		for (Title title : titles) {
			QueryBuilder<Title> qb = getTitleDao().queryBuilder();
			long recordId = title.getRecordId();
			// Each title is checked against the table separately, so if a list holds the same
			// record id twice, only the first is inserted and the second finds it.
			List<Title> dbTitles = qb.where(TitleDao.Properties.RecordId.eq(recordId)).limit(1).list();
			if (dbTitles.isEmpty()) {
				getTitleDao().insertOrReplace(title);
			}
		}
	}

	/**
	 * Loads every title just to take the first one; returns null when the table is empty.
	 */
	public Title getDesiredTitle() {
		List<Title> allTitles = getTitleDao().loadAll();
		return allTitles != null && !allTitles.isEmpty() ? allTitles.get(0) : null;
	}

	/**
	 * Not cached: the session and DAO are looked up again on every call.
	 */
	private TitleDao getTitleDao() {
		return ViewerCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession().getTitleDao();
	}

}
