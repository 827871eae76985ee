package com.brisanor.android.cmn.events;

import android.view.MotionEvent;
import android.view.View;

/**
 * Posted when a page, or a scroll view inside it, is tapped once. The reader toggles its bars.
 */
public class PageSingleTapEvent {

    private final MotionEvent motionEvent;
    private final View target;

    /**
     * The motion event is in the coordinates of the target view.
     */
    public PageSingleTapEvent(MotionEvent motionEvent, View target) {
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
