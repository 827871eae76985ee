package com.brisanor.android.lcmn.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import com.brisanor.android.cmn.R;
import com.brisanor.android.cmn.ui.BaseActionButton;
import com.brisanor.android.lcmn.models.database.Price;

/**
 * Price Action Button
 */
public class PriceActionButton extends BaseActionButton {

    /**
     * Constructor
     *
     * @param context interface to global application environment
     */
    public PriceActionButton(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context   interface to global application environment
     * @param attrs     AttributeSet from XML layout file
     */
    public PriceActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor
     *
     * @param context   interface to global application environment
     * @param attrs     AttributeSet from XML layout file
     * @param style     Int style
     */
    public PriceActionButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    /**
     * Create Buy title with Price value
     *
     * @param price This is Price of the publication
     */
    public void setBuyTitleWithPrice(Price price) {
        // If there are no price, set unavailable title
        if (price == null) {
            // A null price shows the unavailable title, with no bold span.
            setText(getResources().getString(R.string.Library_UnavailableButton_Title));
            return;
        }

        // Create Buy title
        String buyTitle = getResources().getString(R.string.Library_BuyButton_Title);
        String title = buyTitle + " " + price.getValue();

        // Find start and end price positions
        int startPricePosition = title.indexOf(price.getValue());
        int endPricePosition = startPricePosition + price.getValue().length();

        // Apply bold style for price in Buy title
        SpannableString str = new SpannableString(title);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the price from becoming bold.
        str.setSpan(new StyleSpan(Typeface.BOLD), startPricePosition, endPricePosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(str);
    }
}
