/*
 * A RecyclerView that handles mouse-wheel and other pointer scroll events itself and always
 * reports them as consumed, so they are not passed on to its parents; all other generic motion
 * events get the normal RecyclerView handling.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewStopMouseWheel extends RecyclerView {
    public RecycleViewStopMouseWheel(@NonNull Context context) {
        super(context);
    }

    public RecycleViewStopMouseWheel(@NonNull Context context,
                                     @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleViewStopMouseWheel(@NonNull Context context,
                                     @Nullable AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Both checks must hold: the event comes from a pointer-class source, and the action is
        // ACTION_SCROLL.
        if (event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                // The super call still lets the list scroll; its result is ignored, so the event
                // counts as handled even when the list cannot scroll further.
                super.onGenericMotionEvent(event);
                return true;
            }
        }

        return super.onGenericMotionEvent(event);
    }
}
