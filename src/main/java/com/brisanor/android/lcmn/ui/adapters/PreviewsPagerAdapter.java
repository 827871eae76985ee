package com.brisanor.android.lcmn.ui.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brisanor.android.lcmn.models.database.PublicationPreview;

import java.util.List;

/**
 * Each page is an ImageView built from a preview's image bytes.
 */
public class PreviewsPagerAdapter  extends PagerAdapter
{
    private Context mContext;
    private List<PublicationPreview> mList;
    public PreviewsPagerAdapter(List<PublicationPreview> list, Context context)
    {
        mList = list;
        mContext = context;
    }
    /**
     * Create the page for the given position and add it to the container.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns the ImageView representing the new page.
     */
    @Override
    public Object instantiateItem(View container, int position)
    {
        // Bytes are decoded again every time a page is instantiated. If they cannot be decoded,
        // the page shows no image.
        ImageView imageView = new ImageView(mContext);
        PublicationPreview preview = mList.get(position);
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(preview.getImage(),
                                                                       0,
                                                                    preview.getImage().length));
        ((ViewPager)container).addView(imageView, 0);
        // The ImageView itself is the page key, which is why isViewFromObject compares by
        // identity. Its tag is the preview it shows, which getItemPosition looks up.
        imageView.setTag(preview);
        return imageView;
    }
    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ImageView imageView = null;
        if (object instanceof ImageView)
        {
            imageView = (ImageView) object;
        }
        if (imageView != null)
        {
            // Unbind the bitmap from the target view
            imageView.setImageBitmap(null);

            ((ViewPager)container).removeView(imageView);
        }
    }
    @Override
    public int getItemPosition(Object object) {
        int position = mList.indexOf(((View) object).getTag());
        return position >= 0 ? position : POSITION_NONE;
    }
    /**
     * Throws for positions outside the list.
     */
    public PublicationPreview getItemFromPosition(int position)
    {
        return mList.get(position);
    }
    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
