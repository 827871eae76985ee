/*
 * An action button whose text, highlight and normal colours are the same colour resource, so its
 * colours do not change when highlighted. It uses a layout looked up by name.
 */
package com.brisanor.android.cmn.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.brisanor.android.cmn.utils.ResourcesUtil;

public class InfoScreenActionButton extends BaseActionButton {

        public InfoScreenActionButton(Context context) {
            super(context);
        }

        public InfoScreenActionButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public InfoScreenActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected int getTextNormalColor() {
            return getNormalColor();
        }

        @Override
        protected int getTextHighlightColor() {
            return getNormalColor();
        }

        @Override
        protected int getHighlightColor() {
            return getNormalColor();
        }

        @Override
        protected int getNormalColor() {
            // The colour resource is looked up by name on every call.
            return ContextCompat.getColor(getContext(), getColorResId("dialog_default_dark_color"));
        }

        @Override
        protected int getLayoutID() {
            // The layout id is resolved by name at runtime rather than through a generated
            // constant.
            return ResourcesUtil.getResId(getContext(), "info_screen_button_layout", ResourcesUtil.Type.LAYOUT);
        }
    }
