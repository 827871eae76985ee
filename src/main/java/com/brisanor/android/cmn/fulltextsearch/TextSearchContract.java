/*
 * Builds SQL text and bound arguments for searching a blocks table and a words table. makeQuery
 * picks a private builder in BlockEntry or WordEntry by QueryType. Each builder assembles SQL with
 * makeParams, makeIn and makeMatchSelectArguments, then returns a Query holding the type, the SQL
 * and the argument array for the caller to run. Nothing is cached; every call builds fresh
 * strings.
 */
package com.brisanor.android.cmn.fulltextsearch;

import java.util.ArrayList;

public class TextSearchContract {

    /**
     * A single-element array, for the one ? placeholder in the MATCH queries.
     */
    public static String[] makeMatchSelectArguments(String query) {
        return new String[]{putNearBetweenPhrases(query, 0)};
    }

    /**
     * Wraps the given text as a quoted prefix phrase for a full-text MATCH query.
     * The distance parameter is currently unused.
     */
    public static String putNearBetweenPhrases(String phrasesString, int distance) {
        // For "ab" this gives ' " ab* " ', a phrase whose last term matches as a prefix in
        // full-text MATCH syntax.
        return " \" " + phrasesString +  "* \" ";
    }

    /**
     * Inlines the ids as numbers, so [3, 7] gives " IN (3,7)". The list must be non-empty, because
     * get(0) throws on an empty list.
     */
    public static String makeIn(ArrayList<Integer> blockIds) {
        String result = " IN (";

        result += blockIds.get(0);
        for (int i = 1; i < blockIds.size(); i++) {
            result += "," + String.valueOf(blockIds.get(i));
        }
        result += ")";
        return result;
    }

    /**
     * Joins the values with commas and no spaces. A null array gives null, while a zero-length
     * array fails at params[0].
     */
    public static String makeParams(String... params) {
        if (params == null) {
            return null;
        }
        String result = params[0];
        for (int i = 1; i < params.length; i++) {
            result += "," + params[i];
        }
        return result;
    }

    /**
     * params are positional and cast unchecked: one String for the block searches, or an
     * ArrayList<Integer> of block ids followed by the search String for WORDS_BY_BLOCK_IDS. A
     * wrong type fails with ClassCastException.
     */
    public static Query makeQuery(QueryType type, Object... params) {
        switch (type) {
            case BLOCKS_MATCH_SEARCH: {
                return BlockEntry.makeMatchSearchQuery((String) params[0]);
            }
            case BLOCKS_MATCH_SEARCH_WITH_SNIPPET: {
                return BlockEntry.makeMatchSearchWithSnippetQuery((String) params[0]);
            }
            case BLOCKS_LIKE_SEARCH: {
                return BlockEntry.makeLikeSearchQuery((String) params[0]);
            }
            case WORDS_BY_BLOCK_IDS: {
                return WordEntry.makeWordByBlockIdsQuery((ArrayList<Integer>) params[0], (String) params[1]);
            }
            // Reached only by a type that has no case here, which yields null.
            default: {}
        }
        return null;
    }

    public enum QueryType {
        BLOCKS_LIKE_SEARCH,
        BLOCKS_MATCH_SEARCH,
        BLOCKS_MATCH_SEARCH_WITH_SNIPPET,
        WORDS_BY_BLOCK_IDS,
    }

    /**
     * Plain holder with public, mutable fields; query is the full SQL, and selectArgs fill its ?
     * placeholders in order.
     */
    public static class Query {
        public QueryType type;
        public String query;
        public String[] selectArgs;

        public Query(QueryType type, String query, String[] selectArgs) {
            this.type = type;
            this.query = query;
            this.selectArgs = selectArgs;
        }
    }

    /**
     * Inner class that defines the table contents of the blocks entry column table
     */
    public static abstract class BlockEntry {
        public static final String TABLE_NAME = "blocks";
        public static final String COL_ID = "_id";
        public static final String COL_TEXT_NO_ACCENT = "text_no_accent";
        public static final String COL_SNIPPET_TEXT = "snippet_text";
        public static final String COL_SNIPPET_FIND_LENGTH = "snippet_find_length";
        public static final String COL_SNIPPET_FIND_OFFSET = "snippet_find_offset";
        public static final String COL_TEXT = "text";
        public static final String COL_PAGE = "page";
        public static final String COL_SNIPPET = "snippet";
        public static final String COL_TOP = "top";
        public static final String COL_LEFT = "left";
        public static final String COL_RIGHT = "right";
        public static final String COL_BOTTOM = "bottom";
        public static final String COL_COUNT = "count";

