/*
 * A CheckBoxPreference subclass that adds no behaviour of its own. Each of its four constructors
 * passes its arguments straight to the matching superclass constructor.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class CheckBoxPrefs extends CheckBoxPreference {
    public CheckBoxPrefs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBoxPrefs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CheckBoxPrefs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPrefs(Context context) {
        super(context);
    }
}
