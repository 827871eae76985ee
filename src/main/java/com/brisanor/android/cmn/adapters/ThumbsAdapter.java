/*
 * Shows page thumbnails in a RecyclerView, each sized from the thumb_width dimension and the
 * aspect ratio fixed at construction. Binding resizes the row, shows a progress bar and starts a
 * BitmapDecodingTask on the thumbnail file. The task's callback puts the decoded bitmap into the
 * ImageView and hides the bar. When a row is recycled, its bitmap is recycled, any live task is
 * cancelled and the bar is shown again, ready for the next bind.
 */
package com.brisanor.android.cmn.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.models.publication.ThumbVO;
import com.brisanor.android.cmn.utils.BitmapDecodingTask;
import com.brisanor.android.cmn.utils.ThemeUtil;

import java.io.File;
import java.util.List;

public class ThumbsAdapter extends RecyclerView.Adapter<ThumbsAdapter.ViewHolder> {

    private List<PageVO> mSource;
    /**
     * Width divided by height; a value below 1 means a portrait thumb.
     */
    private double mThumbAspectRatio;

    public void refresh(List<PageVO> source){

        mSource = source;
        notifyDataSetChanged();

    }

    public ThumbsAdapter(List<PageVO> source, double thumbAspectRatio){

        mThumbAspectRatio = thumbAspectRatio;
        refresh(source);
    }

    public int getItemPosition(PageVO page){
        return mSource.indexOf(page);
    }

    public PageVO getItemAtPosition(int position){
        return mSource.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(ThemeUtil.getResourceId(parent.getContext(), "thumb_layout", "layout"), parent, false);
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

    /**
     * Only w is read, and h is always recomputed. For a portrait ratio (below 1), the width is
     * scaled down and the height is derived from it: w 200 with ratio 0.5 gives 100 by 200. For a
     * landscape ratio, the width is kept: w 200 with ratio 2.0 gives 200 by 100.
     */
    private Point calculateThumbSize(int w, int h, double aspectRatio){

        if(aspectRatio < 1){
            //Portrait Thumb

            w = (int)(w * aspectRatio);
            h = (int)(w * (1 / aspectRatio));
        }else{
            //Landscape Thumb
            h = (int)(w * (1 / aspectRatio));
        }

        return new Point(w, h);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView mImageView;
        private ProgressBar mProgressBar;
        private BitmapDecodingTask mBitmapDecodingTask;

        public ViewHolder(View v) {
            super(v);
            mImageView = (ImageView)v.findViewById(ThemeUtil.getResourceId(v.getContext(), "thumbImageView", "id"));
            mProgressBar = (ProgressBar)v.findViewById(ThemeUtil.getResourceId(v.getContext(), "thumbProgressBar", "id"));
        }

        public void bind(PageVO data){
            Context context = itemView.getContext();

            // The same dimension is passed as both width and height, so it acts as the square box
            // the thumb is fitted into.
            int containerDimensions = (int) context.getResources().getDimension(ThemeUtil.getResourceId(context, "thumb_width", "dimen"));

            ThumbVO thumbVO     = data.thumbVO;
            // thumbVO and its file must be non-null; only a file that does not exist on disk is
            // skipped.
            File file           = thumbVO.getFile();


            Point size = calculateThumbSize(containerDimensions, containerDimensions, mThumbAspectRatio);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width  = size.x;
            layoutParams.height = size.y;
            // The row's layout params are changed in place, then a layout pass is requested so the
            // new size takes effect.
            itemView.requestLayout();

            // When the file is missing, no task starts and the progress bar keeps the state
            // recycle left it in.
            if(file.exists()){
                mProgressBar.setVisibility(View.VISIBLE);
                Point target = new Point(size.x, size.y);


                mBitmapDecodingTask = new BitmapDecodingTask(new BitmapDecodingTask.BitmapDecodingListener() {
                    @Override
                    public void onComplete(Bitmap bitmap) {
                        mProgressBar.setVisibility(View.GONE);
                        mImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(Exception e) {
                        // On a decode failure the image view is emptied and the progress bar stays
                        // as it was.
                        recycleBitmap(mImageView);
                    }
                }, target);
                // The path is the task's only argument; the target size given to the constructor
                // is the thumb size computed above.
                mBitmapDecodingTask.execute(file.getAbsolutePath());

            }
        }

        public void recycle(){

            recycleBitmap(mImageView);

            // The reference is dropped only when a live task is cancelled; an already cancelled
            // task stays referenced until the next bind replaces it.
            if(mBitmapDecodingTask != null && !mBitmapDecodingTask.isCancelled()){
                mBitmapDecodingTask.cancel(true);
                mBitmapDecodingTask = null;
            }

            // Showing the bar here makes the next bind start in its loading state.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * The bitmap is recycled first and then removed from the view, so the view is not left
         * holding a recycled bitmap to draw.
         */
        private void recycleBitmap(ImageView imageView){
            Drawable drawable = imageView.getDrawable();
            if(drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = ((BitmapDrawable)drawable);
                Bitmap bitmap = (bitmapDrawable != null) ? bitmapDrawable.getBitmap() : null;
                if(bitmap != null)
                    bitmap.recycle();
            }

            imageView.setImageBitmap(null);
        }
    }


}
