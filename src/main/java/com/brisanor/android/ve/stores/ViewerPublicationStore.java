/*
 * Adapts the shared PublicationStore to the viewer: it supplies the viewer's own downloader,
 * removes the matching DownloadedPublicationStore row once a publication's stored files are
 * deleted, and can cancel every download that is still running.
 */
package com.brisanor.android.ve.stores;

import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDao;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.models.ViewerPublicationDownloader;

import java.util.List;

/**
 * Extends {@link PublicationStore} to handle specific viewer actions on publications.
 * 
 */
public class ViewerPublicationStore extends PublicationStore {
	
	public ViewerPublicationStore(IAbstractEntityProvider provider) {
		super(provider);
	}

	/**
	 * The base store calls this factory, so each publication gets a ViewerPublicationDownloader.
	 */
	@Override
	public PublicationDownloader instantiatePublicationDownloader(Publication publication) {
		return new ViewerPublicationDownloader(publication);
	}

	/* (non-Javadoc)
	 * @see com.brisanor.android.lcmn.stores.PublicationStore#deleteStoredFilesOfPublicatinFinished(com.brisanor.android.lcmn.models.database.Publication)
	 */
	@Override
	protected void deleteStoredFilesOfPublicatinFinished(Publication publication) {
		// The base cleanup runs first, then the downloaded-publication row with the same record id
		// is removed; if no such row exists nothing more happens.
		super.deleteStoredFilesOfPublicatinFinished(publication);
		//also delete downloadedPublication
		ViewerCpgManager.getInstance().getEntity(DownloadedPublicationStore.class).deleteByPublication(publication);
	}
	
	/**
	 * Publications in the downloading state with no downloader attached are skipped, and an empty
	 * or null result ends the method without any call.
	 */
	public void cancelAllDownloadingPublication() {
		List<Publication> publications = getAllDownloadingPublications();
		if (publications != null && publications.size() > 0) {
			for (Publication publication : publications) {
				if (publication.getDownloader() != null) {
					publication.getDownloader().cancelDownload(false);
				}
			}
		}
	}

	/**
	 * Returns publications whose download state is 2 (downloading).
	 */
	private List<Publication> getAllDownloadingPublications() {
		return getPublicationDao().queryBuilder().where(PublicationDao.Properties.DownloadState.eq(PublicationDownloadState.DOWNLOADING.toInt())).list();
	}	
}
