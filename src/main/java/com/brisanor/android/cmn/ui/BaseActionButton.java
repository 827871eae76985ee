/*
 * Inflates a layout into this FrameLayout and finds the title, icon and background children by id,
 * then colors them from named color resources chosen by mStyle. The title is used without a null
 * check by setText and applyStyle, so any layout must contain it; the icon and background may be
 * missing, and the code that touches them checks for null first. applyStyle turns the colors into
 * a text color selector and a rounded, state-dependent background, and runs again each time the
 * style changes. Clicks are not wired here: tapCallback is only a field that the owner's listener
 * can call.
 */
package com.brisanor.android.cmn.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brisanor.android.cmn.R;
import com.brisanor.android.cmn.utils.ResourcesUtil;
import com.brisanor.android.cmn.utils.ThemeUtil;

/**
 * Button built from a layout (getLayoutID) that holds a title TextView, and optionally an icon
 * ImageView and a background view. Its colors follow the Style; the pressed state uses the
 * highlight colors.
 */
public class BaseActionButton extends FrameLayout {

    public enum Style {
        ACCENT,
        BLACK,
        RED,
        HIDDEN
    }

    public interface TapCallback {
        void onTapHandler();
    }

    /**
     * Not called by the button itself; the owner's click listener runs it.
     */
    public TapCallback tapCallback;

    /**
     * BLACK by default, so a button that is never given a style uses the black colors and stays
     * visible.
     */
    private Style mStyle = Style.BLACK;
    private TextView mTitleText;
    private ImageView mIconImage;
    private View mBackgroundView;

    /**
     * Each constructor ends in init, so the children and the colors are ready once construction
     * returns.
     */
    public BaseActionButton(Context context) {
        super(context);
        init();
    }

    public BaseActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout again and applies the current style, so calling it twice is harmless.
     */
    protected void init() {
        // Clearing first makes sure the lookups below find only the children of the fresh
        // inflation, not ones left from an earlier init.
        removeAllViews();
        // With attachToRoot set, the inflated root becomes a child of this button.
        LayoutInflater.from(getContext()).inflate(getLayoutID(), this, true);
        mTitleText = (TextView) findViewById(R.id.base_action_button_text);
        // Icon and background may be null when the layout has no such id.
        mIconImage = (ImageView) findViewById(R.id.base_action_button_icon);
        mBackgroundView = findViewById(R.id.base_action_button_background);
        // This runs after the lookups because applyStyle writes to mTitleText and mBackgroundView.
        applyStyle();
    }

    /**
     * HIDDEN hides the button but keeps its place in the layout; any other style shows it.
     */
    public void setStyle(Style style) {
        // The style is stored first because applyStyle reads it back through getNormalColor and
        // getHighlightColor.
        mStyle = style;
        setVisibility(style == Style.HIDDEN ? View.INVISIBLE : View.VISIBLE);
        applyStyle();
    }

    public boolean isAccented() {
        return mStyle == Style.ACCENT;
    }

    public void setText(int resId) {
        mTitleText.setText(resId);
    }

    public void setText(CharSequence text) {
        mTitleText.setText(text);
    }

    /**
     * A resource id of 0 removes the icon.
     */
    public void setIcon(int resId) {
        if (mIconImage == null) {
            return;
        }
        // The icon is set to GONE, not INVISIBLE, so it takes no space in the layout.
        if (resId == 0) {
            mIconImage.setImageDrawable(null);
            mIconImage.setVisibility(View.GONE);
        } else {
            mIconImage.setImageResource(resId);
            mIconImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A subclass can return another layout, but that layout must still hold a view with the title
     * id.
     */
    protected int getLayoutID() {
        return R.layout.base_action_button_layout;
    }

    /**
     * The default branch covers BLACK. HIDDEN uses the framework's transparent color, so a hidden
     * button draws no background even if it is shown again before its style changes.
     */
    protected int getNormalColor() {
        switch (mStyle) {
            // When a color name is missing from the app, getColorResId gives 0 and getColor cannot
            // resolve it.
            case ACCENT: return ContextCompat.getColor(getContext(), getColorResId("cpg_accent_color"));
            case RED:    return ContextCompat.getColor(getContext(), getColorResId("action_button_red_color"));
            case HIDDEN: return ContextCompat.getColor(getContext(), android.R.color.transparent);
            default:     return ContextCompat.getColor(getContext(), getColorResId("action_button_black_color"));
        }
    }

    protected int getHighlightColor() {
        switch (mStyle) {
            case ACCENT: return ContextCompat.getColor(getContext(), getColorResId("cpg_accent_dark_color"));
            case RED:    return ContextCompat.getColor(getContext(), getColorResId("action_button_red_highlight_color"));
            case HIDDEN: return ContextCompat.getColor(getContext(), android.R.color.transparent);
            default:     return ContextCompat.getColor(getContext(), getColorResId("action_button_black_highlight_color"));
        }
    }

    /**
     * The text colors depend on the style's text resources only, not on mStyle.
     */
    protected int getTextNormalColor() {
        return ContextCompat.getColor(getContext(), getColorResId("action_button_text_color"));
    }

    protected int getTextHighlightColor() {
        return ContextCompat.getColor(getContext(), getColorResId("action_button_text_highlight_color"));
    }

    /**
     * Color resource id by name in the app package; 0 if there is none.
     */
    protected int getColorResId(String name) {
        return ResourcesUtil.getResId(getContext(), name, ResourcesUtil.Type.COLOR);
    }

    protected void applyStyle() {
        final int textNormal = getTextNormalColor();
        final int textHighlight = getTextHighlightColor();
        mTitleText.setTextColor(ThemeUtil.makeDefaultSelector(getContext(), textHighlight, textNormal, textNormal, textNormal));

        if (mBackgroundView != null) {
            // getDimension returns the corner radius in pixels.
            final float radius = getResources().getDimension(R.dimen.action_button_corner_radius);
            StateListDrawable background = new StateListDrawable();
            // The pressed entry must come first: StateListDrawable uses the first entry that
            // matches, and the empty state set below matches every state, so it would hide the
            // pressed one.
            background.addState(new int[] { android.R.attr.state_pressed }, makeShape(getHighlightColor(), radius));
            background.addState(new int[] {}, makeShape(getNormalColor(), radius));
            mBackgroundView.setBackground(background);
        }
    }

    /**
     * Each state gets its own drawable because a GradientDrawable holds one color.
     */
    private static GradientDrawable makeShape(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }
}
