/*
 * Offers the Back key to a listener when the key is released, before the input method handles it.
 * If the listener returns true the key is consumed; otherwise, or with no listener, the event goes
 * through normal dispatch.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class KeyNotifyEditText extends AppCompatEditText {

    private BackPressedListener listener;

    public KeyNotifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackPressedListener(BackPressedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only ACTION_UP reaches the listener. The matching ACTION_DOWN always falls through
            // to dispatchKeyEvent.
            if (event.getAction() == KeyEvent.ACTION_UP)
                if (listener != null) {
                    if (!listener.onKeyBoardBackPressed()) {
                        return super.dispatchKeyEvent(event);
                    } else {
                        return true;
                    }
                }
        }
        return super.dispatchKeyEvent(event);
    }

    public interface BackPressedListener {
        boolean onKeyBoardBackPressed();
    }
}
