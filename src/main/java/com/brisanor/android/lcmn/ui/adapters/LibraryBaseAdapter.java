/*
 * Adapts a list of publications into reusable library rows for an AdapterView. Each row is bound
 * to its publication's downloader as an observer and to two Glide loads: a bundled placeholder
 * drawable, scaled to the cover's aspect ratio, and the cover image itself from its URL. Both
 * loads finish by asking the row to lay itself out around the image that arrived. The list is held
 * by reference and read on every count, item and view request.
 */
package com.brisanor.android.lcmn.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.ui.LibraryItemView;

import java.util.List;

public class LibraryBaseAdapter extends BaseAdapter
{
    private List<Publication> mList;

    /**
     * Only swaps the reference; nothing here tells the attached view to refresh, so the caller has
     * to notify it.
     */
    public void setData(List<Publication> list)
    {
        mList = list;
    }
    private ListUpdateCallback mListUpdateCallback = new ListUpdateCallback()
    {
        @Override
        public void onInserted(int position, int count)
        {
        }

        @Override
        public void onRemoved(int position, int count)
        {

        }

        @Override
        public void onMoved(int fromPosition, int toPosition)
        {

        }

        @Override
        public void onChanged(int position, int count, Object payload)
        {

        }
    };
    /**
     * Identity is the record id and content equality is Publication.equals, so DiffUtil reports a
     * same-id publication with changed fields as a change rather than a remove plus insert.
     */
    class PublicationDiffCallback extends DiffUtil.Callback
    {
        private List<Publication> mOldList;
        private List<Publication> mNewList;

        public PublicationDiffCallback(List<Publication> oldList, List<Publication> newList)
        {
            mOldList = oldList;
            mNewList = newList;
        }
        @Override
        public int getOldListSize()
        {
            return mOldList.size();
        }
        @Override
        public int getNewListSize()
        {
            return mNewList.size();
        }
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
        {
            return mOldList.get(oldItemPosition).getRecordId() == mNewList.get(newItemPosition).getRecordId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
        {
            Publication oldPub = mOldList.get(oldItemPosition);
            Publication newPub = mNewList.get(newItemPosition);
            return oldPub.equals(newPub);
        }
    }
    Resources res = null;

    /**
     * Field initializers run before the constructor body, so this context is already set when the
     * constructor reads its resources.
     */
    final Context context = ApplicationManager.getInstance().getApplicationContext();
    public LibraryBaseAdapter(List<Publication> list)
    {
        setData(list);
        res = context.getResources();
    }
    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    /**
     * The id is the publication's modification time in milliseconds, so a row's id changes
     * whenever its publication is modified.
     */
    @Override
    public long getItemId(int position)
    {
        long id = 0;
        Publication pub = mList.get(position);

        id = pub.getModificationDate().getTime();
        return id;
    }

