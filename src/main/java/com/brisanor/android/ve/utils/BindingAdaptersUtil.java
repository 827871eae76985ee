package com.brisanor.android.ve.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;
import androidx.viewpager.widget.ViewPager;

import com.brisanor.android.cmn.ui.BaseActionButton;
import com.brisanor.android.ve.adapters.InfoScreenPagerAdapter;

import java.util.List;

/**
 * Represents class that contains adapters for data-binding
 */
public class BindingAdaptersUtil
{
    /**
     * Sets action button style.
     * @param actionButton - A context where the style need to be applied.
     * @param style - A style to be applied.
     */
    public static void setStyle(BaseActionButton actionButton, BaseActionButton.Style style)
    {
        actionButton.setStyle(style);
    }

    /**
     * Sets text option.
     * @param actionButton - Action button to set text.
     * @param value - Text as action button title.
     */
    public static void setText(BaseActionButton actionButton, Object value)
    {
        // Null leaves the button's current text unchanged.
        if(value == null)
        {
            return;
        }

        // An Integer is treated as a string resource id, and a String as literal text. Values of
        // any other type are ignored.
        if(value instanceof Integer)
        {
            actionButton.setText(((Integer) value).intValue());
        } else if(value instanceof String)
        {
            actionButton.setText(String.valueOf(value));
        }
    }

    /**
     * Sets icon resource id.
     * @param actionButton - Action button to set icon/
     * @param iconResId - Icon resource id.
     */
    public static void setIcon(BaseActionButton actionButton, int iconResId)
    {
        actionButton.setIcon(iconResId);
    }

    /**
     * Creates adapter with information screen items.
     */
    public static void setItems(ViewPager viewPager, List<? extends BaseObservable> items)
    {
        Context context = viewPager.getContext();

        AppCompatActivity activity = null;
        // An adapter is set only when the view's context is an AppCompatActivity. Any other
        // context leaves the pager without an adapter.
        if(context instanceof AppCompatActivity)
        {
            activity = (AppCompatActivity) context;
        }

        if(activity == null) {return;}
        // The item fragments are managed by the activity's support fragment manager.
        InfoScreenPagerAdapter adapter = new InfoScreenPagerAdapter(activity.getSupportFragmentManager(),
                                                                    items);
        viewPager.setAdapter(adapter);
    }

    /**
     * Applies tint to the image view image.
     */
    public static void setTint(ImageView imageView, int colorResId)
    {
        // colorResId is a color resource, not a color value. SRC_IN recolors the image while
        // keeping its alpha shape.
        imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), colorResId), PorterDuff.Mode.SRC_IN);
    }
}
