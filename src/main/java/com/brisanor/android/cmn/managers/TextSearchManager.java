package com.brisanor.android.cmn.managers;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import com.brisanor.android.cmn.fulltextsearch.AccentMapParser;
import com.brisanor.android.cmn.fulltextsearch.TextSearchContentProvider;
import com.brisanor.android.cmn.fulltextsearch.TextSearchContract;
import com.brisanor.android.cmn.fulltextsearch.TextSearchSnippetAsyncTask;

import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the full-text searches of the open publication through TextSearchContentProvider. Queries
 * are lower-cased and their accents folded with the accent map asset, so they match the
 * text_no_accent column and the words table, which hold text folded the same way.
 */
public class TextSearchManager {

    private static final Logger logger = LoggerFactory.getLogger(TextSearchManager.class);

    /**
     * Asset with the accent map read by AccentMapParser.
     */
    public static final String ACCENT_MAP_ASSET = "accent_map.json";

    public interface OnTextSearchListener {
        /**
         * Called on the main thread with the hits (columns _id, page, text, snippet), or with null
         * when there are none.
         */
        void onResult(Cursor cursor);
    }

    private static TextSearchManager instance;

    private Context mContext;
    private SparseIntArray mAccentMap;
    private boolean mOpen;
    private String mLastSearchString;

    protected TextSearchManager() {
    }

    public static TextSearchManager getInstance() {
        if (instance == null) {
            instance = new TextSearchManager();
        }
        return instance;
    }

    /**
     * The folded form of the last query, the one hits and highlights are made for.
     */
    public String getLastSearchString() {
        return mLastSearchString;
    }

    public boolean isOpen() {
        return mOpen;
    }

    /**
     * Makes the database at databasePath the one searched.
     */
    public void open(Context context, String databasePath) {
        mContext = context.getApplicationContext();
        if (mAccentMap == null) {
            mAccentMap = AccentMapParser.parse(mContext, ACCENT_MAP_ASSET);
        }
        mContext.getContentResolver().call(
                TextSearchContentProvider.getContentUri(TextSearchContract.BlockEntry.TABLE_NAME),
                TextSearchContentProvider.METHOD_OPEN, databasePath, null);
        mOpen = true;
        mLastSearchString = null;
    }

    public void close() {
        if (mContext != null && mOpen) {
            mContext.getContentResolver().call(
                    TextSearchContentProvider.getContentUri(TextSearchContract.BlockEntry.TABLE_NAME),
                    TextSearchContentProvider.METHOD_CLOSE, null, null);
        }
        mOpen = false;
        mLastSearchString = null;
    }

    /**
     * Lower-cases the text and replaces each accented character by its plain one, one character
     * for one, so "Café" gives "cafe". Without an accent map only the case is folded.
     */
    public String foldAccents(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            builder.append((mAccentMap != null) ? (char) mAccentMap.get(c, c) : c);
        }
        return builder.toString();
    }

    /**
     * Searches the blocks for the query, the last word as a prefix, and hands the hits with their
     * snippets to the listener. An empty query searches nothing and gives null.
     */
    public void search(String query, final OnTextSearchListener listener) {
        String search = (query == null) ? "" : foldAccents(query.trim());
        mLastSearchString = search;

        if (!mOpen || search.length() == 0) {
            listener.onResult(null);
            return;
        }

        TextSearchContract.Query contractQuery =
                TextSearchContract.makeQuery(TextSearchContract.QueryType.BLOCKS_MATCH_SEARCH, search);
        final Cursor blocks = mContext.getContentResolver().query(
                TextSearchContentProvider.getContentUri(TextSearchContract.BlockEntry.TABLE_NAME),
                null, contractQuery.query, contractQuery.selectArgs, null);

        if (blocks == null) {
            listener.onResult(null);
            return;
        }

        logger.info("Searching for \"" + search + "\"");
        // The task copies the hits into a cursor of its own, so the block cursor is closed after it.
        new TextSearchSnippetAsyncTask(new TextSearchSnippetAsyncTask.TextSearchSnippetAsyncTaskListener() {
            @Override
            public void onResult(Cursor cursor) {
                blocks.close();
                listener.onResult(cursor);
            }
        }).execute(blocks);
    }

    /**
     * Words of the given blocks that match the last search, with their rectangles (columns of
     * TextSearchContract.WordEntry). Null when nothing was searched.
     */
    public Cursor queryWords(ArrayList<Integer> blockIds) {
        if (!mOpen || mLastSearchString == null || mLastSearchString.length() == 0 || blockIds.isEmpty()) {
            return null;
        }

        TextSearchContract.Query contractQuery =
                TextSearchContract.makeQuery(TextSearchContract.QueryType.WORDS_BY_BLOCK_IDS, blockIds, mLastSearchString);
        return mContext.getContentResolver().query(
                TextSearchContentProvider.getContentUri(TextSearchContract.WordEntry.TABLE_NAME),
                null, contractQuery.query, contractQuery.selectArgs, null);
    }
}
