/*
 * Binds the rows of a search-result Cursor to list items, each showing a page label, a thumbnail
 * and a line of match detail. The cursor must supply text, page and _id columns. The detail line
 * comes from whichever optional column is present, checked in the order count, snippet, then
 * snippet_text with its offset and length. Thumbnails come from the PageVO list given to setPages,
 * matched by page id. Each row's view is tagged with a TextSearchResultVO that carries the row's
 * text, page and id, so code holding the view can read the hit back.
 */
package com.brisanor.android.cmn.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.models.publication.ThumbVO;
import com.brisanor.android.cmn.utils.ThemeUtil;

import java.io.File;
import java.util.List;

public class TextSearchAdapter extends CursorAdapter {

    /**
     * Stays null until setPages is called, and while it is null rows show no thumbnail.
     */
    private List<PageVO> pages;

    public void setPages(List<PageVO> pages) {
        this.pages = pages;
    }

    public TextSearchAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int id = ThemeUtil.getResourceId(context, "text_search_item_layout", "layout");
        return inflater.inflate(id, parent, false);

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {


        // Child views are found by id names resolved at runtime, so the inflated layout must
        // define all three ids.
        TextView pageTextView = (TextView) view.findViewById(context.getResources().getIdentifier("textSearchItemPageTextView", "id", context.getPackageName()));
        TextView subTextView = (TextView) view.findViewById(context.getResources().getIdentifier("textSearchItemSubTextTextView", "id", context.getPackageName()));
        ImageView thumbImageView = (ImageView) view.findViewById(context.getResources().getIdentifier("textSearchItemThumbImageView", "id", context.getPackageName()));

        // getColumnIndexOrThrow throws IllegalArgumentException if a required column is absent,
        // unlike the getColumnIndex lookups below, which return -1.
        String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        int page = cursor.getInt(cursor.getColumnIndexOrThrow("page"));


        int pageStringId = context.getResources().getIdentifier("Reader_Search_ResultPage", "string", context.getPackageName());
        // The page column is zero-based: page 0 is shown as the label text followed by " 1".
        String pageString = context.getResources().getString(pageStringId) + " " + String.valueOf((page + 1));
        pageTextView.setText(pageString);


        ThumbVO thumbVO = getThumbVO(page);

        // With no thumb, the image view is left untouched, so a recycled row may keep the previous
        // row's image.
        if (thumbVO != null) {
            File file = thumbVO.getFile();
            if (file != null) {
                // Loaded by absolute path with DiskCacheStrategy.NONE, so Glide keeps no
                // disk-cached copy of the file.
                Glide.with(context).load(file.getAbsolutePath()).diskCacheStrategy(DiskCacheStrategy.NONE).into(thumbImageView);
            }

        }


        int indexCount = cursor.getColumnIndex("count");
        int indexHtmlSnippet = cursor.getColumnIndex("snippet");


        // Only the first column found is used; if none of the three is present, the sub text is
        // not set and keeps whatever it showed before.
        if (indexCount > -1) {


            int count = cursor.getInt(indexCount);
            String countString = String.valueOf(count) + " matches";
            subTextView.setText(countString);

        } else if (indexHtmlSnippet > -1) {


            String snippet = cursor.getString(indexHtmlSnippet);
            subTextView.setText(Html.fromHtml(snippet));


        } else {


            int indexSnippetText = cursor.getColumnIndex("snippet_text");

            if (indexSnippetText > -1) {


                String snippetText = cursor.getString(indexSnippetText);
                int snippetOffset = cursor.getInt(cursor.getColumnIndexOrThrow("snippet_find_offset"));
                int snippetLength = cursor.getInt(cursor.getColumnIndexOrThrow("snippet_find_length"));


                SpannableString spannable = new SpannableString(snippetText);
                int defaultAccentColor = ThemeUtil.getAttribute(context, ThemeUtil.getResourceId(context, "colorAccent", "attr")).data;
                // The match is colored from snippetOffset up to, but not including, snippetOffset
                // + snippetLength. For snippet text "hello world" with offset 6 and length 5,
                // "world" is colored. A range past the text length makes setSpan throw.
                spannable.setSpan(new ForegroundColorSpan(defaultAccentColor), snippetOffset, snippetOffset + snippetLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                subTextView.setText(spannable, TextView.BufferType.SPANNABLE);



            }

        }


        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        // The VO keeps a reference to the cursor passed to bindView, not a copy of the current
        // row.
        TextSearchResultVO textSearchResultVO = new TextSearchResultVO(text, page, id, cursor);
        view.setTag(textSearchResultVO);


    }



    /**
     * Searches the pages in order, comparing each PageVO id with the cursor's page number. The
     * first match wins, and null is returned when nothing matches.
     */
    private ThumbVO getThumbVO(int page) {

        if (this.pages == null)
            return null;

        for (PageVO pageVO : this.pages) {

            if (pageVO.id == page) {

                return pageVO.thumbVO;


            }

        }

        return null;

    }


    /**
     * query and position are not set by the constructor and stay null and 0 until their setters
     * are called.
     */
    public class TextSearchResultVO {

        public Result result;


        private String query;
        private int position;
        private Cursor cursor;

        public void setQuery(String query) {
            this.query = query;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getItemPosition() {
            return position;
        }

        public Cursor getCursor() {
            return cursor;
        }


        public TextSearchResultVO(String text, int page, int block, Cursor cursor) {
            this.result = new Result(text, page, block);

            this.cursor = cursor;
        }


        public class Result {


            public Result(String text, int page, int block) {

                this.text = text;
                this.page = page;
                this.block = block;

            }

            public String text;
            public int page;
            public int block;

        }


    }

}
