package com.brisanor.android.cmn.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.brisanor.android.cmn.R;

public class MenuUtil
{
    /**
     * Tints the item's icon with the accent color when highlighted and with the plain menu icon
     * color otherwise. An item without an icon is left alone.
     */
    public static void setMenuItemHighlight(final Activity activity, final MenuItem item, final boolean highlighted)
    {
        if (item == null || item.getIcon() == null)
            return;

        final int color = ContextCompat.getColor(activity, highlighted ? R.color.cpg_accent_color : R.color.menu_item_icon_color);
        // mutate() keeps the tint from reaching other users of the same drawable.
        final Drawable icon = DrawableCompat.wrap(item.getIcon().mutate());
        DrawableCompat.setTint(icon, color);
        item.setIcon(icon);
    }
}