    /**
     * Linear scan with a case-insensitive match; returns the first hit in list order, or null when
     * nothing matches.
     */
    public Publication getPublicationByProductIdentifier(String identifier)
    {
        for (Publication pub : mList)
        {
            if (pub.getProductIdentifier().equalsIgnoreCase(identifier))
            {
                return pub;
            }
        }
        return null;
    }
    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    public View getView (int position,
                         View convertView,
                         ViewGroup parent)
    {
        Publication item = mList.get(position);

        // Only new rows register their cover overlay for the context menu; a recycled row keeps
        // the registration it got when it was created.
        if (convertView == null)
        {
            convertView = new LibraryItemView(context);
            ApplicationManager.getInstance().getCurrentActivity().registerForContextMenu(
                        ((LibraryItemView)convertView).getCoverHighlightOverlay());
        }
        final LibraryItemView liv = (LibraryItemView) convertView;
        PublicationDownloader downloader = null;

        // A recycled row may still observe the previous item's downloader, so it is detached
        // first; otherwise progress for the old item would keep updating this row.
        if (liv.getPublicationDownloader() != null)
        {
            liv.getPublicationDownloader().removeDownloadObserver(liv);
            liv.setPublicationDownloader(null);
        }
        // Items without a downloader leave the row with none, because of the reset just above.
        downloader = item.getDownloader();
        if (downloader != null)
        {
            downloader.addDownloadObserver(liv);
            liv.setPublicationDownloader(downloader);
        }
        liv.configure(item);
        // The row's item, which the placeholder request below checks when it completes.
        liv.setTag(item);
        liv.getActionTitleText().setText(item.getName());
        liv.updateViewsVisibility();


        final int maxW;
        int height;
        int placeholderID;
        Resources resources = context.getResources();
        final boolean isLargeLayout = context.getResources().getBoolean(com.brisanor.android.lcmn.R.bool.is_large_layout);

        maxW = resources.getDimensionPixelSize(com.brisanor.android.lcmn.R.dimen.library_item_width);
        // Large layouts use the image height dimension and other layouts use the item height; the
        // width is the same in both.
        height = resources.getDimensionPixelSize(context.getResources().getBoolean(com.brisanor.android.lcmn.R.bool.is_large_layout) ? com.brisanor.android.lcmn.R.dimen.library_item_image_height : com.brisanor.android.lcmn.R.dimen.library_item_height);
        // Resolved by name at runtime; if no such drawable exists this is 0.
        placeholderID = context.getResources().getIdentifier("placeholder", "drawable", context.getPackageName());

        // The placeholder gets the cover's proportions before the real cover arrives, so the row
        // does not change shape when the cover loads.
        Point scaleDimension = calculatePlaceHolderSize(maxW, height, item.getCoverAspectRatio());
        // A packaged drawable needs no disk cache; the listener rather than a view target does the
        // work, scaling the bitmap and placing it in the placeholder image.
        Glide.with(context)
             .load(placeholderID)
             .asBitmap()
             .diskCacheStrategy(DiskCacheStrategy.NONE)
             .listener(new RequestListener<Integer, Bitmap>()
             {
                 @Override
                 public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource)
                 {
                     return false;
                 }

                 @Override
                 public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource)
                 {
                     // A row recycled for another item since this request started keeps that
                     // item's placeholder and layout.
                     if (liv.getTag() != item)
                         return false;
                     // Scaled to the computed size with filtering, so the bitmap keeps the
                     // proportions computed for this cover.
                     final Bitmap scaledBitmap = Bitmap.createScaledBitmap(resource, scaleDimension.x, scaleDimension.y, true /*filter*/);
                     liv.getPlaceholderImage().setImageBitmap(
                             scaledBitmap);
                     liv.updateLayout(scaledBitmap,
                                      liv.getPlaceholderImage(),
                                      isLargeLayout);
                     // Returning false keeps Glide's default handling of the result after this
                     // listener has run.
                     return false;
                 }
             }).into(scaleDimension.x, scaleDimension.y);
        // The cover is cached on disk in every form Glide keeps, so scrolling back to a row
        // reloads it without hitting the network.
        Glide.with(context)
             .load(item.getCoverImageURL())
             .asBitmap()
             .diskCacheStrategy(DiskCacheStrategy.ALL)
             .listener(new RequestListener<String, Bitmap>()
             {
                 @Override
                 public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource)
                 {
                     // Returning false lets Glide apply its normal failure handling to the cover
                     // view.
                     return false;
                 }

                 @Override
                 public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource)
                 {
                     // Runs before Glide puts the bitmap into the cover view, because the listener
                     // returns false and Glide then delivers the resource to its target.
                     liv.updateLayout(
                             resource,
                             liv.getCoverImageView(),
                             isLargeLayout);
                     return false;
                 }
             })
             .into(liv.getCoverImageView());

        return liv;
    }
    /**
     * Width starts at maxW; portrait covers shrink it. For maxW 200 and ratio 0.5 the width
     * becomes 100 (truncated) and the height 100 × 2 = 200; for ratio 2 the width stays 200 and
     * the height is 100.
     */
    private Point calculatePlaceHolderSize(int maxW, int maxH, double aspectRatio)
    {
        int destination_width = maxW;
        int destination_height;
        if (aspectRatio < 1)
        {
            destination_width *= aspectRatio;
            destination_height = (int)(destination_width * (1.0/aspectRatio));
        }
        else
        {
            destination_height = (int)(destination_width * (1.0/aspectRatio));
        }
        return new Point(destination_width, destination_height);
    }

}
