package com.brisanor.android.cmn.events;

import android.view.MotionEvent;
import android.view.View;

/**
 * Posted when a page, or a scroll view inside it, is tapped once. The reader toggles its bars.
 */
public class PageSingleTapEvent {

    /**
     * The posting views pass the tap and themselves; the reader needs neither.
     */
    public PageSingleTapEvent(MotionEvent motionEvent, View target) {
    }
}
