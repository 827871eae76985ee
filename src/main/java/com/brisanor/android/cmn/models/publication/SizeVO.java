package com.brisanor.android.cmn.models.publication;

/**
 * Width and height in page units.
 */
public class SizeVO {

    public int width, height;

    public SizeVO(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
