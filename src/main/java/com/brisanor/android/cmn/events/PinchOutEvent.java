package com.brisanor.android.cmn.events;

import com.brisanor.android.cmn.ui.GalleryPage;

/**
 * Posted once per gesture when a gallery page at fit scale is pinched smaller. The reader closes
 * the full-screen gallery.
 */
public class PinchOutEvent {

    private final GalleryPage target;

    public PinchOutEvent(GalleryPage target) {
        this.target = target;
    }

    public GalleryPage getTarget() {
        return target;
    }
}
