package com.brisanor.android.cmn.fulltextsearch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read-only provider over the full-text search database of the open publication. Its authority
 * is PACKAGE_NAME + ".textsearch". The database is chosen with call(METHOD_OPEN, path) and
 * released with call(METHOD_CLOSE). A query passes the raw SQL of a TextSearchContract.Query as
 * the selection and its arguments as the selection arguments.
 */
public class TextSearchContentProvider extends ContentProvider {

    private static final Logger logger = LoggerFactory.getLogger(TextSearchContentProvider.class);

    /**
     * Set by AbstractCpgManager.onCreate, and by onCreate here when the provider is created
     * first, since providers are created before Application.onCreate.
     */
    public static String PACKAGE_NAME;

    public static final String AUTHORITY_SUFFIX = ".textsearch";
    public static final String METHOD_OPEN = "open";
    public static final String METHOD_CLOSE = "close";

    private static final int BLOCKS = 1;
    private static final int WORDS = 2;

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase mDatabase;

    public static String getAuthority() {
        return PACKAGE_NAME + AUTHORITY_SUFFIX;
    }

    /**
     * table is TextSearchContract.BlockEntry.TABLE_NAME or WordEntry.TABLE_NAME.
     */
    public static Uri getContentUri(String table) {
        return Uri.parse("content://" + getAuthority() + "/" + table);
    }

    @Override
    public boolean onCreate() {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = getContext().getPackageName();
        }
        mUriMatcher.addURI(getAuthority(), TextSearchContract.BlockEntry.TABLE_NAME, BLOCKS);
        mUriMatcher.addURI(getAuthority(), TextSearchContract.WordEntry.TABLE_NAME, WORDS);
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_OPEN.equals(method)) {
            closeDatabase();
            // The database ships inside the publication and is only read.
            mDatabase = SQLiteDatabase.openDatabase(arg, null, SQLiteDatabase.OPEN_READONLY);
            logger.info("Opened text search database " + arg);
            return null;
        }
        if (METHOD_CLOSE.equals(method)) {
            closeDatabase();
            return null;
        }
        return super.call(method, arg, extras);
    }

    private void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    /**
     * Returns null while no database is open.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (mUriMatcher.match(uri)) {
            case BLOCKS:
            case WORDS:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (mDatabase == null) {
            return null;
        }
        return mDatabase.rawQuery(selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case BLOCKS:
                return "vnd.android.cursor.dir/vnd." + getAuthority() + "." + TextSearchContract.BlockEntry.TABLE_NAME;
            case WORDS:
                return "vnd.android.cursor.dir/vnd." + getAuthority() + "." + TextSearchContract.WordEntry.TABLE_NAME;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The text search database is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The text search database is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The text search database is read-only");
    }
}
