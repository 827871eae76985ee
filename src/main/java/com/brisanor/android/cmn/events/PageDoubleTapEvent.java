package com.brisanor.android.cmn.events;

import android.view.MotionEvent;
import android.view.View;

/**
 * Posted when a scroll view inside a page is tapped twice. The settled page zooms at that point.
 */
public class PageDoubleTapEvent {

    private final MotionEvent motionEvent;
    private final View target;

    /**
     * The motion event is in the coordinates of the target view.
     */
    public PageDoubleTapEvent(MotionEvent motionEvent, View target) {
        this.motionEvent = motionEvent;
        this.target = target;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }

    public View getTarget() {
        return target;
    }
}
