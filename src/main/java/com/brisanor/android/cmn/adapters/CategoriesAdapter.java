/*
 * Shows a list of entries as single text rows in a RecyclerView. The adapter holds the caller's
 * list by reference, and refresh replaces it wholesale. onCreateViewHolder inflates a layout
 * looked up by name, and each ViewHolder writes the entry's title into that layout's root view.
 * Every entry is cast to CategoryVO when bound, so the list may only hold CategoryVO instances.
 */
package com.brisanor.android.cmn.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisanor.android.cmn.models.publication.CategoryVO;
import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.cmn.utils.ThemeUtil;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    private List<IEntry> mSource;

    /**
     * Keeps the given list itself, not a copy, and redraws every row; later edits to that list
     * show only after another refresh or notify call.
     */
    public void refresh(List<IEntry> source){
        mSource = source;
        notifyDataSetChanged();
    }

    public CategoriesAdapter(List<IEntry> source){
        refresh(source);
    }

    /**
     * indexOf matches through equals and gives -1 for an entry that is not in the list.
     */
    public int getItemPosition(IEntry page){
        return mSource.indexOf(page);
    }

    public IEntry getItemAtPosition(int position){
        return mSource.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id is resolved by name at runtime; getIdentifier returns 0 when no
        // "category_layout" exists in the app package, and inflating id 0 fails.
        int categoryLayoutId = parent.getContext().getResources().getIdentifier("category_layout", "layout", parent.getContext().getPackageName());
        View v = LayoutInflater.from(parent.getContext()).inflate(categoryLayoutId, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.bind(mSource.get(position));
    }

    @Override
    public void onViewRecycled(ViewHolder viewHolder){
        viewHolder.recycle();
    }

    @Override
    public int getItemCount(){

        return mSource.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView mTextView;
        private ColorStateList mSelector;

        public ViewHolder(View v) {
            super(v);

            // The inflated layout's root must itself be a TextView, since it is cast directly.
            mTextView = (TextView) v;

            Context context = v.getContext();
            // Colors are read from theme attributes looked up by name, once per new holder rather
            // than on every bind.
            int defaultLightColor = ThemeUtil.getAttribute(context, ThemeUtil.getResourceId(context, "defaultLightColor", "attr")).data;
            int defaultTintedColor = ThemeUtil.getAttribute(context, ThemeUtil.getResourceId(context, "defaultLightColor", "attr")).data;
            int defaultAccentColor = ThemeUtil.getAttribute(context, ThemeUtil.getResourceId(context, "colorAccent", "attr")).data;
            int defaultShadowColor = ThemeUtil.getAttribute(context, ThemeUtil.getResourceId(context, "defaultLightColor", "attr")).data;
            mSelector = ThemeUtil.makeDefaultSelector(context, defaultLightColor, defaultTintedColor, defaultAccentColor, defaultShadowColor);

        }

        public void bind(IEntry data){
            CategoryVO categoryVO = (CategoryVO) data;
            mTextView.setText(categoryVO.title);
        }

        public void recycle(){

        }
    }
}
