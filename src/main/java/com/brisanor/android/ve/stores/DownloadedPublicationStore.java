/*
 * Mirrors each downloaded Publication as a DownloadedPublication row in the viewer's own database,
 * matched by record id, so download details survive outside the shared publication table. Callers
 * store a row after a download, fill missing last-read dates, copy stored details back into a
 * freshly inserted Publication, and pick stale rows for automatic deletion. Every method reaches
 * the table through one DAO that is fetched lazily from ViewerPersistentStore's session and then
 * reused.
 */
package com.brisanor.android.ve.stores;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.models.database.DownloadedPublication;
import com.brisanor.android.ve.models.database.DownloadedPublicationDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DownloadedPublicationStore extends AbstractEntity {

	/**
	 * Cached DAO, null until the first call to getDownloadedPubDao.
	 */
	private DownloadedPublicationDao mDownloadedPubDao;
	
	/**
	 * Constructor. Needs {@link IAbstractEntityProvider} needed for
	 * {@link AbstractEntity} super class.
	 * 
	 * @param provider
	 *            Object implementing {@link IAbstractEntityProvider}.
	 */
	public DownloadedPublicationStore(IAbstractEntityProvider provider) {
		super(provider);
	}

	public void insertOrReplaceDownloadedPublication(final Publication publication) {
		// Reusing the existing row keeps one row per record id instead of adding a second one.
		DownloadedPublication downloadedPublication = findDownloadedPublicationByRecordId(publication.getRecordId());

		if (downloadedPublication == null) {
			downloadedPublication = new DownloadedPublication();
		}

		downloadedPublication.updateFromPublication(publication);
		getDownloadedPubDao().insertOrReplace(downloadedPublication);
		getDownloadedPubDao().update(downloadedPublication);
	}

	public void setDefaultLastReadDateIfNeeded() {
		// Rows stored before the LAST_READ_DATE column existed have null there, and
		// getAllDownloadedPublicationsToAutomaticDelete skips null dates, so this stamps them with
		// the current time.
		List<DownloadedPublication> pubs = getDownloadedPubDao().queryBuilder().where(DownloadedPublicationDao.Properties.LastReadDate.isNull()).list();
		if (pubs == null || pubs.isEmpty()) {
			return;
		}
		for (DownloadedPublication downloadedPublication : pubs) {
			// Each row gets its own timestamp taken inside the loop, so rows in one call can
			// differ by a few milliseconds.
			downloadedPublication.setLastReadDate(new Date(System.currentTimeMillis()));
			getDownloadedPubDao().update(downloadedPublication);
		}
	}

	/**
	 * A null argument does nothing; otherwise the files go first and the row stays until the
	 * listener reports the end.
	 */
	public void deleteStoredFilesOfPublication(final DownloadedPublication downloadedPublication) {		
		if (downloadedPublication == null) {
			return;
		}		
		downloadedPublication.deleteStorredFiles(new Publication.DeleteStoredFilesListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onEnd() {
				// Removing the row only in onEnd means the row is never gone while its files are
				// still being deleted.
				getDownloadedPubDao().delete(downloadedPublication);
				
			}
		});
	}

	/**
	 * When a row exists, the Publication is marked FINISHED and takes its download date, version,
	 * name, size and purchase fields from the row; with no row it is left untouched.
	 */
	public void updatePublicationViaDownlodadedPublicationIfExists(final Publication insertedPublication) {
		DownloadedPublication downloadedPublication = findDownloadedPublicationByRecordId(insertedPublication.getRecordId());
		if (downloadedPublication != null) {
			insertedPublication.setDownloadStateEnum(PublicationDownloadState.FINISHED);
			insertedPublication.setDownloadState(PublicationDownloadState.FINISHED.toInt());
			insertedPublication.setDownloadDate(downloadedPublication.getDownloadDate());
			insertedPublication.setDownloadedVersion(downloadedPublication.getDownloadedVersion());
			insertedPublication.setRecordId(downloadedPublication.getRecordId());
			insertedPublication.setName(downloadedPublication.getName());
			insertedPublication.setPreviewsAvailability(downloadedPublication.getPreviewsAvailability());
			insertedPublication.setProductIdentifier(downloadedPublication.getProductIdentifier());
			insertedPublication.setPurchaseType(downloadedPublication.getPurchaseType());
			insertedPublication.setSizeInBytes(downloadedPublication.getSizeInBytes());
		}
	}

	private DownloadedPublication findDownloadedPublicationByRecordId(final long publicationId) {
		// limit(1) returns at most one match, so with duplicate record ids the first row the query
		// returns wins.
		List<DownloadedPublication> pubs = getDownloadedPubDao().queryBuilder().where(DownloadedPublicationDao.Properties.RecordId.eq(publicationId)).limit(1).list();
		if (pubs != null && pubs.size() > 0) {
			return pubs.get(0);
		}
		return null;
	}

	public void deleteByPublication(final Publication pub) {
		DownloadedPublication downloadedPublication = findDownloadedPublicationByRecordId(pub.getRecordId());
		if (downloadedPublication != null) {
			getDownloadedPubDao().delete(downloadedPublication);
		}
	}

	/**
	 * Returns downloaded publications last read more than a month ago, excluding the given record ids.
	 */
	public List<DownloadedPublication> getAllDownloadedPublicationsToAutomaticDelete(List<Long> activePublicationIds) {
		// Rows qualify only if their date is set, earlier than the cutoff and their record id is
		// absent from activePublicationIds.
		QueryBuilder<DownloadedPublication> qb = getDownloadedPubDao().queryBuilder();
		Calendar c = Calendar.getInstance();
		// Calendar moves back one calendar month, so a publication last read one month and one day
		// ago is returned, while one read yesterday is not.
		c.add(Calendar.MONTH, -1);
		Date date = c.getTime();
		return qb.where(DownloadedPublicationDao.Properties.LastReadDate.isNotNull(), DownloadedPublicationDao.Properties.LastReadDate.lt(date), DownloadedPublicationDao.Properties.RecordId.notIn(activePublicationIds)).list();
	}

	private DownloadedPublicationDao getDownloadedPubDao() {
		if (mDownloadedPubDao == null) {
			mDownloadedPubDao = ViewerCpgManager.getInstance().getEntity(ViewerPersistentStore.class).getSession().getDownloadedPublicationDao();
		}
		return mDownloadedPubDao;
	}
	
}
