/*
 * A RelativeLayout that swallows pointer scroll events such as the mouse wheel, so they do not
 * reach enclosing views; other generic motion events are handled normally.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RelativeLayoutStopMouseWheel extends RelativeLayout {
    public RelativeLayoutStopMouseWheel(Context context) {
        super(context);
    }

    public RelativeLayoutStopMouseWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutStopMouseWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                // The base layout still sees the scroll, but true is returned whatever it reports.
                super.onGenericMotionEvent(event);
                return true;
            }
        }

        return super.onGenericMotionEvent(event);
    }
}
