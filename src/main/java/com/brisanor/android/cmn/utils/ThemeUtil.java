/*
 * Helpers for themes and color selectors: resolving a theme attribute, finding a resource id by
 * name, and building a ColorStateList for pressed, focused, selected and enabled states.
 */
package com.brisanor.android.cmn.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources.Theme;
import android.util.TypedValue;

public class ThemeUtil
{
    public static TypedValue getAttribute(final Context context, final int attributeResID)
    {
        TypedValue typedValue = new TypedValue();
        Theme theme = context.getTheme();
        // Passing true follows references, so an attribute that points at another resource yields
        // that resource's value; the result is not checked, so an unresolved attribute leaves the
        // TypedValue at its default.
        theme.resolveAttribute(attributeResID, typedValue, true);
        return typedValue;
    }

    public static int getResourceId(final Context context,
    								final String name,
    								final String resType)
    {
        return context.getResources().getIdentifier(name, resType, context.getPackageName());
    }

    public static ColorStateList makeSelector(final int[][] states, final int[] colors)
    {
        return new ColorStateList(states, colors);
    }

    public static ColorStateList makeDefaultSelector(final Context context,
    												 final int pressedColor,
    												 final int focusedColor,
    												 final int selectedColor,
    												 final int defaultColor)
    {
        // ColorStateList uses the first state set a view matches, so a pressed view gets
        // pressedColor even when it is also focused; the row order sets that priority.
        final int[][] states = new int[][] {
                                        new int[] { android.R.attr.state_pressed},
                                        new int[] { android.R.attr.state_focused},
                                        new int[] { android.R.attr.state_selected},
                                        new int[] { android.R.attr.state_enabled}
                                   };
        final int[] colors = new int[] { pressedColor, focusedColor, selectedColor, defaultColor };
        return makeSelector(states, colors);
    }

}
