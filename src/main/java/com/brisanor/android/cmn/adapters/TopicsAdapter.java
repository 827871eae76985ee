/*
 * Builds list rows for topic entries, each showing a thumbnail decoded from a file path, a
 * category line and a title. Rows follow the view-holder pattern: a new row is inflated once, with
 * its child views stored in a Holder set as its tag. Reused rows read that Holder back instead of
 * searching for their views again. Every entry is cast to TopicVO, so the list may only hold
 * TopicVO instances.
 */
package com.brisanor.android.cmn.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisanor.android.cmn.models.publication.TopicVO;
import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.cmn.utils.ThemeUtil;

import java.io.File;
import java.util.List;

public class TopicsAdapter extends BaseAdapter {

    public class Holder {

        public ImageView image;
        public TextView category;
        public TextView title;
    }

    private Context mContext;
    private List<IEntry> mList;
    /**
     * One typeface instance, created once, is shared by the category text of every row.
     */
    private static final Typeface categoryTypeface = Typeface.create("sans-serif", Typeface.NORMAL);

    public TopicsAdapter(Context context, List<IEntry> list){

        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(mContext==null) return null;

        Holder holder;
        View v = convertView;

        if (convertView == null) {

            // Inflated with no parent, so layout_ attributes on the layout's root view are not
            // applied.
            v = View.inflate(mContext, ThemeUtil.getResourceId(mContext, "topic_layout", "layout"), null);
            holder = new Holder();
            holder.image = (ImageView) v.findViewById(ThemeUtil.getResourceId(mContext, "topicImageView", "id"));
            holder.category = (TextView) v.findViewById(ThemeUtil.getResourceId(mContext, "topicCategoryTextView", "id"));
            holder.category.setTypeface(categoryTypeface);
            holder.title = (TextView) v.findViewById(ThemeUtil.getResourceId(mContext, "topicTitleTextView", "id"));
            v.setTag(holder);

        }else{

            holder = (Holder) convertView.getTag();
        }

        TopicVO topicVO = (TopicVO)mList.get(position);

        String srcThumb = topicVO.thumbVO.src;

        if(srcThumb.indexOf(".png") == -1 && srcThumb.indexOf(".jpg") != -1){
            srcThumb = srcThumb.substring(0, srcThumb.indexOf(".jpg")) + "@2x.jpg";
        }

        File file = new File(srcThumb);
        if(file.exists()) {

            // Decoded at full size on the calling thread each time the row is shown. If the file
            // is missing, the row shows no image.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            holder.image.setImageBitmap(bitmap);

        }else{

            holder.image.setImageDrawable(null);
        }

        holder.category.setText(topicVO.category);
        holder.title.setText(topicVO.title);

        return v;

    }

    public void clear() {


    }


}
