package com.brisanor.android.cmn.events;

import android.view.MotionEvent;

import com.brisanor.android.cmn.ui.GalleryPage;

/**
 * Posted when a gallery page is tapped once. The reader opens the gallery full screen, or toggles its description when it is full screen already.
 */
public class GallerySingleTapEvent {

    private final GalleryPage target;

    public GallerySingleTapEvent(MotionEvent motionEvent, GalleryPage target) {
        this.target = target;
    }

    public GalleryPage getTarget() {
        return target;
    }
}
