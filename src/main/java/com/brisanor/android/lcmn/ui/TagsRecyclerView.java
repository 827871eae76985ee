/*
 * A horizontal snapping recycler view for tags that sets its own layout params, vertical margins
 * and horizontal LinearLayoutManager in init. The scroll helpers post their work to the view's
 * message queue, so they run after pending layout; selectTo jumps straight to a position instead.
 */
package com.brisanor.android.lcmn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brisanor.android.cmn.ui.HorizontalSnappingRecyclerView;
import com.brisanor.android.lcmn.models.database.Tag;
import com.brisanor.android.lcmn.ui.adapters.TagsAdapter;

public class TagsRecyclerView extends HorizontalSnappingRecyclerView
{
	public TagsRecyclerView(final Context context) 
	{
		super(context);
	}

	public TagsRecyclerView(final Context context, final AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public TagsRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) 
	{
		super(context, attrs, defStyle);
	}

    /**
     * Requires the adapter to be a TagsAdapter, which maps the tag to its position; with no
     * adapter the call does nothing.
     */
    public void selectAndScrollToTag(final Tag tag)
    {
        if (this.getAdapter() == null)
            return;

        // Posting defers the scroll until queued layout work, such as the adapter's first layout,
        // has run.
        this.post(new Runnable() {
            @Override
            public void run() {
                TagsRecyclerView.this.smoothScrollToPosition(((TagsAdapter) TagsRecyclerView.this.getAdapter()).getItemDataPosition(tag));
            }
        });
    }

    public void selectScrollTo(final int position)
    {
        this.post(new Runnable() {
            @Override
            public void run() {
                TagsRecyclerView.this.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * Jumps to the position at once, without animation or posting.
     */
    public void selectTo(final int position)
    {
        this.scrollToPosition(position);
    }

    @Override
	protected void init()
	{
		super.init();
		
		LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The margin is found by the dimen name "tags_recycler_view_margin" and is applied to both
		// the top and the bottom.
		int heightResourceId = getContext().getResources().getIdentifier("tags_recycler_view_margin", "dimen", getContext().getPackageName());
		int heightMargin = getResources().getDimensionPixelSize(heightResourceId);
		parameters.bottomMargin = heightMargin;
		parameters.topMargin = heightMargin;
		
		this.setLayoutParams(parameters);
		// False because the view's size may change with its content.
		this.setHasFixedSize(false);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
		this.setLayoutManager(layoutManager);
		
		this.setSelected(true);
	}
}
