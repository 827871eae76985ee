package com.brisanor.android.cmn.fulltextsearch;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brisanor.android.cmn.managers.TextSearchManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes a cursor from the blocks MATCH query (all columns, text_no_accent among them) and returns
 * a copy with a highlighted excerpt in "snippet". It returns null when the input is missing, not a
 * Cursor, or empty.
 */
public class TextSearchSnippetAsyncTask extends AsyncTask<Object, Void, Cursor> {
    private TextSearchSnippetAsyncTaskListener listener;

    public TextSearchSnippetAsyncTask(TextSearchSnippetAsyncTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Cursor doInBackground(Object... cursors) {
        Cursor cursor;
        Cursor resultCursor;

        if (cursors == null) {
            return null;
        }
        if (cursors.length <= 0) {
            return null;
        }
        if (cursors[0] instanceof Cursor) {
            cursor = (Cursor) cursors[0];
        } else {
            cursor =  null;
        }
        if (cursor == null) {
            return null;
        }

        if (!cursor.moveToFirst()) {
            return null;
        }

        String[] cols = new String[] {"_id", "page", "text", "snippet"};
        resultCursor = new MatrixCursor(cols);

        do {

            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int page = cursor.getInt(cursor.getColumnIndexOrThrow("page"));
            String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
            // The input cursor must also carry text_no_accent, which makeSnippet reads.
            CharSequence snippet = makeSnippet(cursor, text);

            ((MatrixCursor)resultCursor).addRow(new Object[] {id, page, text, snippet});

        } while (cursor.moveToNext());

        return resultCursor;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        this.listener.onResult(cursor);
    }

    /**
     * The match is found in the accent-free text, but its offsets are applied to the original
     * text. Both strings must therefore have the same length and alignment.
     */
    private CharSequence makeSnippet(Cursor cursor, String text) {
        String textNoAccent = cursor.getString(cursor.getColumnIndex(TextSearchContract.BlockEntry.COL_TEXT_NO_ACCENT));

        String search = TextSearchManager.getInstance().getLastSearchString();
        // The search text is matched literally, not as a regular expression
        Pattern pattern = Pattern.compile("(\\b)" + Pattern.quote(String.valueOf(search)));
        Matcher matcher = pattern.matcher(textNoAccent);
        int snippetMargin = 20;
        if (!matcher.find()) {
            // A hit the pattern misses still gets an excerpt, from the start of the text.
            return TextUtils.htmlEncode(text.substring(0, Math.min(2 * snippetMargin, text.length())));
        } else {
            int index = matcher.start();
            int snippetStart = Math.max(index - snippetMargin, 0);
            // Margin 20, match at 5, search length 3, text length 100: the excerpt spans 0 to 28.
            int snippetEnd = Math.min(index + search.length() + snippetMargin, text.length());

            // HTML, as TextSearchAdapter reads the snippet column.
            return TextUtils.htmlEncode(text.substring(snippetStart, index)) + "<font color=#a50107>"
                    + TextUtils.htmlEncode(text.substring(index, index + search.length())) + "</font>"
                    + TextUtils.htmlEncode(text.substring(index + search.length(), snippetEnd));
        }
    }

    public interface TextSearchSnippetAsyncTaskListener {
        void onResult(Cursor cursor);
    }
}
