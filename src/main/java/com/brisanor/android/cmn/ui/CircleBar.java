/*
 * Draws one row of equal circles, one per page, and paints the circle at mSelectedIndex in the
 * selected color. Radius, spacing and both colors are read from resources once, in the
 * constructor. configure changes the count, and so the width, and therefore asks for a new layout
 * as well as a redraw. setSelected changes only the colors and redraws.
 */
package com.brisanor.android.cmn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brisanor.android.cmn.R;

/**
 * Page indicator: one circle per page, the selected page's circle drawn in the selected color.
 */
public class CircleBar extends View {

    /**
     * When this is zero or less, the view measures zero content width and draws nothing.
     */
    private int mCount;
    /**
     * This is not checked against mCount; an index outside 0 to mCount-1 leaves every circle in
     * the normal color.
     */
    private int mSelectedIndex;
    private final float mRadius;
    private final float mSpacing;
    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleBar(Context context) {
        this(context, null);
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = getResources().getDimension(R.dimen.circle_bar_radius);
        mSpacing = getResources().getDimension(R.dimen.circle_bar_spacing);
        mNormalPaint.setColor(ContextCompat.getColor(context, R.color.circle_bar_normal_color));
        mSelectedPaint.setColor(ContextCompat.getColor(context, R.color.circle_bar_selected_color));
    }

    /**
     * @param count         number of pages (circles)
     * @param selectedIndex zero-based index of the current page
     */
    public void configure(int count, int selectedIndex) {
        mCount = count;
        mSelectedIndex = selectedIndex;
        requestLayout();
        invalidate();
    }

    /**
     * Marks the page at position (zero-based) as the current one.
     */
    public void setSelected(int position) {
        mSelectedIndex = position;
        invalidate();
    }

    public int getCount() {
        return mCount;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is n diameters plus n-1 gaps. For example, 5 circles of radius 4 with spacing
        // 6 give 5*8 + 4*6 = 64 px. A count of 0 gives 0 instead of a negative width.
        int contentWidth = mCount > 0 ? (int) Math.ceil(mCount * 2 * mRadius + (mCount - 1) * mSpacing) : 0;
        int contentHeight = (int) Math.ceil(2 * mRadius);
        // resolveSize keeps the wanted size unless the parent's spec limits it.
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        // The row of circles is centered in the space inside the padding.
        float contentWidth = mCount * 2 * mRadius + (mCount - 1) * mSpacing;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // x starts at the center of the first circle, hence the added radius. When the view is
        // narrower than the row, the offset is negative and the row overflows evenly on both
        // sides.
        float x = getPaddingLeft() + (innerWidth - contentWidth) / 2 + mRadius;
        float y = getPaddingTop() + innerHeight / 2;
        for (int i = 0; i < mCount; i++) {
            canvas.drawCircle(x, y, mRadius, i == mSelectedIndex ? mSelectedPaint : mNormalPaint);
            // Each step moves one diameter plus one gap to the next center.
            x += 2 * mRadius + mSpacing;
        }
    }
}
