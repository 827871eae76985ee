/*
 * An ImageView that sizes itself to the drawable's aspect ratio within the measure spec sizes,
 * filling the limiting side; with no drawable it measures 0 by 0.
 */
package com.brisanor.android.lcmn.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SubscriptionImageView extends ImageView {

    public SubscriptionImageView(final Context context) {
        super(context);
    }

    public SubscriptionImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable drawable = this.getDrawable();
            if (drawable == null) {
                this.setMeasuredDimension(0, 0);
            } else {
                float imageSideRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                // Only the spec sizes are used; the spec modes are ignored.
                float viewSideRatio = (float) MeasureSpec.getSize(widthMeasureSpec) / MeasureSpec.getSize(heightMeasureSpec);
                // Example: a 400x200 drawable (ratio 2.0) in a 300x300 spec (ratio 1.0) takes this
                // branch and measures 300x150; a 200x400 drawable would instead measure 150x300.
                if (imageSideRatio >= viewSideRatio) {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    int height = (int) (width / imageSideRatio);
                    this.setMeasuredDimension(width, height);
                } else {
                    int height = MeasureSpec.getSize(heightMeasureSpec);
                    int width = (int) (height * imageSideRatio);
                    this.setMeasuredDimension(width, height);
                }
            }
        } catch (Exception e) {
            // Any exception during the ratio sizing falls back to ImageView's default measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
