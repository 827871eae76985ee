package com.brisanor.android.lcmn.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.brisanor.android.cmn.utils.ResourcesUtil;
import com.brisanor.android.lcmn.models.database.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the tags container.
 */
public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolder>
{
    /**
     * Starts empty so the first refresh diffs against nothing and dispatches inserts for every
     * tag.
     */
    private List<Tag> mSource = new ArrayList<>();

    public TagsAdapter(final List<Tag> source)
    {
        super();

        refresh(source);
    }
    public void refresh(final List<Tag> source)
    {
        // The diff is taken against the current list before it is replaced. source must not be
        // null, because its size is read here.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new TagsDiffCallback(mSource, source));
        result.dispatchUpdatesTo(this);
        
        // The caller's list is kept as is, so later changes to it reach the adapter without any
        // notification.
        mSource = source;
    }
    public Tag getItemData(final int position)
    {
        // Returns null when the list is empty. A position out of range on a non-empty list still
        // throws.
        return mSource == null || mSource.size() == 0 ? null : mSource.get(position);
    }
    
    /**
     * Returns the first index with a matching record id. It returns 0 when nothing matches, which
     * looks the same as the first position.
     */
    public int getItemDataPosition(final Tag tag)
    {
        int position = 0;
        if (mSource == null)
        {
            return position;
        }
        for (int i = 0; i < mSource.size(); i++)
        {
            if (mSource.get(i).getRecordId() == tag.getRecordId())
            {
                position = i;
                break;
            }
        }
        
        return position;
    }

    /**
     * Create a new view and return its corresponding view holder.
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent,
                                         final int viewType)
    {
        Context context = parent.getContext();

        // The layout is looked up by name in the parent's package; the id is 0 if it is missing.
        final int id = context.getResources().getIdentifier("tag_renderer_layout",
                                                            "layout",
                                                            parent.getContext().getPackageName());
        View view = LayoutInflater.from(parent.getContext()).inflate(id,
                                                                     parent,
                                                                     false);

        return new ViewHolder(view);
    }

    /**
     * Bind some data to the ViewHolder.
     *
     * @param holder The ViewHolder.
     * @param position The position of this data in our collection.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        holder.bind(mSource.get(position));
    }

    /**
     * Called when a ViewHolder is recycled.
     *
     * @param holder The ViewHolder that is no longer used.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    /**
     * @return The size of the mSource list.
     */
    @Override
    public int getItemCount() {
        return mSource.size();
    }

    /**
     * ViewHolder displays the tag text in a TextView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        // Member variables.
        private TextView mTextView;
        
        public void recycle()
        {
        }

        public void bind(final Tag data)
        {
        	// A localized string is preferred; the tag name is the fallback. The result gets a "#"
        	// prefix.
        	String title = null;
        	if(!TextUtils.isEmpty(data.getLocalizationKey()))
        	{
        		//the localization key may use a dash and the string resource doesn't support it properly
        		String localizationKey = data.getLocalizationKey().replaceAll("-", "_");
        		Context context = this.mTextView.getContext();
        		// A key such as "sci-fi" is looked up as the string "sci_fi". getIdentifier
        		// returns 0 when no such string exists.
        		int id = context.getResources().getIdentifier(localizationKey, "string", context.getPackageName());
        		if(id > 0)
        			title = context.getResources().getString(id);
        	}
        	if(TextUtils.isEmpty(title))
        		title = data.getName();
        	this.mTextView.setText("#" + title);
        }
        
        /**
         * @param itemView Our view.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);
            // The layout's root view must be a TextView, or this cast throws.
            mTextView = (TextView) itemView;
        }
    }
    
    /**
     * Diff callback to handle updates
     */
    class TagsDiffCallback extends DiffUtil.Callback {
        private List<Tag> mOldList;
        private List<Tag> mNewList;

        public TagsDiffCallback(List<Tag> oldList, List<Tag> newList)
        {
            mOldList = oldList;
            mNewList = newList;
        }
        @Override
        public int getOldListSize() {
            return mOldList.size();
        }
        @Override
        public int getNewListSize() {
            return mNewList.size();
        }
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
        {
            // Tags with the same record id are the same item. Rows are rebound only when equals()
            // reports a change.
            return mOldList.get(oldItemPosition).getRecordId() == mNewList.get(newItemPosition).getRecordId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
        {
            Tag oldTag = mOldList.get(oldItemPosition);
            Tag newTag = mNewList.get(newItemPosition);
            return oldTag.equals(newTag);
        }
    }
    
    /**
     * Retrieves the drawable resource id as identified by its name for the specified Context
     * @param context
     * @param drawableName
     * @return The identifier for the resource
     */
    protected int getDrawableResId(final Context context, final String drawableName)
    {
    	return ResourcesUtil.getResId(context, drawableName, ResourcesUtil.Type.DRAWABLE);
    }
    
    /**
     * Retrieves the integer resource id as identified by its name for the specified Context
     * @param context
     * @param integerName
     * @return The identifier for the integer
     */
    protected int getIntegerResId(final Context context, final String integerName)
    {
    	return ResourcesUtil.getResId(context, integerName, ResourcesUtil.Type.INTEGER);
    }
    
    /**
     * Retrieves the integer value from the specified resource id 
     * @param context
     * @param alphaResID
     * @return The integer value
     */
    protected int getBackgroundAlpha(final Context context, final int alphaResID)
    {
    	// Throws if alphaResID does not name an integer resource.
    	return context.getResources().getInteger(alphaResID);
    }
}
