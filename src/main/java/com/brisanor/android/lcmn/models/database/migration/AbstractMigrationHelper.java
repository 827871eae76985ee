package com.brisanor.android.lcmn.models.database.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * One step of a schema upgrade. Subclasses are named DatabaseMigrationHelper<N>, where N is the
 * version they upgrade from, and are loaded by name, so they need a public no-argument
 * constructor.
 */
public abstract class AbstractMigrationHelper {

	/**
	 * Brings the database from version N to N+1.
	 */
	public abstract void onUpgrade(SQLiteDatabase db);

}
