/*
 * Holds one info screen entry: an image resource id plus action-button and footer flags. The
 * single-argument constructor leaves both flags false.
 */
package com.brisanor.android.ve.models;

public class InfoScreenItem extends AbstractItem {

    public int imageResID;
    public boolean isActionButton;
    public boolean isFooter;

    public InfoScreenItem(int resId) {
        imageResID = resId;
    }

    public InfoScreenItem(int resId, boolean isAction, boolean isFooter) {
        imageResID = resId;
        isActionButton = isAction;
        this.isFooter = isFooter;
    }
}
