/*
 * Checks the reader's text search in Robolectric, from submitting a query to opening a hit.
 * hitPages drives the search action item and returns the page of each result row. The tests
 * compare those page lists across queries and follow the first hit to its page. hitPages collapses
 * the action and asserts the panel is hidden before each query, so it can be called repeatedly on
 * one reader.
 */
package com.brisanor.android.cmn;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.brisanor.android.cmn.adapters.TextSearchAdapter;
import com.brisanor.android.ve.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestCase {

    /** Submits the query in the reader's search field and lists the pages of the hits shown. */
    private static List<Integer> hitPages(ReaderActivity reader, String query) {
        MenuItem item = shadowOf(reader).getOptionsMenu().findItem(R.id.action_reader_search);
        View panel = reader.findViewById(R.id.readerSearchPanel);
        // Collapsing first gives each query a closed, hidden search panel to start from, which the
        // next two assertions check before the new query goes in.
        item.collapseActionView();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(item.isVisible());
        // Expanding opens the search field; the query that follows is set with submit true, so it
        // is run rather than only typed.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        // The results arrive asynchronously, so the looper is run until the panel shows rather
        // than reading the list at once.
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        ListView hits = reader.findViewById(R.id.readerSearchListView);
        List<Integer> pages = new ArrayList<>();
        ListAdapter adapter = hits.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row carries its result object as its tag, so the page is read from the model
            // rather than parsed from the row's text.
            TextSearchAdapter.TextSearchResultVO result = (TextSearchAdapter.TextSearchResultVO) adapter.getView(i, null, hits).getTag();
            pages.add(result.result.page);
        }
        return pages;
    }

    @Test
    public void aWordListsItsPagesWithSnippetsWhateverItsAccents() throws Exception {
        ReaderActivity reader = ReaderTest.openSample(0);
        List<Integer> accented = hitPages(reader, "CAFÉ");
        assertFalse(accented.isEmpty());
        // An upper-case accented query and a lower-case plain one must give the same pages in the
        // same order, so matching ignores both case and accents.
        assertEquals(accented, hitPages(reader, "cafe"));

        ListView hits = reader.findViewById(R.id.readerSearchListView);
        View row = hits.getAdapter().getView(0, null, hits);
        // The label is one-based: a hit on page index 2 shows the result-page string, a space and
        // 3.
        assertEquals(reader.getString(R.string.Reader_Search_ResultPage) + " " + (accented.get(0) + 1),
                ((TextView) row.findViewById(R.id.textSearchItemPageTextView)).getText().toString());
        // Only the shared prefix "caf" is checked, lower-cased, so the snippet passes whichever
        // spelling it holds.
        assertTrue(((TextView) row.findViewById(R.id.textSearchItemSubTextTextView)).getText().toString().toLowerCase().contains("caf"));

        // hitPages still waits for the panel here, so a search with no hits must show the panel
        // with an empty list.
        assertTrue(hitPages(reader, "zebra").isEmpty());
    }

    @Test
    public void aHitOpensItsPageWithTheWordHighlighted() throws Exception {
        ReaderActivity reader = ReaderTest.openSample(5);
        int page = hitPages(reader, "harbour").get(0);
        ListView hits = reader.findViewById(R.id.readerSearchListView);
        hits.performItemClick(hits.getChildAt(0), 0, hits.getAdapter().getItemId(0));
        assertEquals(page, reader.getCurrentPage());
        // The highlight is drawn after the page opens, so the test waits until that page's view
        // exists and reports highlight rectangles.
        waitFor(() -> ReaderTest.pageView(reader, page) != null && !ReaderTest.pageView(reader, page).getInteractiveContent().getHighlightRects().isEmpty());
    }
}
