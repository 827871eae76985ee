package com.brisanor.android.cmn.events;

import android.view.MotionEvent;

import com.brisanor.android.cmn.ui.GalleryPage;

/**
 * Posted when a gallery page is tapped twice. The reader opens the gallery full screen, or closes it.
 */
public class GalleryDoubleTapEvent {

    private final GalleryPage target;

    public GalleryDoubleTapEvent(MotionEvent motionEvent, GalleryPage target) {
        this.target = target;
    }

    public GalleryPage getTarget() {
        return target;
    }
}
