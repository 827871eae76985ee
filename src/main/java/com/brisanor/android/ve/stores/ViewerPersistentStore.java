package com.brisanor.android.ve.stores;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.models.database.migration.AbstractMigrationHelper;
import com.brisanor.android.ve.models.database.DaoMaster;
import com.brisanor.android.ve.models.database.DaoSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persistent store of the viewer's own database.
 * 
 */
public class ViewerPersistentStore extends AbstractEntity {

	private static final Logger logger = LoggerFactory.getLogger(ViewerPersistentStore.class);

	private DaoSession mWritableDaoSession;

	private DaoMaster.OpenHelper openHelper;

	/**
	 * Constructor. Needs {@link IAbstractEntityProvider} needed for
	 * {@link AbstractEntity} super class.
	 * 
	 * @param provider
	 *            Object implementing {@link IAbstractEntityProvider}.
	 */
	public ViewerPersistentStore(IAbstractEntityProvider provider) {
		super(provider);
	}

	/**
	 * Returns writable database session.
	 * 
	 * @return Writable database session.
	 */
	public DaoSession getSession() {
		// Created once and reused. The first call opens the database file, creating or upgrading
		// it as needed.
		if (mWritableDaoSession == null) {
			SQLiteDatabase database = getOpenHelper().getWritableDatabase();
			DaoMaster daoMaster = new DaoMaster(database);
			mWritableDaoSession = daoMaster.newSession();
		}
		return mWritableDaoSession;
	}

	private DaoMaster.OpenHelper getOpenHelper() {
		if (openHelper == null) {
			Context context = ApplicationManager.getInstance().getApplicationContext();
			// The viewer database lives in its own file under the internal files directory,
			// separate from the library database.
			String path = ApplicationManager.getInstance().getInternalFilesDirPath() + "/viewer/viewer.sqlite";
			openHelper = new ViewerOpenHelper(context, path, null);
		}
		return openHelper;
	}

	public static class ViewerOpenHelper extends DaoMaster.OpenHelper {

		/**
		 * @see DaoMaster.OpenHelper#DaoMaster.OpenHelper(android.content.Context,
		 *      java.lang.String,
		 *      android.database.sqlite.SQLiteDatabase.CursorFactory)
		 */
		public ViewerOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		/**
		 * @see DaoMaster.OpenHelper#onUpgrade(SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any failure, including a missing helper class, is logged and thrown on, so
			// SQLiteOpenHelper rolls the whole upgrade back and keeps oldVersion for the next open.
			try {
				// Runs one step per version. For example, going from 1 to 3 loads
				// DatabaseMigrationHelper1 and then DatabaseMigrationHelper2. Each helper's class
				// name must end in the version it upgrades from.
				for (int i = oldVersion; i < newVersion; i++) {
					AbstractMigrationHelper migrationHelper = (AbstractMigrationHelper) Class.forName("com.brisanor.android.ve.models.database.migration.DatabaseMigrationHelper" + i).newInstance();
					if (migrationHelper != null) {
						migrationHelper.onUpgrade(db);
					}
				}
			} catch (Exception e) {
				logger.error("Could not migrate from schema from schema: " + oldVersion + " to " + newVersion, e);
				throw new RuntimeException(e);
			}
		}
	}
}
