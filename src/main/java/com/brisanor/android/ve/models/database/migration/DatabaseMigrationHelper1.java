package com.brisanor.android.ve.models.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.brisanor.android.lcmn.models.database.migration.AbstractMigrationHelper;

/**
 * This class performs database migration, when the schema is upgraded from version 1.
 * 
 */
public class DatabaseMigrationHelper1 extends AbstractMigrationHelper {

	/**
	 * Runs when upgrading from schema version 1. It adds the column that DownloadedPublication's
	 * LastReadDate property reads.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE 'DOWNLOADED_PUBLICATION' ADD 'LAST_READ_DATE' DATE");
	}

}