        /**
         * Runs MATCH on the text_no_accent column and returns every column of each hit.
         */
        private static Query makeMatchSearchQuery(String query) {
            final String selection =
                    " SELECT * FROM " + TABLE_NAME +
                            " WHERE " + BlockEntry.COL_TEXT_NO_ACCENT + " MATCH ?";
            String[] selectArgs = TextSearchContract.makeMatchSelectArguments(query);
            return new Query(QueryType.BLOCKS_MATCH_SEARCH, selection, selectArgs);
        }

        private static Query makeMatchSearchWithSnippetQuery(String query) {
            String[] selectArgs = TextSearchContract.makeMatchSelectArguments(query);

            // snippet() here marks hits with the font tags, joins gaps with a bold ellipsis, draws
            // from any column (-1) and aims at about 10 tokens. Unlike makeMatchSearchQuery, this
            // query MATCHes against text.
            final String selection =
                    " SELECT "
                            + makeParams(
                            COL_ID,
                            COL_TEXT,
                            COL_PAGE,
                            "snippet(" + TABLE_NAME + ", '<font color=#a50107>', '</font>', '<b>...</b>', -1, 10) as " + COL_SNIPPET
                    )
                            + " FROM " + TABLE_NAME +
                            " WHERE " + BlockEntry.COL_TEXT + " MATCH ?";

            return new Query(QueryType.BLOCKS_MATCH_SEARCH_WITH_SNIPPET, selection, selectArgs);
        }

        private static Query makeLikeSearchQuery(String phrase) {
            // The phrase is wrapped in % so that LIKE finds it anywhere in text; a % or _ inside
            // the phrase still acts as a wildcard.
            String[] selectArgs = new String[]{"%" + phrase + "%"};
            // Groups hits by page, giving one row per page, with count holding the number of
            // matching blocks on that page.
            final String selection =
                    " SELECT " + makeParams(
                            COL_ID, COL_PAGE, "count(" + COL_ID + ") as " + COL_COUNT
                    ) +
                            " FROM " + TABLE_NAME +
                            " WHERE " + BlockEntry.COL_TEXT + " LIKE ?" +
                            " GROUP BY " + COL_PAGE;
            return new Query(QueryType.BLOCKS_LIKE_SEARCH, selection, selectArgs);
        }
    }

    /**
     * Inner class that defines the table contents of the words entry column table
     */
    public static abstract class WordEntry {
        public static final String TABLE_NAME = "words";
        public static final String COL_ID = "_id";
        public static final String COL_BLOCK_ID = "block_id";
        public static final String COL_OFFSET = "offset";
        public static final String COL_TEXT = "text";
        public static final String COL_TOP = "top";
        public static final String COL_LEFT = "left";
        public static final String COL_RIGHT = "right";
        public static final String COL_BOTTOM = "bottom";


        /**
         * Selects words in the given blocks that match the search split on single spaces. Every
         * word but the last must equal a token exactly, and the last only needs to start with it.
         * For "red ap" and ids [4, 9] it gives "... WHERE block_id IN (4,9) AND (text== ? OR text
         * LIKE ?) ORDER BY _id" with args ["red", "ap%"].
         */
        private static Query makeWordByBlockIdsQuery(ArrayList<Integer> blockIds, String search) {
            String[] selectArgs = search.split(" ");
            String textSelection;
            String[] castSelectArgs = new String[selectArgs.length];
            if (selectArgs.length > 1) {
                castSelectArgs[0] = selectArgs[0];
                textSelection = " AND (text== ?";
                // Fills slots 1 to length-2; slot 0 was set above, and the last slot gets the
                // prefix pattern after the loop.
                for (int i = 1; i < selectArgs.length - 1; i++) {
                    textSelection += " OR text== ?";
                    castSelectArgs[i] = selectArgs[i];
                }
                textSelection += " OR text LIKE ?)";
                castSelectArgs[selectArgs.length - 1] = selectArgs[selectArgs.length - 1] + "%";
            } else {
                // A single token becomes a prefix match on its own.
                castSelectArgs[0] = selectArgs[0] + "%";
                textSelection = " AND (text LIKE ?)";
            }
            String blockIdsInSelection = COL_BLOCK_ID + TextSearchContract.makeIn(blockIds);
            String selection = "SELECT * FROM " + TABLE_NAME + " WHERE " + blockIdsInSelection + textSelection
                    + " ORDER BY " + WordEntry.COL_ID;
            return new Query(QueryType.WORDS_BY_BLOCK_IDS, selection, castSelectArgs);
        }
    }
}
